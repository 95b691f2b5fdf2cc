/*
 * Plays a particle effect for one cast. start records an ActivePulse keyed by the caster's UUID,
 * sends each recipient a visual cue and emits an opening burst at a center copied from the caster.
 * tickAll, called repeatedly, ages each stored pulse by its level's tick counter. It draws a
 * widening ring around the fixed center during the first 12 ticks and spiralling ember trails
 * around each recipient still found, for 60 ticks, then drops the entry. Trail shapes come from a
 * seed built from recipient, cast tick and trail index, so the same inputs redraw the same spiral.
 * The ACTIVE map is the only shared state, and resetTracking empties it.
 */
package com.alrinia.marshalscharge.rpg.druid;

import com.alrinia.marshalscharge.content.particle.ModParticles;
import com.alrinia.marshalscharge.network.ModNetwork;
import com.alrinia.marshalscharge.network.packet.ClientboundVerdantPulseVisualCue;

import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3f;

final class VerdantPulseVfxService {
    /**
     * Ring phase length; with WAVE_INTERVAL_TICKS of 2 the ring fires at ages 0, 2, ..., 12, seven
     * rings in all, and reaches END_RADIUS at age 12.
     */
    static final int WAVE_DURATION_TICKS = 12;
    /**
     * Lifetime of a pulse in ticks, also sent as the cue duration; trails are drawn for ages 0
     * through 60 inclusive.
     */
    static final int PULSE_DURATION_TICKS = 60;
    static final int WAVE_INTERVAL_TICKS = 2;
    static final int RING_POINTS = 24;
    static final int EMBER_TRAILS = 3;
    /**
     * The spiral angle sweeps three full circles as trail progress goes from 0 to 1.
     */
    static final double SPIRAL_TURNS = 3.0;
    static final double START_RADIUS = 0.45;
    static final double END_RADIUS = 6.0;
    private static final DustParticleOptions EMERALD =
        new DustParticleOptions(new Vector3f(0.08F, 0.82F, 0.18F), 0.82F);
    private static final DustParticleOptions DEEP_GREEN =
        new DustParticleOptions(new Vector3f(0.025F, 0.34F, 0.07F), 0.72F);
    private static final DustParticleOptions WARM_GOLD =
        new DustParticleOptions(new Vector3f(1.0F, 0.62F, 0.08F), 0.66F);
    /**
     * Keyed by caster UUID, so a new cast by the same caster replaces that caster's running pulse;
     * the concurrent map lets tickAll remove entries while iterating.
     */
    private static final Map<UUID, ActivePulse> ACTIVE = new ConcurrentHashMap<>();

    private VerdantPulseVfxService() {
    }

    static void start(ServerPlayer source, List<LivingEntity> recipients) {
        ServerLevel level = source.m_284548_();
        // The center is copied once, so the ring stays where the cast happened even if the caster
        // moves; its height is the f_82289_ value of m_20191_() raised by 0.12.
        Vec3 center = new Vec3(source.m_20185_(), source.m_20191_().f_82289_ + 0.12D, source.m_20189_());
        // Only UUIDs are kept; recipients are looked up again each tick, so one that can no longer
        // be found just stops getting trails.
        List<UUID> recipientIds = recipients.stream().map(Entity::m_20148_).toList();
        ACTIVE.put(source.m_20148_(), new ActivePulse(level, center, recipientIds, level.m_46467_()));
        for (LivingEntity recipient : recipients) {
            // The seed uses trail index 0 and the same tick stored as startTick, so it equals the
            // seed server-side trail 0 uses.
            ClientboundVerdantPulseVisualCue cue = new ClientboundVerdantPulseVisualCue(
                recipient.m_19879_(),
                PULSE_DURATION_TICKS,
                trailSeed(recipient.m_20148_(), level.m_46467_(), 0)
            );
            ModNetwork.sendToTracking(recipient, cue);
            // A player recipient is also sent the cue directly, besides the send to those tracking
            // it.
            if (recipient instanceof ServerPlayer playerRecipient) {
                ModNetwork.sendToPlayer(playerRecipient, cue);
            }
        }
        level.m_8767_(EMERALD, center.f_82479_, center.f_82480_ + 0.55D, center.f_82481_, 18, 0.32D, 0.42D, 0.32D, 0.045D);
        level.m_8767_(WARM_GOLD, center.f_82479_, center.f_82480_ + 0.48D, center.f_82481_, 7, 0.26D, 0.34D, 0.26D, 0.035D);
    }

