// Stand-in for Epic Fight's LivingEntityPatch: a living entity's armature, animator and current motion.
package yesman.epicfight.world.capabilities.entitypatch;

import net.minecraft.world.entity.LivingEntity;

import yesman.epicfight.api.animation.Animator;
import yesman.epicfight.api.animation.LivingMotions;
import yesman.epicfight.api.animation.types.StaticAnimation;
import yesman.epicfight.api.asset.AssetAccessor;
import yesman.epicfight.api.model.Armature;
import yesman.epicfight.gameasset.Armatures;
import yesman.epicfight.world.damagesource.StunType;

public abstract class LivingEntityPatch<T extends LivingEntity> extends EntityPatch<T> {
    protected Animator animator;
    protected LivingMotions currentLivingMotion = LivingMotions.IDLE;

    /** The animator is built and filled by initAnimator, then the starting motion is worked out. */
    @Override
    public void onConstructed(T entity) {
        super.onConstructed(entity);
        this.animator = new Animator();
        initAnimator(animator);
        updateMotion(true);
    }

    protected void initAnimator(Animator animator) {
    }

    /** The armature registered for the entity's type; null when none is. */
    public Armature getArmature() {
        return Armatures.getArmatureFor(original.m_6095_());
    }

    public abstract void updateMotion(boolean considerInaction);

    public abstract AssetAccessor<? extends StaticAnimation> getHitAnimation(StunType stunType);
}
