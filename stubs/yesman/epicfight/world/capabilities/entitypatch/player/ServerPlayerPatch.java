// Stand-in for Epic Fight's ServerPlayerPatch: plays animations for a server player and reads its weapon's combat values.
package yesman.epicfight.world.capabilities.entitypatch.player;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;

import yesman.epicfight.api.animation.types.StaticAnimation;
import yesman.epicfight.api.asset.AssetAccessor;
import yesman.epicfight.world.capabilities.EpicFightCapabilities;

public class ServerPlayerPatch extends PlayerPatch<ServerPlayer> {

    /** Plays on the server's animator; clients are not sent anything. */
    public void playAnimationSynchronized(AssetAccessor<? extends StaticAnimation> animation,
            float convertTimeModifier) {
        animator.playAnimation(animation, convertTimeModifier);
    }

    /** The armour negation, in percent, of the weapon in that hand. */
    public float getArmorNegation(InteractionHand hand) {
        return EpicFightCapabilities.getItemStackCapability(heldItem(hand)).armorNegation();
    }

    public float getImpact(InteractionHand hand) {
        return EpicFightCapabilities.getItemStackCapability(heldItem(hand)).impact();
    }

    private ItemStack heldItem(InteractionHand hand) {
        return hand == InteractionHand.MAIN_HAND ? original.m_21205_() : original.m_21206_();
    }
}
