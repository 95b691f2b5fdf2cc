/*
 * Runs a heal over time. cleanseAndRefresh strips harmful effects, stores an ActiveBloom under the
 * target's UUID and sends a visual-cue packet. tickAll, or tick for one entity, pays out due
 * pulses until the count runs out, replacing the record after each payout. Entries are dropped
 * when the target fails m_6084_ or m_213877_, on clear, or on resetTracking; a recast overwrites
 * the entry and restarts the full pulse count.
 */
package com.alrinia.marshalscharge.rpg.druid;

import com.alrinia.marshalscharge.network.ModNetwork;
import com.alrinia.marshalscharge.network.packet.ClientboundPurifyingBloomVisualCue;

import java.util.ArrayList;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.LivingEntity;

public final class PurifyingBloomService {
    public static final int PULSE_COUNT = 10;
    public static final int PULSE_INTERVAL_TICKS = 20;
    /**
     * Split evenly across PULSE_COUNT pulses, so each pulse heals 0.015 of m_21233_: a maximum of
     * 20 gives 0.3 per pulse and 3.0 in total.
     */
    public static final float TOTAL_HEAL_FRACTION = 0.15F;
    private static final int RIBBON_DURATION_TICKS = 60;
    private static final int REGENERATION_DURATION_TICKS = 200;
    /**
     * Each record keeps the entity itself, so tickAll reaches targets without any level lookup.
     */
    private static final Map<UUID, ActiveBloom> ACTIVE = new ConcurrentHashMap<>();

    private PurifyingBloomService() {
    }

    public static boolean hasOpportunity(LivingEntity target) {
        return target.m_6084_()
                && (target.m_21223_() < target.m_21233_() || hasHarmfulEffect(target));
    }

    /**
     * Cleansing runs before the health check, so a target at full health still qualifies if an
     * effect was removed; false means neither healing nor cleansing applied. The first pulse comes
     * PULSE_INTERVAL_TICKS after now, not immediately.
     */
    public static boolean cleanseAndRefresh(LivingEntity target, long now) {
        if (!target.m_6084_()) {
            return false;
        }
        boolean cleansed = cleanseHarmfulEffects(target);
        if (target.m_21223_() >= target.m_21233_() && !cleansed) {
            return false;
        }
        ACTIVE.put(target.m_20148_(), new ActiveBloom(target, now + PULSE_INTERVAL_TICKS, PULSE_COUNT));
        sendVisualCue(target, now);
        return true;
    }

    public static void tickAll() {
        // Iterates a snapshot because tick removes and replaces entries in ACTIVE.
        for (ActiveBloom bloom : new ArrayList<>(ACTIVE.values())) {
            tick(bloom.target());
        }
    }

    public static void tick(LivingEntity target) {
        ActiveBloom bloom = ACTIVE.get(target.m_20148_());
        if (bloom == null) {
            return;
        }
        if (!target.m_6084_() || target.m_213877_()) {
            ACTIVE.remove(target.m_20148_());
            return;
        }

        long now = target.m_9236_().m_46467_();
        long next = bloom.nextPulseTick();
        int remaining = bloom.remainingPulses();
        // Catch-up loop that pays every overdue pulse at once: with next at 120 and now at 165,
        // pulses for 120, 140 and 160 fire and next becomes 180.
        while (remaining > 0 && now >= next) {
            target.m_5634_(target.m_21233_() * (TOTAL_HEAL_FRACTION / PULSE_COUNT));
            remaining--;
            next += PULSE_INTERVAL_TICKS;
        }

        // The record is rebuilt only when something was paid, because its fields cannot be updated
        // in place.
        if (remaining == 0) {
            ACTIVE.remove(target.m_20148_());
        } else if (remaining != bloom.remainingPulses()) {
            ACTIVE.put(target.m_20148_(), new ActiveBloom(target, next, remaining));
        }
    }

    public static void clear(LivingEntity target) {
        ACTIVE.remove(target.m_20148_());
    }

    public static void resetTracking() {
        ACTIVE.clear();
    }

    static boolean hasHarmfulEffect(LivingEntity target) {
        return target.m_21220_().stream()
                .anyMatch(effect -> effect.m_19544_().m_19483_() == MobEffectCategory.HARMFUL);
    }

    private static boolean cleanseHarmfulEffects(LivingEntity target) {
        boolean removed = false;
        // Loops over a copy because removing effects changes the live collection; the result is
        // true if any m_21195_ call reported a removal.
        for (MobEffectInstance instance : new ArrayList<>(target.m_21220_())) {
            if (instance.m_19544_().m_19483_() == MobEffectCategory.HARMFUL) {
                removed |= target.m_21195_(instance.m_19544_());
            }
        }
        return removed;
    }

    /**
     * Nothing is sent outside a ServerLevel; a ServerPlayer target is also sent the cue directly.
     */
    private static void sendVisualCue(LivingEntity target, long now) {
        if (!(target.m_9236_() instanceof ServerLevel)) {
            return;
        }
        ClientboundPurifyingBloomVisualCue cue = new ClientboundPurifyingBloomVisualCue(
                target.m_19879_(),
                RIBBON_DURATION_TICKS,
                REGENERATION_DURATION_TICKS,
                visualSeed(target.m_20148_(), now)
        );
        ModNetwork.sendToTracking(target, cue);
        if (target instanceof ServerPlayer playerTarget) {
            ModNetwork.sendToPlayer(playerTarget, cue);
        }
    }

    /**
     * Mixes both UUID halves and the cast tick into one 64-bit value using xor, rotation,
     * multiplication and shift steps, so the same target gets a different seed on a different cast
     * tick.
     */
    static long visualSeed(UUID targetId, long castTick) {
        long value = targetId.getMostSignificantBits()
                ^ Long.rotateLeft(targetId.getLeastSignificantBits(), 19)
                ^ castTick * 0x9E3779B97F4A7C15L;
        value ^= value >>> 30;
        value *= 0xBF58476D1CE4E5B9L;
        value ^= value >>> 27;
        value *= 0x94D049BB133111EBL;
        return value ^ (value >>> 31);
    }

    private record ActiveBloom(LivingEntity target, long nextPulseTick, int remainingPulses) {
    }
}
