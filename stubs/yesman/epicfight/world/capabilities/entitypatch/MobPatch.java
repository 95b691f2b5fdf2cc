// Stand-in for Epic Fight's MobPatch: a mob's faction, AI hook and the common motion rule.
package yesman.epicfight.world.capabilities.entitypatch;

import net.minecraft.world.entity.Mob;
import net.minecraft.world.phys.Vec3;

import yesman.epicfight.api.animation.LivingMotions;

public abstract class MobPatch<T extends Mob> extends LivingEntityPatch<T> {
    protected final Factions mobFaction;

    protected MobPatch(Factions faction) {
        this.mobFaction = faction;
    }

    @Override
    public void onConstructed(T entity) {
        super.onConstructed(entity);
        initAI();
    }

    /** Where a patch adds combat goals; none by default. */
    protected void initAI() {
    }

    /** Dead or dying → DEATH; moving sideways → WALK; otherwise IDLE. */
    protected void commonMobUpdateMotion(boolean considerInaction) {
        Vec3 motion = original.m_20184_();
        if (original.m_21224_()) {
            currentLivingMotion = LivingMotions.DEATH;
        } else if (motion.f_82479_ * motion.f_82479_ + motion.f_82481_ * motion.f_82481_ > 1.0E-6D) {
            currentLivingMotion = LivingMotions.WALK;
        } else {
            currentLivingMotion = LivingMotions.IDLE;
        }
    }
}
