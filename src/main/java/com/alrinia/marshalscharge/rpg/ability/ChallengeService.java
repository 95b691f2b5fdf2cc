/*
 * Runs a challenge in which a player gains a toughness bonus and nearby mobs are forced to target
 * them until a stored end tick passes. Two static maps keyed by UUID hold the state: one for the
 * challenger's buff and one for each taunted mob, which also remembers what that mob targeted
 * before. tickPlayer and tickMob must be called every tick, because they end the challenge once
 * the end tick passes or a condition breaks. clear and restore then remove the toughness modifier
 * and hand each mob back its remembered target.
 */
package com.alrinia.marshalscharge.rpg.ability;

import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;

public final class ChallengeService {
    /**
     * A fixed ID lets applyToughness and removeToughness find the same modifier, so repeated
     * activations replace the bonus rather than stack it.
     */
    private static final UUID TOUGHNESS_MODIFIER_ID = UUID.fromString("e868072a-ef88-4fa6-bca1-e15c9107fb34");
    /**
     * Keyed by the mob's m_20148_ UUID; each entry records the challenger and the target the mob
     * had before any taunt.
     */
    private static final Map<UUID, TauntState> ACTIVE_TAUNTS = new HashMap<>();
    private static final Map<UUID, BuffState> ACTIVE_BUFFS = new HashMap<>();

    private ChallengeService() {
    }

    /**
     * Returns how many mobs were taunted. The duration is floored at one tick: with now 1000 and
     * durationTicks 0, endsAtTick is 1001.
     */
    public static int activate(ServerPlayer challenger, List<LivingEntity> targets, int durationTicks, double toughnessBonus, long now) {
        // Clearing first frees mobs from this challenger's earlier taunts and strips the old
        // modifier, so a re-activation starts fresh.
        clear(challenger);
        long endsAtTick = now + Math.max(1, durationTicks);
        applyToughness(challenger, toughnessBonus);
        ACTIVE_BUFFS.put(challenger.m_20148_(), new BuffState(challenger, endsAtTick));
        int taunted = 0;
        for (LivingEntity target : targets) {
            // Non-Mob entities, mobs failing m_6084_, and mobs whose m_9236_ differs from the
            // challenger's are skipped and not counted.
            if (target instanceof Mob mob && mob.m_6084_() && mob.m_9236_() == challenger.m_9236_()) {
                TauntState previous = ACTIVE_TAUNTS.get(mob.m_20148_());
                // If the mob is already taunted, possibly by someone else, the oldest remembered
                // target is kept, so chained taunts restore the pre-challenge target instead of an
                // earlier challenger.
                LivingEntity originalTarget = previous == null ? mob.m_5448_() : previous.originalTarget();
                ACTIVE_TAUNTS.put(mob.m_20148_(), new TauntState(mob, originalTarget, challenger, endsAtTick));
                mob.m_6710_(challenger);
                taunted++;
            }
        }
        return taunted;
    }

    /**
     * The buff ends when the player fails m_6084_, when m_5833_ is true, or once the tick reaches
     * endsAtTick; clear also releases every mob this player taunted.
     */
    public static void tickPlayer(ServerPlayer player) {
        BuffState state = ACTIVE_BUFFS.get(player.m_20148_());
        if (state != null && (!player.m_6084_() || player.m_5833_() || player.m_284548_().m_46467_() >= state.endsAtTick())) {
            clear(player);
        }
    }

    public static void tickMob(Mob mob) {
        TauntState state = ACTIVE_TAUNTS.get(mob.m_20148_());
        if (state == null) {
            return;
        }
        ServerPlayer challenger = state.challenger();
        // Any broken condition or a reached end tick releases the mob and drops its entry.
        if (!mob.m_6084_() || challenger == null || !challenger.m_6084_() || challenger.m_5833_() || challenger.m_9236_() != mob.m_9236_() || mob.m_9236_().m_46467_() >= state.endsAtTick()) {
            restore(mob, state);
            return;
        }
        // The target is re-applied every tick so other AI goals cannot pull the mob away during
        // the taunt.
        if (mob.m_5448_() != challenger) {
            mob.m_6710_(challenger);
        }
    }

