// Stand-in for Epic Fight's PlayerPatch: a player's stamina, motion and whether Epic Fight draws the player.
package yesman.epicfight.world.capabilities.entitypatch.player;

import net.minecraft.world.entity.player.Player;

import yesman.epicfight.api.animation.LivingMotions;
import yesman.epicfight.api.animation.types.StaticAnimation;
import yesman.epicfight.api.asset.AssetAccessor;
import yesman.epicfight.gameasset.Animations;
import yesman.epicfight.world.capabilities.entitypatch.LivingEntityPatch;
import yesman.epicfight.world.damagesource.StunType;

public abstract class PlayerPatch<T extends Player> extends LivingEntityPatch<T> {
    private static final float MAX_STAMINA = 15.0F;

    // Nothing in the stand-in spends or regains stamina (Epic Fight's attacks, dodges and skills do not
    // run here), so both stay at the maximum.
    protected float stamina = MAX_STAMINA;
    protected float staminaO = MAX_STAMINA;

    public float getStamina() {
        return stamina;
    }

    public float getMaxStamina() {
        return MAX_STAMINA;
    }

    /** Epic Fight draws the player with its armature whenever one is registered for the player's type. */
    public boolean overrideRender() {
        return getArmature() != null;
    }

    @Override
    public void updateMotion(boolean considerInaction) {
        // Here a player's motion is only DEATH or IDLE and considerInaction is ignored, unlike
        // Epic Fight's player patches, which also pick motions such as walking, running or falling
        // from how the player moves.
        currentLivingMotion = original.m_21224_() ? LivingMotions.DEATH : LivingMotions.IDLE;
    }

    @Override
    public AssetAccessor<? extends StaticAnimation> getHitAnimation(StunType stunType) {
        return Animations.BIPED_HIT_SHORT;
    }
}
