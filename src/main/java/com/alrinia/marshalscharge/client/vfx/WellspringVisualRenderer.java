/*
 * Draws the client-side particle effect for each active wellspring cast. On each call,
 * tickParticles reads the shared cast list from ClientWellspringVisualState and works out each
 * cast's age. While the age is under SPIRAL_TICKS, four ember streams climb and tighten around the
 * target. When claimBurst allows it, a crown burst of BURST_COUNT particles is spawned above the
 * target. Every position and velocity is a pure function of the cast seed, the stream index and
 * the age, with mix feeding direction and phase, so a given seed always yields the same pattern.
 */
package com.alrinia.marshalscharge.client.vfx;

import com.alrinia.marshalscharge.content.particle.ModParticles;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

final class WellspringVisualRenderer {
    static final int SPIRAL_TICKS = 28;
    static final int STREAM_COUNT = 4;
    static final int BURST_COUNT = 32;
    static final double SPIRAL_TURNS = 2.5D;

    private static final double TAU = Math.PI * 2.0D;
    /**
     * Golden angle in radians, about 2.4; stepping each burst particle's azimuth by it spreads the
     * 32 directions around the circle without lining them up into spokes.
     */
    private static final double GOLDEN_ANGLE = Math.PI * (3.0D - Math.sqrt(5.0D));

    private WellspringVisualRenderer() {
    }

    static void tickParticles() {
        Minecraft minecraft = Minecraft.m_91087_();
        ClientLevel level = minecraft.f_91073_;
        if (level == null || minecraft.m_91104_()) {
            return;
        }

        ClientWellspringVisualState.VisualFrame frame = ClientWellspringVisualState.frame(0.0F);
        for (ClientWellspringVisualState.WellspringVisual cast : frame.casts()) {
            // Age counts ticks since the cast started; a cast whose target cannot be found, or
            // fails either of the two entity checks, spawns nothing on this call.
            double age = frame.time() - cast.startTick();
            Entity target = level.m_6815_(cast.targetEntityId());
            if (target == null || target.m_213877_() || !target.m_6084_()) {
                continue;
            }
            if (age < SPIRAL_TICKS) {
                for (int stream = 0; stream < STREAM_COUNT; stream++) {
                    spawnSpiralEmber(level, target, cast.visualSeed(), age, stream);
                }
            }
            // The burst check runs at every age and is handed SPIRAL_TICKS, so the decision of
            // when, and whether, to burst rests with claimBurst rather than with the spiral gate
            // above.
            if (ClientWellspringVisualState.claimBurst(
                    cast.targetEntityId(), cast.visualSeed(), age, SPIRAL_TICKS)) {
                spawnCrownBurst(level, target, cast.visualSeed());
            }
        }
    }

    private static void spawnSpiralEmber(
            ClientLevel level, Entity target, long seed, double age, int stream) {
        Vec3 offset = spiralOffset(seed, age, stream, target.m_20205_(), target.m_20206_());
        // The offset's horizontal angle gives each ember a small outward drift of 0.004 away from
        // the target's vertical axis, plus 0.005 upward.
        double radial = Math.atan2(offset.f_82481_, offset.f_82479_);
        level.m_7106_(particleType(stream),
                target.m_20185_() + offset.f_82479_,
                target.m_20191_().f_82289_ + offset.f_82480_,
                target.m_20189_() + offset.f_82481_,
                Math.cos(radial) * 0.004D, 0.005D, Math.sin(radial) * 0.004D);
    }

