/*
 * Server-side particles for the roots. erupt fires one burst of earth, brown and green particles
 * at the target's feet. tick, given the ticks elapsed since the visual start, spirals one brown
 * and one green dust particle around the target every second tick and adds a small earth spray
 * every eighth. Both do nothing outside a ServerLevel. coilOffset depends only on its inputs, so
 * each entity's spiral is fixed by elapsed time and entity id; groundState picks the block the
 * earth particles copy.
 */
package com.alrinia.marshalscharge.rpg.druid;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3f;

final class GraspingRootsVfxService {
    /**
     * Coil particles emit only when elapsed % 2 == 0; coilOffset also divides by this value to
     * step the height cycle.
     */
    static final int COIL_INTERVAL_TICKS = 2;
    /**
     * Earth chips can fire only on ticks that already passed the coil-interval return, so this
     * should stay a multiple of COIL_INTERVAL_TICKS; with 2 and 8, chips land at elapsed 0, 8 and
     * 16.
     */
    static final int EARTH_CHIP_INTERVAL_TICKS = 8;
    /**
     * Colours are RGB fractions with a particle scale; brown and green are used in erupt and as
     * the two opposite strands of the coil.
     */
    private static final DustParticleOptions ROOT_BROWN =
            new DustParticleOptions(new Vector3f(0.24F, 0.09F, 0.025F), 0.72F);
    private static final DustParticleOptions ROOT_GREEN =
            new DustParticleOptions(new Vector3f(0.08F, 0.28F, 0.035F), 0.68F);

    private GraspingRootsVfxService() {
    }

    /**
     * Horizontal spread follows m_20205_ with a 0.35 floor: 0.6 gives max(0.35, 0.33) = 0.35, and
     * 1.4 gives 0.77. The dust bursts use 0.8 and 0.65 of that radius and start slightly higher,
     * so the colours layer over the earth.
     */
    static void erupt(LivingEntity target) {
        if (!(target.m_9236_() instanceof ServerLevel serverLevel)) {
            return;
        }
        BlockParticleOption earth = new BlockParticleOption(ParticleTypes.f_123794_, groundState(target));
        double radius = Math.max(0.35D, target.m_20205_() * 0.55D);
        serverLevel.m_8767_(
                earth,
                target.m_20185_(),
                target.m_20191_().f_82289_ + 0.08D,
                target.m_20189_(),
                28,
                radius,
                0.08D,
                radius,
                0.16D
        );
        serverLevel.m_8767_(
                ROOT_BROWN,
                target.m_20185_(),
                target.m_20191_().f_82289_ + 0.12D,
                target.m_20189_(),
                12,
                radius * 0.8D,
                0.08D,
                radius * 0.8D,
                0.035D
        );
        serverLevel.m_8767_(
                ROOT_GREEN,
                target.m_20185_(),
                target.m_20191_().f_82289_ + 0.16D,
                target.m_20189_(),
                8,
                radius * 0.65D,
                0.12D,
                radius * 0.65D,
                0.025D
        );
    }

    /**
     * Negative elapsed values, where the visual start lies after now, and odd ticks are skipped.
     * The strands use phase 0 and PI, so they always sit on opposite sides of the circle.
     */
    static void tick(LivingEntity target, long elapsedTicks) {
        if (!(target.m_9236_() instanceof ServerLevel serverLevel) || elapsedTicks < 0 || elapsedTicks % COIL_INTERVAL_TICKS != 0) {
            return;
        }
        // m_19879_ shifts the angle, so entities rooted on the same tick start their spirals at
        // different angles.
        Vec3 brown = coilOffset(elapsedTicks, target.m_19879_(), target.m_20205_(), target.m_20206_(), 0.0D);
        Vec3 green = coilOffset(elapsedTicks, target.m_19879_(), target.m_20205_(), target.m_20206_(), Math.PI);
        emitExact(serverLevel, ROOT_BROWN, target, brown);
        emitExact(serverLevel, ROOT_GREEN, target, green);

        // Reached only on even ticks that passed the guard above.
        if (elapsedTicks % EARTH_CHIP_INTERVAL_TICKS == 0) {
            BlockParticleOption earth = new BlockParticleOption(ParticleTypes.f_123794_, groundState(target));
            // The chip spread is 0.3 of m_20205_ with a 0.18 floor, tighter than the eruption.
            serverLevel.m_8767_(
                    earth,
                    target.m_20185_(),
                    target.m_20191_().f_82289_ + 0.08D,
                    target.m_20189_(),
                    3,
                    Math.max(0.18D, target.m_20205_() * 0.3D),
                    0.03D,
                    Math.max(0.18D, target.m_20205_() * 0.3D),
                    0.045D
            );
        }
    }

    /**
     * The radius is 0.62 × width clamped to [0.24, 0.52], and the height limit is 0.55 × height
     * clamped to [0.34, 1.05]. The height cycle takes 18 steps from 0 to 1, one per emission:
     * elapsed 0 gives 0, 34 gives 17/17 = 1, and 36 wraps back to 0. Width 0.6 gives a radius of
     * 0.372, and height 1.8 gives a limit of 0.99, so Y runs from 0.08 to 1.07. The angle advances
     * 0.96 rad between emissions.
     */
    static Vec3 coilOffset(long elapsedTicks, int entityId, float targetWidth, float targetHeight, double phaseOffset) {
        double radius = Math.max(0.24D, Math.min(0.52D, targetWidth * 0.62D));
        double heightLimit = Math.max(0.34D, Math.min(1.05D, targetHeight * 0.55D));
        double cycle = Math.floorMod(elapsedTicks / COIL_INTERVAL_TICKS, 18L) / 17.0D;
        double angle = elapsedTicks * 0.48D + entityId * 0.71D + phaseOffset;
        return new Vec3(
                Math.cos(angle) * radius,
                0.08D + cycle * heightLimit,
                Math.sin(angle) * radius
        );
    }

    /**
     * One particle with tiny spread and zero speed, so it appears at the computed point; Y is
     * measured from f_82289_ of m_20191_.
     */
    private static void emitExact(ServerLevel serverLevel, DustParticleOptions particle, LivingEntity target, Vec3 offset) {
        serverLevel.m_8767_(
                particle,
                target.m_20185_() + offset.f_82479_,
                target.m_20191_().f_82289_ + offset.f_82480_,
                target.m_20189_() + offset.f_82481_,
                1,
                0.008D,
                0.008D,
                0.008D,
                0.0D
        );
    }

    /**
     * The 0.05 offset puts the first probe in the block below when the feet sit exactly on a
     * boundary: 64.0 becomes 63.95, which is block 63. Up to three blocks downward are checked,
     * and the first state passing both tests is returned; otherwise Blocks.f_50493_'s default
     * state is used.
     */
    private static BlockState groundState(LivingEntity target) {
        BlockPos cursor = BlockPos.m_274561_(target.m_20185_(), target.m_20191_().f_82289_ - 0.05D, target.m_20189_());
        for (int depth = 0; depth < 3; depth++) {
            BlockState state = target.m_9236_().m_8055_(cursor);
            if (!state.m_60795_() && state.m_60819_().m_76178_()) {
                return state;
            }
            cursor = cursor.m_7495_();
        }
        return Blocks.f_50493_.m_49966_();
    }
}
