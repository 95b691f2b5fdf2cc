/*
 * Epic Fight capability patch for Thargus. It gives him a neutral faction, adds no AI goals and
 * maps his living motions to stock biped clips. Unlike Dordrict's patch, it registers no walk
 * clip. Motion updates go through MobPatch's shared routine, and every hit plays one short hit
 * animation.
 */
package com.alrinia.marshalscharge.compat.epicfight;

import com.alrinia.marshalscharge.content.entity.thargus.ThargusEntity;

import yesman.epicfight.api.animation.Animator;
import yesman.epicfight.api.animation.LivingMotions;
import yesman.epicfight.api.animation.types.StaticAnimation;
import yesman.epicfight.api.asset.AssetAccessor;
import yesman.epicfight.gameasset.Animations;
import yesman.epicfight.world.capabilities.entitypatch.Factions;
import yesman.epicfight.world.capabilities.entitypatch.MobPatch;
import yesman.epicfight.world.damagesource.StunType;

/**
 * A neutral-faction patch with no AI of its own, so Thargus keeps his vanilla guard goals. Every
 * resting or airborne motion shares the creative idle clip.
 */
public final class ThargusEpicFightPatch extends MobPatch<ThargusEntity> {
    public ThargusEpicFightPatch() {
        // Neutral from construction on; nothing here changes the faction.
        super(Factions.NEUTRAL);
    }

    /**
     * Left empty so the patch adds no combat goals to Thargus.
     */
    @Override
    protected void initAI() {
    }

    @Override
    protected void initAnimator(Animator animator) {
        // The parent's animator setup runs before the motion mappings below.
        super.initAnimator(animator);
        // Idle, inaction, float, fly and fall all map to the same clip. Only mount and death get
        // distinct animations.
        animator.addLivingAnimation(LivingMotions.IDLE, Animations.BIPED_CREATIVE_IDLE);
        animator.addLivingAnimation(LivingMotions.INACTION, Animations.BIPED_CREATIVE_IDLE);
        animator.addLivingAnimation(LivingMotions.FLOAT, Animations.BIPED_CREATIVE_IDLE);
        animator.addLivingAnimation(LivingMotions.FLY, Animations.BIPED_CREATIVE_IDLE);
        animator.addLivingAnimation(LivingMotions.FALL, Animations.BIPED_CREATIVE_IDLE);
        animator.addLivingAnimation(LivingMotions.MOUNT, Animations.BIPED_MOUNT);
        // No WALK entry is registered, unlike Dordrict's patch.
        animator.addLivingAnimation(LivingMotions.DEATH, Animations.BIPED_DEATH);
    }

    @Override
    public void updateMotion(boolean considerInaction) {
        // Motion choice is left to the shared mob routine, with considerInaction passed on as
        // given.
        this.commonMobUpdateMotion(considerInaction);
    }

    /**
     * The stun type is ignored, and every hit plays the short hit animation.
     */
    @Override
    public AssetAccessor<? extends StaticAnimation> getHitAnimation(StunType stunType) {
        // Same clip for every StunType, so stronger stuns look no different.
        return Animations.BIPED_HIT_SHORT;
    }
}