    private static void spawnCrownBurst(ClientLevel level, Entity target, long seed) {
        // The crown sits 0.18 above the spiral's top, which uses the same max(1.9, 1.06 × height)
        // rule; for a 1.8-tall target that is 1.908 + 0.18 = 2.088.
        double crownHeight = Math.max(1.9D, target.m_20206_() * 1.06D) + 0.18D;
        // Index 11 lies outside the spiral streams 0 to 3, so the burst gets its own phase from
        // the same seed.
        double phase = phase(seed, 11);
        for (int index = 0; index < BURST_COUNT; index++) {
            Vec3 velocity = burstVelocity(index, BURST_COUNT, phase);
            level.m_7106_(particleType(index),
                    target.m_20185_(),
                    target.m_20191_().f_82289_ + crownHeight,
                    target.m_20189_(),
                    velocity.f_82479_,
                    velocity.f_82480_,
                    velocity.f_82481_);
        }
    }

    /**
     * Progress is clamped to 0..1, and the radius shrinks to 48% of its start. Example: age 14
     * gives progress 0.5; width 0.6 gives a start radius of max(0.48, 0.492) = 0.492 for stream 0,
     * so the radius is 0.492 × 0.74 ≈ 0.364. A height of 1.8 gives y = 0.05 + 0.5 × 1.908 ≈ 1.004,
     * and the angle moves 1.25 turns from the phase.
     */
    static Vec3 spiralOffset(
            long seed, double age, int stream, float targetWidth, float targetHeight) {
        double progress = Math.max(0.0D, Math.min(1.0D, age / SPIRAL_TICKS));
        int direction = direction(seed, stream);
        double angle = phase(seed, stream)
                + direction * TAU * SPIRAL_TURNS * progress;
        double startRadius = Math.max(0.48D, targetWidth * 0.82D) + stream * 0.035D;
        double radius = startRadius * (1.0D - progress * 0.52D);
        double height = Math.max(1.9D, targetHeight * 1.06D);
        return new Vec3(
                Math.cos(angle) * radius,
                0.05D + progress * height,
                Math.sin(angle) * radius);
    }

    /**
     * Speeds follow the particle's place in the sequence. Index 0 of 32 has normalized 0.015625,
     * horizontal speed ≈ 0.058 and vertical speed ≈ -0.0135, falling slightly. Index 15 is near
     * the sine peak at ≈ 0.11 horizontal. Index 31 rises at ≈ 0.0785.
     */
    static Vec3 burstVelocity(int index, int count, double phase) {
        double normalizedIndex = (index + 0.5D) / count;
        double azimuth = phase + index * GOLDEN_ANGLE;
        double horizontalSpeed = 0.055D + 0.055D * Math.sin(Math.PI * normalizedIndex);
        double upwardSpeed = -0.015D + normalizedIndex * 0.095D;
        return new Vec3(
                Math.cos(azimuth) * horizontalSpeed,
                upwardSpeed,
                Math.sin(azimuth) * horizontalSpeed);
    }

    static int direction(long seed, int stream) {
        // The low bit of the mixed value picks the turning sense, +1 or -1, per stream, so streams
        // of one cast can turn in opposite directions.
        return (mix(seed, stream) & 1L) == 0L ? 1 : -1;
    }

    static double phase(long seed, int stream) {
        // Sixteen bits taken above the lowest twelve are scaled from 0..65535 onto 0..TAU.
        long bits = mix(seed, stream) >>> 12;
        return (bits & 0xFFFFL) / 65_535.0D * TAU;
    }

    private static SimpleParticleType particleType(int stream) {
        // Even indices use the green ember and odd ones the gold ember; this alternation applies
        // to both spiral streams and burst particles.
        return (stream & 1) == 0
                ? ModParticles.PURIFYING_GREEN_EMBER.get()
                : ModParticles.WELLSPRING_GOLD_EMBER.get();
    }

    /**
     * Combines the seed and stream with a multiply, then scrambles the result through xor-shift
     * and multiply rounds so that adjacent stream numbers give unrelated bits.
     */
    private static long mix(long seed, int stream) {
        long value = seed ^ ((long) stream * 0xD1B54A32D192ED03L);
        value ^= value >>> 30;
        value *= 0xBF58476D1CE4E5B9L;
        value ^= value >>> 27;
        value *= 0x94D049BB133111EBL;
        return value ^ (value >>> 31);
    }
}
