// Stand-in for Minecraft's HurtByTargetGoal: targets whoever last hurt the mob.
package net.minecraft.world.entity.ai.goal.target;

import java.util.EnumSet;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.goal.Goal;

public class HurtByTargetGoal extends Goal {
    private final PathfinderMob mob;
    private final Class<?>[] toIgnoreDamage;
    private int timestamp;

    public HurtByTargetGoal(PathfinderMob mob, Class<?>... toIgnoreDamage) {
        this.mob = mob;
        this.toIgnoreDamage = toIgnoreDamage;
        m_7021_(EnumSet.of(Flag.TARGET));
    }

    @Override
    public boolean m_8036_() {
        LivingEntity attacker = mob.lastHurtByMob();
        if (attacker == null || mob.lastHurtByMobTimestamp() == timestamp || !mob.m_6779_(attacker)) {
            return false;
        }
        for (Class<?> ignored : toIgnoreDamage) {
            if (ignored.isInstance(attacker)) {
                return false;
            }
        }
        return true;
    }

    @Override
    public boolean m_8045_() {
        LivingEntity target = mob.m_5448_();
        // The game also drops a target that is beyond follow range or unseen too long; here only
        // liveness and attackability are checked.
        return target != null && target.m_6084_() && mob.m_6779_(target);
    }

    @Override
    public void m_8056_() {
        mob.m_6710_(mob.lastHurtByMob());
        timestamp = mob.lastHurtByMobTimestamp();
    }

    @Override
    public void m_8041_() {
        mob.m_6710_(null);
    }
}
