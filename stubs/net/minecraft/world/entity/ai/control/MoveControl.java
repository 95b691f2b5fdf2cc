// Stand-in for Minecraft's MoveControl: turns a mob toward a wanted position and sets its walking speed.
package net.minecraft.world.entity.ai.control;

import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attributes;

public class MoveControl {
    private final Mob mob;
    private double wantedX;
    private double wantedY;
    private double wantedZ;
    private double speedModifier;
    private boolean hasWanted;

    public MoveControl(Mob mob) {
        this.mob = mob;
    }

    /** setWantedPosition: walk there at the mob's speed × {@code speedModifier}. */
    public void m_6849_(double x, double y, double z, double speedModifier) {
        this.wantedX = x;
        this.wantedY = y;
        this.wantedZ = z;
        this.speedModifier = speedModifier;
        this.hasWanted = true;
    }

    /** tick: faces the wanted position and walks forward; stops once there. */
    public void tick() {
        if (!hasWanted) {
            mob.m_21564_(0.0F);
            return;
        }
        hasWanted = false;
        double dx = wantedX - mob.m_20185_();
        double dz = wantedZ - mob.m_20189_();
        double distanceSqr = dx * dx + dz * dz;
        float speed = (float) (speedModifier * mob.m_21133_(Attributes.f_22279_));
        if (distanceSqr < 2.5E-7D || speed <= 0.0F) {
            mob.m_21564_(0.0F);
            mob.setSpeed(0.0F);
            return;
        }
        // The game turns the body at most 90 degrees per tick; here the yaw snaps to the target at
        // once.
        float yaw = (float) (Math.toDegrees(Math.atan2(dz, dx)) - 90.0D);
        mob.m_146922_(yaw);
        mob.m_5618_(yaw);
        double distance = Math.sqrt(distanceSqr);
        mob.setSpeed((float) Math.min(speed, distance));
        mob.m_21564_(1.0F);
        // The game jumps through the jump control; this stub writes the upward motion directly.
        if (wantedY > mob.m_20186_() + 0.5D && mob.onGround()) {
            mob.m_20334_(mob.m_20184_().f_82479_, 0.42D, mob.m_20184_().f_82481_);
        }
    }
}
