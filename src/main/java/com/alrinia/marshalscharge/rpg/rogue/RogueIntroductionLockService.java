package com.alrinia.marshalscharge.rpg.rogue;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.phys.Vec3;

/**
 * Temporarily freezes an introduced Rogue's networked authoritative state.
 *
 * <p>Position is reset to the anchor on every tick while locked; releasing only removes
 * the runtime anchor, so no movement ability mutation is needed.
 */
public final class RogueIntroductionLockService {
    /**
     * Anchors are removed only by release or resetAll.
     */
    private static final Map<UUID, Vec3> ANCHORS = new HashMap<>();

    private RogueIntroductionLockService() {
    }

    /**
     * Captures the first authoritative position for the introduction.
     */
    public static void begin(ServerPlayer player) {
        // putIfAbsent keeps the first anchor, so repeated begin calls never move it.
        ANCHORS.putIfAbsent(player.m_20148_(), player.m_20182_());
    }

    /**
     * Reports whether the introduction is currently controlling this player.
     */
    public static boolean isLocked(ServerPlayer player) {
        return ANCHORS.containsKey(player.m_20148_());
    }

    /**
     * Reapplies the frozen authoritative transform and clears scheduled locomotion.
     */
    public static void tick(ServerPlayer player) {
        Vec3 anchor = ANCHORS.get(player.m_20148_());
        if (anchor == null) {
            return;
        }
        // The player's current rotation is reused, so only position is frozen.
        float yaw = player.m_146908_();
        float pitch = player.m_146909_();
        // Drift at or under the 1e-6 threshold is left alone, avoiding a correction every tick.
        if (player.m_20182_().m_82557_(anchor) > 1.0e-6) {
            player.m_7678_(anchor.f_82479_, anchor.f_82480_, anchor.f_82481_, yaw, pitch);
            if (player.f_8906_ != null) {
                player.f_8906_.m_9774_(anchor.f_82479_, anchor.f_82480_, anchor.f_82481_, yaw, pitch);
            }
        }
        // The following resets run on every locked tick, even when no position correction was
        // needed.
        player.m_20256_(Vec3.f_82478_);
        player.f_19789_ = 0.0f;
        player.m_5810_();
        if (player.f_36096_ != player.f_36095_) {
            player.m_6915_();
        }
        // Drop the locked player as the target of any mob within 64 blocks.
        player.m_284548_().m_6443_(
                        Mob.class,
                        player.m_20191_().m_82400_(64.0),
                        mob -> mob.m_5448_() == player)
                .forEach(mob -> mob.m_6710_(null));
    }

    /**
     * Releases the introduction lock for this player.
     */
    public static void release(ServerPlayer player) {
        ANCHORS.remove(player.m_20148_());
    }

    /** Clears all runtime anchors. */
    public static void resetAll() {
        ANCHORS.clear();
    }
}
