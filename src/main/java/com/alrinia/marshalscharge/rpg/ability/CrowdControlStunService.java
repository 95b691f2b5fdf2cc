/*
 * Stuns mobs by writing trip and blind end ticks into the entity's persistent NBT, so a stun
 * survives the mob being unloaded and reloaded. ACTIVE_STUNS is an in-memory set of UUIDs that
 * tick uses to skip mobs with no stun. While either end tick lies in the future, the mob gets
 * m_21557_(true), a null target and a m_26573_ call on its m_21573_. A trip also zeroes horizontal
 * velocity and keeps the vertical part. When both end ticks lapse, restore writes back the stored
 * ORIGINAL_NO_AI value and deletes all three keys.
 */
package com.alrinia.marshalscharge.rpg.ability;

import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;

public final class CrowdControlStunService {
    private static final String TRIP_END_TICK = "marshals_charge:trip_stun_end";
    private static final String BLIND_END_TICK = "marshals_charge:blind_stun_end";
    /**
     * Holds the m_21525_ value from before a stun run began, so restore can put it back instead of
     * leaving it true.
     */
    private static final String ORIGINAL_NO_AI = "marshals_charge:trip_original_no_ai";
    private static final Set<UUID> ACTIVE_STUNS = ConcurrentHashMap.newKeySet();

    private CrowdControlStunService() {
    }

    public static void applyTrip(LivingEntity target, int durationTicks) {
        apply(target, durationTicks, TRIP_END_TICK);
    }

    public static void applyBlind(LivingEntity target, int durationTicks) {
        apply(target, durationTicks, BLIND_END_TICK);
    }

    public static boolean isTripActive(LivingEntity target) {
        return isActive(target, TRIP_END_TICK);
    }

    public static boolean isBlindActive(LivingEntity target) {
        return isActive(target, BLIND_END_TICK);
    }

    public static void tick(Mob target) {
        // This membership check comes first, so untracked mobs never read their NBT.
        if (!ACTIVE_STUNS.contains(target.m_20148_())) {
            return;
        }

        CompoundTag data = target.getPersistentData();
        long now = target.m_9236_().m_46467_();
        clearExpired(data, TRIP_END_TICK, now);
        clearExpired(data, BLIND_END_TICK, now);

        // Expired keys were just removed, so both flags false means the run is over and the mob is
        // restored.
        boolean tripActive = hasFutureEnd(data, TRIP_END_TICK, now);
        boolean blindActive = hasFutureEnd(data, BLIND_END_TICK, now);
        if (!tripActive && !blindActive) {
            restore(target, data);
            return;
        }

        target.m_21557_(true);
        target.m_6710_(null);
        target.m_21573_().m_26573_();
        if (tripActive) {
            target.m_20334_(0.0D, target.m_20184_().f_82480_, 0.0D);
        }
    }

    public static void onEntityLoaded(Mob target) {
        CompoundTag data = target.getPersistentData();
        // Re-registers a reloaded mob that still carries an end key; the immediate tick restores
        // it at once if the stun expired while it was unloaded.
        if (data.m_128441_(TRIP_END_TICK) || data.m_128441_(BLIND_END_TICK)) {
            ACTIVE_STUNS.add(target.m_20148_());
            tick(target);
        }
    }

    public static void onEntityUnloaded(Mob target) {
        ACTIVE_STUNS.remove(target.m_20148_());
    }

    public static void resetTracking() {
        ACTIVE_STUNS.clear();
    }

    private static void apply(LivingEntity target, int durationTicks, String endKey) {
        // Non-positive durations, entities failing m_6084_ and non-Mob entities are ignored.
        if (durationTicks <= 0 || !target.m_6084_() || !(target instanceof Mob mob)) {
            return;
        }

        CompoundTag data = target.getPersistentData();
        long now = target.m_9236_().m_46467_();
        clearExpired(data, TRIP_END_TICK, now);
        clearExpired(data, BLIND_END_TICK, now);
        // With no stun in progress this starts a new run and captures the current m_21525_ value
        // as the original. A leftover ORIGINAL_NO_AI from a run that lapsed without restore is
        // written back first, so the stun's own value is not captured as the original.
        if (!hasFutureEnd(data, TRIP_END_TICK, now) && !hasFutureEnd(data, BLIND_END_TICK, now)) {
            if (data.m_128441_(ORIGINAL_NO_AI)) {
                mob.m_21557_(data.m_128471_(ORIGINAL_NO_AI));
                data.m_128473_(ORIGINAL_NO_AI);
            }
            data.m_128379_(ORIGINAL_NO_AI, mob.m_21525_());
        }

        // Keeps the later end tick. With now 100 and a stored end of 150, a 20-tick stun leaves
        // 150, while an 80-tick stun sets 180.
        data.m_128356_(endKey, Math.max(data.m_128454_(endKey), now + durationTicks));
        ACTIVE_STUNS.add(target.m_20148_());
        mob.m_21557_(true);
        mob.m_6710_(null);
        mob.m_21573_().m_26573_();
        if (TRIP_END_TICK.equals(endKey)) {
            mob.m_20334_(0.0D, mob.m_20184_().f_82480_, 0.0D);
        }
    }

    private static boolean isActive(LivingEntity target, String endKey) {
        return hasFutureEnd(target.getPersistentData(), endKey, target.m_9236_().m_46467_());
    }

    private static boolean hasFutureEnd(CompoundTag data, String key, long now) {
        // Strictly greater, so an end tick equal to now counts as expired, matching clearExpired's
        // <=.
        return data.m_128441_(key) && data.m_128454_(key) > now;
    }

    private static void clearExpired(CompoundTag data, String key, long now) {
        if (data.m_128441_(key) && data.m_128454_(key) <= now) {
            data.m_128473_(key);
        }
    }

    /**
     * All keys are removed even when ORIGINAL_NO_AI is absent; m_21557_ is then left as it is.
     */
    private static void restore(Mob target, CompoundTag data) {
        if (data.m_128441_(ORIGINAL_NO_AI)) {
            target.m_21557_(data.m_128471_(ORIGINAL_NO_AI));
        }
        data.m_128473_(TRIP_END_TICK);
        data.m_128473_(BLIND_END_TICK);
        data.m_128473_(ORIGINAL_NO_AI);
        ACTIVE_STUNS.remove(target.m_20148_());
    }
}
