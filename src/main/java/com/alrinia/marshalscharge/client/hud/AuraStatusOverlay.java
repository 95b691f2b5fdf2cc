/*
 * Draws a row of framed icon slots after the GUI renders, one for each active ability that is
 * automatic and targets a self aura. The overlay reads the synced player view and needs a selected
 * class, then matches the class's ability ids against the active set and the registry definitions.
 * AuraStatusHudMath sizes the strip and HudLayoutMath positions it by the STATUS group's anchor
 * and offsets. render then draws the slots left to right under a pushed, translated and scaled
 * pose, which it pops again at the end.
 */
package com.alrinia.marshalscharge.client.hud;

import com.alrinia.marshalscharge.config.ClientHudConfig;
import com.alrinia.marshalscharge.config.HudGroup;
import com.alrinia.marshalscharge.network.sync.ClientRpgSyncManager;
import com.alrinia.marshalscharge.network.sync.PlayerRpgClientView;
import com.alrinia.marshalscharge.rpg.definition.RpgAbilityDefinition;
import com.alrinia.marshalscharge.rpg.definition.RpgClassDefinition;
import com.alrinia.marshalscharge.rpg.definition.RpgDefinitionRegistry;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.PoseStack;

import java.util.List;
import java.util.Set;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderGuiEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(
        modid = "marshals_charge",
        bus = Mod.EventBusSubscriber.Bus.FORGE,
        value = Dist.CLIENT
)
public final class AuraStatusOverlay {
    /**
     * The high byte 0xCC leaves the panel partly see-through, while the border's 0xFF is opaque;
     * blending is enabled in render so the panel's alpha takes effect.
     */
    private static final int PANEL_COLOR = 0xCC17130F;
    private static final int BORDER_COLOR = 0xFFE0B75B;

    private AuraStatusOverlay() {
    }

    @SubscribeEvent
    public static void onRenderGui(RenderGuiEvent.Post event) {
        Minecraft minecraft = Minecraft.m_91087_();
        ClientHudConfig.HudGroupOptions options = ClientHudConfig.group(HudGroup.STATUS);
        // Returns early when that player field is null, when the checked option flag is set, or
        // when the STATUS group is configured hidden.
        if (minecraft.f_91074_ == null || minecraft.f_91066_.f_92062_ || !options.visible()) {
            return;
        }

        // An empty view, or a view with no selected class, draws nothing.
        PlayerRpgClientView view = ClientRpgSyncManager.renderView()
                .filter(PlayerRpgClientView::hasSelectedClass)
                .orElse(null);
        if (view == null) {
            return;
        }

        // Checking the active set first skips both registry lookups on frames with no active
        // abilities.
        Set<ResourceLocation> active = ClientActiveRpgAbilityState.activeAbilities();
        if (active.isEmpty()) {
            return;
        }
        RpgClassDefinition classDefinition = RpgDefinitionRegistry.instance()
                .findClass(view.classId()).orElse(null);
        if (classDefinition == null) {
            return;
        }
        // Slot order follows the class's own ability id order, not the active set. Ids unknown to
        // the registry become null and are dropped. The limit comes after the filters, so the cap
        // counts only qualifying auras.
        List<RpgAbilityDefinition> auras = classDefinition.abilityIds().stream()
                .filter(active::contains)
                .map(abilityId -> RpgDefinitionRegistry.instance().findAbility(abilityId).orElse(null))
                .filter(definition -> definition != null
                        && definition.activation().mode() == RpgAbilityDefinition.ActivationMode.AUTOMATIC
                        && definition.targeting().shape() == RpgAbilityDefinition.TargetShape.SELF_AURA)
                .limit(AuraStatusHudMath.MAX_VISIBLE_AURAS)
                .toList();
        if (auras.isEmpty()) {
            return;
        }

        // The responsive scale is used twice: multiplied by the group's scale when fitting the
        // strip, and passed alone to placement.
        float responsiveScale = HudResponsiveScale.current(event.getGuiGraphics().m_280206_());
        AuraStatusHudMath.Layout fitted = AuraStatusHudMath.layout(
                event.getGuiGraphics().m_280182_(),
                event.getGuiGraphics().m_280206_(),
                auras.size(),
                0,
                responsiveScale * (float) options.scale()
        );
        // Places the fitted box, which is already scaled, using the group's anchor and offsets.
        HudLayoutMath.Layout placed = HudLayoutMath.layout(
                event.getGuiGraphics().m_280182_(),
                event.getGuiGraphics().m_280206_(),
                fitted.width(),
                fitted.height(),
                options.anchor(),
                options.offsetX(),
                options.offsetY(),
                responsiveScale
        );
        // Merges the two results: position and size come from placement, and scale and count come
        // from fitting; render reads only x, y and scale.
        AuraStatusHudMath.Layout layout = new AuraStatusHudMath.Layout(
                placed.x(), placed.y(), fitted.scale(), placed.width(), placed.height(), fitted.count()
        );
        render(event.getGuiGraphics(), layout, auras);
    }

    private static void render(
            GuiGraphics graphics,
            AuraStatusHudMath.Layout layout,
            List<RpgAbilityDefinition> auras
    ) {
        // The push here and the pop at the end must stay paired, or the translate and scale would
        // leak into whatever renders after this overlay.
        PoseStack pose = graphics.m_280168_();
        pose.m_85836_();
        pose.m_252880_(layout.x(), layout.y(), 0.0F);
        pose.m_85841_(layout.scale(), layout.scale(), 1.0F);
        RenderSystem.enableBlend();
        for (int index = 0; index < auras.size(); index++) {
            // Offsets are in unscaled design units because the pose already applies the scale; for
            // example, index 2 starts at 2 * (SLOT_SIZE + SLOT_GAP).
            int x = index * (AuraStatusHudMath.SLOT_SIZE + AuraStatusHudMath.SLOT_GAP);
            renderSlot(graphics, auras.get(index), x);
        }
        RenderSystem.disableBlend();
        pose.m_85849_();
    }

    private static void renderSlot(GuiGraphics graphics, RpgAbilityDefinition definition, int x) {
        int size = AuraStatusHudMath.SLOT_SIZE;
        // The panel is filled first and the outline drawn over it, both at y 0 in the pose's local
        // space.
        graphics.m_280509_(x, 0, x + size, size, PANEL_COLOR);
        outline(graphics, x, 0, size, size, BORDER_COLOR);
        ResourceLocation icon = definition.display().icon();
        // The icon is drawn only when the resource lookup returns a present Optional; otherwise
        // the slot stays an empty framed panel. The icon is inset 2 pixels on every side, so it
        // fills a square of size - 4.
        if (Minecraft.m_91087_().m_91098_().m_213713_(icon).isPresent()) {
            // Draw the whole 128px icon texture scaled down into the slot.
            graphics.m_280411_(
                    icon,
                    x + 2,
                    2,
                    size - 4,
                    size - 4,
                    0.0F,
                    0.0F,
                    128,
                    128,
                    128,
                    128
            );
        }
    }

    private static void outline(
            GuiGraphics graphics,
            int x,
            int y,
            int width,
            int height,
            int color
    ) {
        // Top, bottom, left and right strips, each one pixel thick; the corner pixels are covered
        // twice.
        graphics.m_280509_(x, y, x + width, y + 1, color);
        graphics.m_280509_(x, y + height - 1, x + width, y + height, color);
        graphics.m_280509_(x, y, x + 1, y + height, color);
        graphics.m_280509_(x + width - 1, y, x + width, y + height, color);
    }
}