    static void tickAll() {
        for (Map.Entry<UUID, ActivePulse> entry : ACTIVE.entrySet()) {
            ActivePulse pulse = entry.getValue();
            long age = pulse.level().m_46467_() - pulse.startTick();
            // A negative age (tick counter behind the start) or one past the lifetime drops the
            // pulse without drawing; remove(key, value) removes only this exact pulse, so a newer
            // pulse stored for the same caster stays.
            if (age < 0L || age > PULSE_DURATION_TICKS) {
                ACTIVE.remove(entry.getKey(), pulse);
                continue;
            }
            if (age <= WAVE_DURATION_TICKS && age % WAVE_INTERVAL_TICKS == 0L) {
                emitRing(pulse, age);
            }
            emitRecipientEmberTrails(pulse, age);
            // Age 60 still draws its trails before removal, so with one call per tick a pulse
            // draws 61 trail frames.
            if (age == PULSE_DURATION_TICKS) {
                ACTIVE.remove(entry.getKey(), pulse);
            }
        }
    }

    static void resetTracking() {
        ACTIVE.clear();
    }

    static double radiusAt(long ageTicks) {
        // Progress is age over 12, clamped to [0, 1]; age 6 gives 0.5 and radius 0.45 + 5.55 * 0.5
        // = 3.225, and from age 12 on the radius stays 6.0.
        double progress = Math.max(0.0D, Math.min(1.0D, ageTicks / (double) WAVE_DURATION_TICKS));
        return START_RADIUS + (END_RADIUS - START_RADIUS) * progress;
    }

    static Vec3 ringPoint(double radius, int index, int pointCount) {
        // Points are spaced evenly on a flat circle; index 6 of 24 is a quarter turn and lands at
        // (0, 0, radius).
        double angle = (Math.PI * 2.0D) * index / pointCount;
        return new Vec3(Math.cos(angle) * radius, 0.0D, Math.sin(angle) * radius);
    }

    static Vec3 emberTrailOffset(
        double age,
        UUID recipientId,
        long castTick,
        int trailIndex,
        float targetWidth,
        float targetHeight
    ) {
        // age is a double, so the division is not truncated; age 30 gives progress 0.5.
        double progress = Math.max(0.0D, Math.min(1.0D, age / PULSE_DURATION_TICKS));
        double direction = trailDirection(recipientId, castTick, trailIndex);
        double phase = trailPhase(recipientId, castTick, trailIndex);
        // The angle starts at a seeded phase and turns through 3 * 2π over the pulse in the seeded
        // direction.
        double angle = phase + direction * Math.PI * 2.0D * SPIRAL_TURNS * progress;
        // The radius grows with trail index and never drops below 0.42; a width of 0.6 gives
        // 0.468, 0.54 and 0.612 for trails 0 to 2.
        double radius = Math.max(0.42D, targetWidth * (0.78D + trailIndex * 0.12D));
        // The height climbs linearly from 0.08 by at most 1.75; a height of 1.8 gives a span of
        // 1.656, so age 30 reaches 0.908.
        double rise = 0.08D + progress * Math.min(1.75D, targetHeight * 0.92D);
        return new Vec3(Math.cos(angle) * radius, rise, Math.sin(angle) * radius);
    }

    static int trailDirection(UUID recipientId, long castTick, int trailIndex) {
        // The lowest seed bit picks the spin: even gives 1, odd gives -1.
        return (trailSeed(recipientId, castTick, trailIndex) & 1L) == 0L ? 1 : -1;
    }

