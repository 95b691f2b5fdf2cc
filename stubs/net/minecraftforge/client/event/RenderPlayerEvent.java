// Stand-in for Forge's RenderPlayerEvent: posted around a player's render; cancelling Pre skips it. The drawing state it carries is RenderLivingEvent's.
package net.minecraftforge.client.event;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.player.PlayerRenderer;
import net.minecraft.world.entity.player.Player;

/**
 * Forge's RenderPlayerEvent extends PlayerEvent and holds these fields itself; here it extends
 * RenderLivingEvent and casts the inherited entity and renderer back.
 */
public abstract class RenderPlayerEvent extends RenderLivingEvent {

    protected RenderPlayerEvent(Player player, PlayerRenderer renderer, float partialTick, PoseStack poseStack,
            MultiBufferSource multiBufferSource, int packedLight) {
        super(player, renderer, partialTick, poseStack, multiBufferSource, packedLight);
    }

    @Override
    public Player getEntity() {
        return (Player) super.getEntity();
    }

    @Override
    public PlayerRenderer getRenderer() {
        return (PlayerRenderer) super.getRenderer();
    }

    public static class Pre extends RenderPlayerEvent {
        public Pre(Player player, PlayerRenderer renderer, float partialTick, PoseStack poseStack,
                MultiBufferSource multiBufferSource, int packedLight) {
            super(player, renderer, partialTick, poseStack, multiBufferSource, packedLight);
        }
    }

    /** Not cancellable: the player is already drawn. */
    public static class Post extends RenderPlayerEvent {
        public Post(Player player, PlayerRenderer renderer, float partialTick, PoseStack poseStack,
                MultiBufferSource multiBufferSource, int packedLight) {
            super(player, renderer, partialTick, poseStack, multiBufferSource, packedLight);
        }

        @Override
        public boolean isCancelable() {
            return false;
        }
    }
}
