// Stand-in for Minecraft's WaterAvoidingRandomStrollGoal: now and then walks to a random dry spot nearby.
package net.minecraft.world.entity.ai.goal;

import java.util.EnumSet;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.PathfinderMob;

public class WaterAvoidingRandomStrollGoal extends Goal {
    private static final int INTERVAL = 120;
    private static final int RANGE = 10;

    private final PathfinderMob mob;
    private final double speedModifier;
    private double wantedX;
    private double wantedY;
    private double wantedZ;

    public WaterAvoidingRandomStrollGoal(PathfinderMob mob, double speedModifier) {
        this.mob = mob;
        this.speedModifier = speedModifier;
        m_7021_(EnumSet.of(Flag.MOVE));
    }

    @Override
    public boolean m_8036_() {
        // The game also refuses while the mob has passengers or has been idle 100 ticks or more;
        // this stub checks neither.
        if (mob.m_217043_().m_188503_(INTERVAL) != 0) {
            return false;
        }
        BlockPos origin = mob.hasRestriction() ? mob.restrictCenter() : mob.m_20183_();
        for (int attempt = 0; attempt < 10; attempt++) {
            int dx = mob.m_217043_().m_188503_(2 * RANGE + 1) - RANGE;
            int dz = mob.m_217043_().m_188503_(2 * RANGE + 1) - RANGE;
            BlockPos candidate = new BlockPos(origin.m_123341_() + dx, mob.m_20183_().m_123342_(),
                    origin.m_123343_() + dz);
            if (mob.isWithinRestriction(candidate) && mob.m_9236_().m_6425_(candidate).m_76178_()) {
                wantedX = candidate.m_123341_() + 0.5D;
                wantedY = candidate.m_123342_();
                wantedZ = candidate.m_123343_() + 0.5D;
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean m_8045_() {
        return !mob.m_21573_().m_26571_();
    }

    @Override
    public void m_8056_() {
        mob.m_21573_().m_26519_(wantedX, wantedY, wantedZ, speedModifier);
    }

    @Override
    public void m_8041_() {
        mob.m_21573_().m_26573_();
    }
}