    public static void clear(ServerPlayer challenger) {
        UUID challengerId = challenger.m_20148_();
        ACTIVE_BUFFS.remove(challengerId);
        removeToughness(challenger);
        Set<UUID> ownedMobs = new LinkedHashSet<>();
        // Ids are gathered first and restored in a second pass, because restore removes entries
        // and removing from a HashMap inside its forEach would throw
        // ConcurrentModificationException.
        ACTIVE_TAUNTS.forEach((mobId, state) -> {
            if (challengerId.equals(state.challenger().m_20148_())) {
                ownedMobs.add(mobId);
            }
        });
        ownedMobs.forEach(mobId -> {
            TauntState state = ACTIVE_TAUNTS.get(mobId);
            if (state != null) {
                restore(state.mob(), state);
            }
        });
    }

    /**
     * Drops tracking without touching the mob's current target.
     */
    public static void onMobUnavailable(Mob mob) {
        ACTIVE_TAUNTS.remove(mob.m_20148_());
    }

    public static boolean isTauntedBy(Mob mob, ServerPlayer challenger) {
        TauntState state = ACTIVE_TAUNTS.get(mob.m_20148_());
        // Reference comparison: a different ServerPlayer instance for the same UUID does not
        // match.
        return state != null && challenger == state.challenger();
    }

    public static boolean hasToughnessBuff(ServerPlayer player) {
        return ACTIVE_BUFFS.containsKey(player.m_20148_());
    }

    /**
     * Strips the modifier from every buffed player before emptying both maps; taunted mobs keep
     * whatever target they currently have.
     */
    public static void resetTracking() {
        ACTIVE_BUFFS.values().forEach(state -> removeToughness(state.player()));
        ACTIVE_BUFFS.clear();
        ACTIVE_TAUNTS.clear();
    }

    private static void restore(Mob mob, TauntState state) {
        ACTIVE_TAUNTS.remove(mob.m_20148_());
        LivingEntity originalTarget = state.originalTarget();
        // The remembered target is handed back only if it still passes m_6084_ and shares the
        // mob's m_9236_; otherwise the mob gets null.
        mob.m_6710_(originalTarget != null && originalTarget.m_6084_() && originalTarget.m_9236_() == mob.m_9236_() ? originalTarget : null);
    }

    private static void applyToughness(ServerPlayer player, double amount) {
        AttributeInstance toughness = player.m_21051_(Attributes.f_22285_);
        if (toughness == null) {
            return;
        }
        // Any existing modifier with this ID is taken off first, so at most one is present and its
        // amount is replaced by the new one.
        AttributeModifier previous = toughness.m_22111_(TOUGHNESS_MODIFIER_ID);
        if (previous != null) {
            toughness.m_22130_(previous);
        }
        toughness.m_22118_(new AttributeModifier(
                TOUGHNESS_MODIFIER_ID,
                "Marshal Challenge toughness",
                amount,
                AttributeModifier.Operation.ADDITION
        ));
    }

    private static void removeToughness(ServerPlayer player) {
        AttributeInstance toughness = player.m_21051_(Attributes.f_22285_);
        if (toughness == null) {
            return;
        }
        // Does nothing when no modifier is present, so calling it with no active buff has no
        // effect.
        AttributeModifier modifier = toughness.m_22111_(TOUGHNESS_MODIFIER_ID);
        if (modifier != null) {
            toughness.m_22130_(modifier);
        }
    }

    /**
     * originalTarget may be null when the mob had no target before the first taunt.
     */
    private record TauntState(Mob mob, LivingEntity originalTarget, ServerPlayer challenger, long endsAtTick) {}
    private record BuffState(ServerPlayer player, long endsAtTick) {}
}
