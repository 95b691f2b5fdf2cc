/*
 * Draws concealed players at half alpha by cancelling the normal player render at highest priority
 * and rendering the same player again through an AlphaMultiBufferSource. A player whose Epic Fight
 * patch overrides rendering goes through Epic Fight's armature renderer. Any other player is
 * passed to the event's renderer directly with interpolated yaw. The RERENDERING flag is set
 * during that nested render, so a Pre event fired from inside it returns at once instead of
 * recursing.
 */
package com.alrinia.marshalscharge.client.status;

import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderPlayerEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import yesman.epicfight.client.ClientEngine;
import yesman.epicfight.world.capabilities.EpicFightCapabilities;
import yesman.epicfight.world.capabilities.entitypatch.player.PlayerPatch;

@Mod.EventBusSubscriber(modid = "marshals_charge", bus = Mod.EventBusSubscriber.Bus.FORGE, value = Dist.CLIENT)
public final class RogueStealthPlayerRenderer {
    public static final float STEALTH_ALPHA = 0.5F;

    /**
     * Per-thread so a re-render on one thread doesn't suppress events on another; cleared in
     * finally even when rendering throws.
     */
    private static final ThreadLocal<Boolean> RERENDERING = ThreadLocal.withInitial(() -> false);

    private RogueStealthPlayerRenderer() {
    }

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void renderTransparent(RenderPlayerEvent.Pre event) {
        if (!(event.getEntity() instanceof AbstractClientPlayer player)
                || RERENDERING.get()
                || !isStealthed(player)) {
            return;
        }

        // Cancelling skips the opaque default draw, so only the translucent copy appears.
        event.setCanceled(true);
        RERENDERING.set(true);
        try {
            var buffers = new AlphaMultiBufferSource(event.getMultiBufferSource(), STEALTH_ALPHA);
            PlayerPatch<?> patch = EpicFightCapabilities.getPlayerPatchAsOptional(player).orElse(null);
            if (patch != null && patch.overrideRender()) {
                ClientEngine.getInstance().renderEngine.renderEntityArmatureModel(
                        player,
                        patch,
                        (EntityRenderer) event.getRenderer(),
                        buffers,
                        event.getPoseStack(),
                        event.getPackedLight(),
                        event.getPartialTick());
            } else {
                // Interpolates between the previous and current yaw by the partial tick; e.g. 10
                // and 20 at 0.5 give 15.
                float yaw = Mth.m_14189_(event.getPartialTick(), player.f_19859_, player.m_146908_());
                event.getRenderer().m_7392_(player, yaw, event.getPartialTick(), event.getPoseStack(), buffers, event.getPackedLight());
            }
        } finally {
            RERENDERING.set(false);
        }
    }

    static boolean isStealthed(Player player) {
        return ClientRogueConcealmentState.isConcealed(player.m_19879_());
    }
}
