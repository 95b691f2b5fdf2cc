/*
 * Draws a bordered status box for the local player when Vanish, Stealth or Premeditated Assault is
 * active, checking all three through ClientPlayerStatusState. Premeditated Assault takes priority,
 * then Vanish with its remaining seconds, then Stealth. The box is 13 units tall. Its scale is the
 * smaller of the configured scale and the scale that fits the screen, and HudLayoutMath anchors
 * it.
 */
package com.alrinia.marshalscharge.client.hud;

import com.alrinia.marshalscharge.client.status.ClientPlayerStatusState;
import com.alrinia.marshalscharge.config.ClientHudConfig;
import com.alrinia.marshalscharge.config.HudGroup;
import com.alrinia.marshalscharge.rpg.ability.RpgAbilityBuiltins;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderGuiEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "marshals_charge", bus = Mod.EventBusSubscriber.Bus.FORGE, value = Dist.CLIENT)
public final class RogueStatusOverlay {

    /**
     * Colours are ARGB, and the background's 0xCC alpha leaves it partly transparent.
     */
    private static final int BACKGROUND = 0xCC17130F;
    private static final int BORDER = 0xFFE0B75B;
    private static final int TEXT = 0xFFFFD66B;

    private RogueStatusOverlay() {
    }

    @SubscribeEvent
    public static void onRenderGui(RenderGuiEvent.Post event) {
        Minecraft minecraft = Minecraft.m_91087_();
        ClientHudConfig.HudGroupOptions options = ClientHudConfig.group(HudGroup.STATUS);
        // Nothing is drawn without both client fields, when the client options flag is set or when
        // the status group is hidden.
        if (minecraft.f_91074_ == null || minecraft.f_91073_ == null || minecraft.f_91066_.f_92062_
                || !options.visible()) {
            return;
        }
        boolean vanished = ClientPlayerStatusState.isActive(minecraft.f_91074_.m_19879_(), RpgAbilityBuiltins.VANISH);
        boolean stealthed = ClientPlayerStatusState.isActive(minecraft.f_91074_.m_19879_(), RpgAbilityBuiltins.STEALTH);
        boolean premeditated = ClientPlayerStatusState.isActive(minecraft.f_91074_.m_19879_(), RpgAbilityBuiltins.PREMEDITATED_ASSAULT);
        if (!vanished && !stealthed && !premeditated) {
            return;
        }
        // Remaining ticks are only looked up for Vanish, using the current game time from the
        // client level.
        int remaining = vanished
                ? ClientPlayerStatusState.remainingTicks(minecraft.f_91074_.m_19879_(),
                        RpgAbilityBuiltins.VANISH, minecraft.f_91073_.m_46467_())
                : 0;
        // The ticks are rounded up to whole seconds with at least 1. For example, 41 ticks give
        // (41 + 19) / 20 = 3, and 0 ticks still show 1.
        Component label = premeditated
                ? Component.m_237115_("status.marshals_charge.premeditated_assault")
                : vanished
                ? Component.m_237110_("status.marshals_charge.vanish", Math.max(1, (remaining + 19) / 20))
                : Component.m_237115_("status.marshals_charge.stealth");
        // The extra 8 gives 4 units of padding on each side, which matches the text x of 4.
        int width = minecraft.f_91062_.m_92852_(label) + 8;
        float responsiveScale = HudResponsiveScale.current(event.getGuiGraphics().m_280206_());
        float requestedScale = responsiveScale * (float) options.scale();
        // This is the largest scale at which the box still fits both graphics dimensions. A
        // 108-wide box on a 216-wide dimension allows at most 2.0.
        float fitScale = Math.min((float) event.getGuiGraphics().m_280182_() / Math.max(1, width),
                event.getGuiGraphics().m_280206_() / 13.0F);
        float scale = Math.min(requestedScale, fitScale);
        // The layout receives the rounded on-screen size, while the drawing below uses unscaled
        // units inside the scaled pose.
        HudLayoutMath.Layout layout = HudLayoutMath.layout(event.getGuiGraphics().m_280182_(),
                event.getGuiGraphics().m_280206_(), Math.round(width * scale), Math.round(13 * scale),
                options.anchor(), options.offsetX(), options.offsetY(), responsiveScale);
        PoseStack pose = event.getGuiGraphics().m_280168_();
        pose.m_85836_();
        pose.m_252880_(layout.x(), layout.y(), 0.0F);
        pose.m_85841_(scale, scale, 1.0F);
        event.getGuiGraphics().m_280509_(0, 0, width, 13, BACKGROUND);
        outline(event, width);
        event.getGuiGraphics().m_280614_(minecraft.f_91062_, label, 4, 3, TEXT, false);
        pose.m_85849_();
    }

    /**
     * Draws four 1-unit strips in unscaled units: the top edge, the bottom edge at row 12, the
     * left column and the right column at width - 1.
     */
    private static void outline(RenderGuiEvent.Post event, int width) {
        event.getGuiGraphics().m_280509_(0, 0, width, 1, BORDER);
        event.getGuiGraphics().m_280509_(0, 12, width, 13, BORDER);
        event.getGuiGraphics().m_280509_(0, 0, 1, 13, BORDER);
        event.getGuiGraphics().m_280509_(width - 1, 0, width, 13, BORDER);
    }
}
