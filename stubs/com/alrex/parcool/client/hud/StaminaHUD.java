// Stand-in for ParCool's own stamina HUD: drawn into each frame after the game's HUD unless a listener cancels ParCool's RenderEvent.
package com.alrex.parcool.client.hud;

import com.alrex.parcool.api.client.gui.ParCoolHUDEvent;

import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.client.event.RenderGuiEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.eventbus.api.SubscribeEvent;

/** The host registers it on the Forge bus when ParCool is loaded; its drawing is recorded as a named overlay. */
public final class StaminaHUD {
    public static final ResourceLocation ID = new ResourceLocation("parcool", "stamina_hud");

    private StaminaHUD() {
    }

    @SubscribeEvent
    public static void onRenderGui(RenderGuiEvent.Post event) {
        if (!MinecraftForge.EVENT_BUS.post(new ParCoolHUDEvent.RenderEvent())) {
            event.getGuiGraphics().overlay(ID);
        }
    }
}
