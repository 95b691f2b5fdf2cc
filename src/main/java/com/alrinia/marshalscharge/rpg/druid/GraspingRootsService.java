/*
 * Tracks a per-entity root effect as absolute end ticks in each target's persistent data, plus an
 * in-memory UUID set that decides which entities get per-tick work. apply writes the ticks and
 * then either adds a mob effect for boss or SLOW_ONLY_TARGETS types or stores a root end and
 * freezes horizontal motion. tick must then run each game tick to re-freeze rooted entities and
 * drive the coil visuals until the visual end passes. onEntityLoaded rebuilds tracking from the
 * saved tags, while onEntityUnloaded and resetTracking drop in-memory entries and leave the tags
 * alone.
 */
package com.alrinia.marshalscharge.rpg.druid;

import java.util.Objects;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraftforge.common.Tags;

/**
 * Public API for the Grasping Roots root state.
 */
public final class GraspingRootsService {
    /**
     * All three keys store absolute tick values read from the level, so checks compare against the
     * current tick and nothing has to be counted down.
     */
    static final String ROOT_END_TICK = "marshals_charge:grasping_roots_end";
    static final String VISUAL_START_TICK = "marshals_charge:grasping_roots_visual_start";
    static final String VISUAL_END_TICK = "marshals_charge:grasping_roots_visual_end";
    public static final TagKey<EntityType<?>> SLOW_ONLY_TARGETS = TagKey.m_203882_(
            Registries.f_256939_,
            Objects.requireNonNull(ResourceLocation.m_214293_("marshals_charge", "grasping_roots_slow_only"))
    );

    /**
     * tick returns at once for any UUID missing here, so entities loaded from disk only resume
     * through onEntityLoaded.
     */
    private static final Set<UUID> ACTIVE_EFFECTS = ConcurrentHashMap.newKeySet();

    private GraspingRootsService() {
    }

    /**
     * Returns false without touching state when m_6084_ is false or the duration is not positive.
     * Both end ticks are extended with Math.max, so a shorter recast never shortens an active
     * effect: at tick 100 with an end of 160, a 20-tick cast computes 120 and 160 is kept. Visual
     * start is always reset to now, which restarts the coil animation. Slow-only targets return
     * the m_7292_ result and get no root end.
     */
    public static boolean apply(LivingEntity target, int durationTicks) {
        if (!target.m_6084_() || durationTicks <= 0) {
            return false;
        }

        CompoundTag data = target.getPersistentData();
        long now = target.m_9236_().m_46467_();
        long end = now + durationTicks;
        data.m_128356_(VISUAL_START_TICK, now);
        data.m_128356_(VISUAL_END_TICK, Math.max(data.m_128454_(VISUAL_END_TICK), end));
        ACTIVE_EFFECTS.add(target.m_20148_());
        GraspingRootsVfxService.erupt(target);
        if (slowOnly(target)) {
            return target.m_7292_(new MobEffectInstance(MobEffects.f_19597_, durationTicks, 4, false, true, true));
        }

        // Written only on the rooting path, so isRooted stays false for slow-only targets and tick
        // never freezes them.
        data.m_128356_(ROOT_END_TICK, Math.max(data.m_128454_(ROOT_END_TICK), end));
        immobilize(target);
        return true;
    }

    /**
     * Strict comparison: a root ending at tick 160 is no longer rooted on tick 160 itself.
     */
    public static boolean isRooted(LivingEntity target) {
        return target.getPersistentData().m_128454_(ROOT_END_TICK) > target.m_9236_().m_46467_();
    }

    /**
     * Once m_6084_ is false or the visual end is reached, the tags and tracking entry are dropped.
     * immobilize only zeroes the current horizontal motion, so it is repeated every tick while
     * rooted to keep the entity in place. The VFX receives ticks elapsed since the visual start.
     */
    public static void tick(LivingEntity target) {
        if (!ACTIVE_EFFECTS.contains(target.m_20148_())) {
            return;
        }

        CompoundTag data = target.getPersistentData();
        long now = target.m_9236_().m_46467_();
        long visualEnd = data.m_128454_(VISUAL_END_TICK);
        if (!target.m_6084_() || visualEnd <= now) {
            clearPersistentState(target);
            ACTIVE_EFFECTS.remove(target.m_20148_());
            return;
        }
        if (isRooted(target)) {
            immobilize(target);
        }
        GraspingRootsVfxService.tick(target, now - data.m_128454_(VISUAL_START_TICK));
    }

    /**
     * A root that outlives its visual window gets a fresh visual from now to the root end, so the
     * coil shows for the remaining root time. Entities with a live visual rejoin tracking and are
     * frozen immediately if rooted; all others have their leftover keys removed.
     */
    public static void onEntityLoaded(LivingEntity target) {
        CompoundTag data = target.getPersistentData();
        long now = target.m_9236_().m_46467_();
        if (isRooted(target) && data.m_128454_(VISUAL_END_TICK) <= now) {
            data.m_128356_(VISUAL_START_TICK, now);
            data.m_128356_(VISUAL_END_TICK, data.m_128454_(ROOT_END_TICK));
        }
        if (hasActiveVisual(target)) {
            ACTIVE_EFFECTS.add(target.m_20148_());
            if (isRooted(target)) {
                immobilize(target);
            }
        } else {
            clearPersistentState(target);
        }
    }

    static boolean hasActiveVisual(LivingEntity target) {
        return target.getPersistentData().m_128454_(VISUAL_END_TICK) > target.m_9236_().m_46467_();
    }

    /**
     * Runs only after the visual end has passed, when m_6084_ is false, or on load with no live
     * visual; apply keeps the visual end at or after the root end, so on the expiry path the root
     * has ended too.
     */
    private static void clearPersistentState(LivingEntity target) {
        CompoundTag data = target.getPersistentData();
        data.m_128473_(ROOT_END_TICK);
        data.m_128473_(VISUAL_START_TICK);
        data.m_128473_(VISUAL_END_TICK);
    }

    /**
     * Only the in-memory entry goes; the tags remain so onEntityLoaded can resume the effect.
     */
    public static void onEntityUnloaded(LivingEntity target) {
        ACTIVE_EFFECTS.remove(target.m_20148_());
    }

    public static void resetTracking() {
        ACTIVE_EFFECTS.clear();
    }

    /**
     * Boss-tagged and SLOW_ONLY_TARGETS types are never rooted and get the mob effect instead.
     */
    private static boolean slowOnly(LivingEntity target) {
        return target.m_6095_().m_204039_(Tags.EntityTypes.BOSSES)
                || target.m_6095_().m_204039_(SLOW_ONLY_TARGETS);
    }

    /**
     * X and Z are zeroed while the current Y component is kept, so vertical motion continues; Mob
     * instances also get m_26573_ called on their m_21573_ result.
     */
    private static void immobilize(LivingEntity target) {
        target.m_20334_(0.0D, target.m_20184_().f_82480_, 0.0D);
        if (target instanceof Mob mob) {
            mob.m_21573_().m_26573_();
        }
    }
}