    private static void emitRing(ActivePulse pulse, long age) {
        double radius = radiusAt(age);
        // Lift follows a half sine: 0.08 at ages 0 and 12, peaking at 0.18 at age 6.
        double lift = 0.08D + 0.1D * Math.sin(Math.PI * age / WAVE_DURATION_TICKS);
        for (int index = 0; index < RING_POINTS; index++) {
            Vec3 offset = ringPoint(radius, index, RING_POINTS);
            // Of the 24 points, the four indexes divisible by 6 are gold, the other eight even
            // ones emerald and the twelve odd ones deep green.
            ParticleOptions particle =
                index % 6 == 0 ? WARM_GOLD : (index & 1) == 0 ? EMERALD : DEEP_GREEN;
            pulse.level().m_8767_(
                particle,
                pulse.center().f_82479_ + offset.f_82479_,
                pulse.center().f_82480_ + lift,
                pulse.center().f_82481_ + offset.f_82481_,
                1,
                0.018D,
                0.018D,
                0.018D,
                0.0D
            );
        }
    }

    private static void emitRecipientEmberTrails(ActivePulse pulse, long age) {
        for (UUID recipientId : pulse.recipientIds()) {
            Entity rawRecipient = pulse.level().m_8791_(recipientId);
            // Skips ids that no longer resolve to a LivingEntity in the stored level, or that fail
            // m_6084_.
            if (!(rawRecipient instanceof LivingEntity recipient) || !recipient.m_6084_()) {
                continue;
            }
            for (int trail = 0; trail < EMBER_TRAILS; trail++) {
                Vec3 offset = emberTrailOffset(
                    age,
                    recipientId,
                    pulse.startTick(),
                    trail,
                    recipient.m_20205_(),
                    recipient.m_20206_()
                );
                pulse.level().m_8767_(
                    ModParticles.VERDANT_EMBER.get(),
                    recipient.m_20185_() + offset.f_82479_,
                    recipient.m_20191_().f_82289_ + offset.f_82480_,
                    recipient.m_20189_() + offset.f_82481_,
                    1,
                    0.0D,
                    0.0D,
                    0.0D,
                    0.0D
                );
            }
            // Every sixth tick (ages 0, 6, ..., 60) adds one gold spark opposite trail 1's point,
            // mirrored through the recipient's axis and pulled in to 82% of its radius at the same
            // rise.
            if (age % 6L == 0L) {
                Vec3 accent = emberTrailOffset(
                    age,
                    recipientId,
                    pulse.startTick(),
                    1,
                    recipient.m_20205_(),
                    recipient.m_20206_()
                );
                pulse.level().m_8767_(
                    WARM_GOLD,
                    recipient.m_20185_() - accent.f_82479_ * 0.82D,
                    recipient.m_20191_().f_82289_ + accent.f_82480_,
                    recipient.m_20189_() - accent.f_82481_ * 0.82D,
                    1,
                    0.012D,
                    0.018D,
                    0.012D,
                    0.0D
                );
            }
        }
    }

    private static double trailPhase(UUID recipientId, long castTick, int trailIndex) {
        // Takes the 16 bits above the lowest 12 and maps 0..65535 onto 0..2π; both ends give the
        // same angle.
        long bits = trailSeed(recipientId, castTick, trailIndex) >>> 12;
        return (bits & 0xFFFFL) / 65535.0D * Math.PI * 2.0D;
    }

    /**
     * Trail index is mixed in so that each of the three trails of one recipient gets its own
     * direction and phase; the result depends only on the three inputs.
     */
    private static long trailSeed(UUID recipientId, long castTick, int trailIndex) {
        // SplitMix64 finalizer over the recipient, cast tick and trail index.
        long value = recipientId.getMostSignificantBits()
            ^ Long.rotateLeft(recipientId.getLeastSignificantBits(), 21)
            ^ castTick * -7046029254386353131L
            ^ trailIndex * -3335678366873096957L;
        value ^= value >>> 30;
        value *= -4658895280553007687L;
        value ^= value >>> 27;
        value *= -7723592293110705685L;
        return value ^ (value >>> 31);
    }

    /**
     * One cast: the level whose tick counter times it, the fixed ring center, the recipient ids
     * and the tick of the cast.
     */
    private record ActivePulse(
        ServerLevel level,
        Vec3 center,
        List<UUID> recipientIds,
        long startTick
    ) {
    }
}
