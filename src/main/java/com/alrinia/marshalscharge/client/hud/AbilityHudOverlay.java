/*
 * Draws the four ability loadout slots after each GUI render, or clears its cooldown estimates and
 * stops when there is no player, a client option flag is set, the abilities group is hidden or the
 * synced view has no selected class. AbilityHudMath.layout supplies the block's size and scale,
 * and HudLayoutMath.layout then positions that size using the group's anchor and offsets. render
 * walks the slots and hands each one to renderSlot, which draws the panel, border, icon, cost,
 * cooldown shade and key hint. The static COOLDOWNS estimator is shared across frames and slots,
 * and each frame renderCooldown records which cooldown keys are still active so the rest can be
 * dropped.
 */
package com.alrinia.marshalscharge.client.hud;

import com.alrinia.marshalscharge.client.ClientAbilityKeyMappings;
import com.alrinia.marshalscharge.config.ClientHudConfig;
import com.alrinia.marshalscharge.config.HudGroup;
import com.alrinia.marshalscharge.network.sync.ClientRpgSyncManager;
import com.alrinia.marshalscharge.network.sync.PlayerRpgClientView;
import com.alrinia.marshalscharge.rpg.ability.RpgAbilityBuiltins;
import com.alrinia.marshalscharge.rpg.definition.RpgAbilityDefinition;
import com.alrinia.marshalscharge.rpg.definition.RpgDefinitionRegistry;
import com.mojang.blaze3d.systems.RenderSystem;

import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderGuiEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/** Renders the four ability loadout slots with cooldown and cost indicators. */
@Mod.EventBusSubscriber(modid = "marshals_charge", bus = Mod.EventBusSubscriber.Bus.FORGE, value = Dist.CLIENT)
public final class AbilityHudOverlay {
    private static final int PANEL_COLOR = 0xCC17130F;
    private static final int EMPTY_COLOR = 0x88413B35;
    private static final int BORDER_COLOR = 0xFFE0B75B;
    private static final int ACTIVE_BORDER_COLOR = 0xFF62D98A;
    private static final int UNAFFORDABLE_BORDER_COLOR = 0xFFE66A63;
    private static final int COOLDOWN_COLOR = 0xC0000000;
    private static final int TEXT_COLOR = 0xFFF4E7D1;
    private static final int HINT_COLOR = 0xFFE0B75B;
    private static final int COST_COLOR = 0xFFD39BFF;
    /**
     * Holds per-key countdown estimates between frames and is reset whenever the overlay is not
     * drawn, so no estimate outlives a hidden or class-less period.
     */
    private static final ClientAbilityCooldownEstimator COOLDOWNS = new ClientAbilityCooldownEstimator();

    private AbilityHudOverlay() {
    }

    @SubscribeEvent
    public static void onRenderGui(RenderGuiEvent.Post event) {
        Minecraft minecraft = Minecraft.m_91087_();
        ClientHudConfig.HudGroupOptions group = ClientHudConfig.group(HudGroup.ABILITIES);
        if (minecraft.f_91074_ == null || minecraft.f_91066_.f_92062_ || !group.visible()) {
            COOLDOWNS.reset();
            return;
        }
        // Without a selected class every estimate is cleared.
        PlayerRpgClientView data = ClientRpgSyncManager.renderView()
                .filter(PlayerRpgClientView::hasSelectedClass)
                .orElse(null);
        if (data == null) {
            COOLDOWNS.reset();
            return;
        }
        float responsiveScale = HudResponsiveScale.current(event.getGuiGraphics().m_280206_());
        // Zero offsets are passed because only the fitted size and scale are used from this
        // result. At scale 1 with key hints, the size is 86 by 30 (4*20 + 3*2 wide, 20 + 10 high).
        AbilityHudMath.Layout fitted = AbilityHudMath.layout(
                event.getGuiGraphics().m_280182_(),
                event.getGuiGraphics().m_280206_(),
                0,
                0,
                responsiveScale * (float) group.scale(),
                ClientHudConfig.ABILITY_KEY_HINTS_VISIBLE.get());
        HudLayoutMath.Layout placed = HudLayoutMath.layout(
                event.getGuiGraphics().m_280182_(),
                event.getGuiGraphics().m_280206_(),
                fitted.width(),
                fitted.height(),
                group.anchor(),
                group.offsetX(),
                group.offsetY(),
                responsiveScale);
        // This combines the placed position and size with the fitted scale. All slot coordinates
        // below are therefore in unscaled units and get multiplied by that scale.
        AbilityHudMath.Layout layout = new AbilityHudMath.Layout(
                placed.x(), placed.y(), fitted.scale(), placed.width(), placed.height());
        render(event.getGuiGraphics(), data, layout, minecraft.f_91074_.m_9236_().m_46467_());
    }

    /** Clears the locally estimated countdowns. */
    public static void resetClientState() {
        COOLDOWNS.reset();
    }

    private static void render(GuiGraphics graphics, PlayerRpgClientView data, AbilityHudMath.Layout layout, long clientGameTick) {
        var pose = graphics.m_280168_();
        pose.m_85836_();
        pose.m_252880_(layout.x(), layout.y(), 0.0F);
        pose.m_85841_(layout.scale(), layout.scale(), 1.0F);
        RenderSystem.enableBlend();
        Set<ResourceLocation> activeCooldownKeys = new HashSet<>();
        for (int slot = 0; slot < AbilityHudMath.SLOT_COUNT; slot++) {
            // Slot origins step by SLOT_SIZE + SLOT_GAP, so slot 2 starts at x = 44 before
            // scaling.
            int x = slot * (AbilityHudMath.SLOT_SIZE + AbilityHudMath.SLOT_GAP);
            // A null loadout entry, or an id the registry does not know, leaves definition null,
            // and renderSlot draws that slot as empty.
            ResourceLocation abilityId = data.abilityLoadout().get(slot);
            RpgAbilityDefinition definition = abilityId == null
                    ? null
                    : RpgDefinitionRegistry.instance().findAbility(abilityId).orElse(null);
            renderSlot(graphics, data, definition, slot, x, clientGameTick, activeCooldownKeys);
        }
        // Drop estimates for cooldown keys that were not shown this frame.
        COOLDOWNS.retainOnly(activeCooldownKeys);
        RenderSystem.disableBlend();
        pose.m_85849_();
    }

    private static void renderSlot(
            GuiGraphics graphics,
            PlayerRpgClientView data,
            RpgAbilityDefinition definition,
            int slot,
            int x,
            long clientGameTick,
            Set<ResourceLocation> activeCooldownKeys
    ) {
        int s = AbilityHudMath.SLOT_SIZE;
        boolean showKeyHint = ClientHudConfig.ABILITY_KEY_HINTS_VISIBLE.get();
        var pose = graphics.m_280168_();
        pose.m_85836_();
        // When hints are shown, the square is pushed down by KEY_HINT_HEIGHT, which leaves y 0 to
        // 10 free for the hint drawn after this offset is undone.
        pose.m_252880_(0.0F, AbilityHudMath.slotY(showKeyHint), 0.0F);
        graphics.m_280509_(x, 0, x + s, s, definition == null ? EMPTY_COLOR : PANEL_COLOR);
        boolean active = definition != null
                && ClientActiveRpgAbilityState.activeAbilities().contains(definition.id());
        // Border priority is active, then unaffordable, then normal. Affordability uses the client
        // view's effective costs, which include the class resource multiplier.
        int border = active ? ACTIVE_BORDER_COLOR
                : definition != null && !AbilityHudMath.canAfford(data, definition) ? UNAFFORDABLE_BORDER_COLOR : BORDER_COLOR;
        outline(graphics, x, 0, s, s, border);
        if (definition == null) {
            drawCentered(graphics, Component.m_237113_("-"), x + s / 2, 10, 0xFF9B938A);
        } else {
            var player = Minecraft.m_91087_().f_91074_;
            // Only Desperate Fury is ever grayed, either when no player exists to read health from
            // or when its health, cooldown or cost condition fails.
            boolean unavailableFury = RpgAbilityBuiltins.DESPERATE_FURY.equals(definition.id())
                    && (player == null || !AbilityHudMath.isDesperateFuryReady(
                            data, definition, player.m_21223_(), player.m_21233_()));
            renderAbilityIcon(graphics, definition, x + 2, 2, s - 4, unavailableFury);
            renderCost(graphics, data, definition, x, s);
            renderCooldown(graphics, data, definition, x, s, clientGameTick, activeCooldownKeys);
        }
        pose.m_85849_();
        if (showKeyHint) {
            // The bound keybind name sits above the square, within the same button width.
            Component key = ClientAbilityKeyMappings.abilitySlot(slot).m_90863_();
            // The hint is limited to 18 pixels, which is s - SLOT_GAP, and drawn at y 0 because
            // the square's offset has already been undone.
            drawCenteredFitted(graphics, key, x + s / 2, 0, s - AbilityHudMath.SLOT_GAP, HINT_COLOR);
        }
    }

    private static void renderAbilityIcon(
            GuiGraphics graphics,
            RpgAbilityDefinition definition,
            int x,
            int y,
            int size,
            boolean grayscale
    ) {
        Minecraft minecraft = Minecraft.m_91087_();
        ResourceLocation sourceIcon = definition.display().icon();
        ResourceLocation icon = grayscale ? CharacterHudTintedTextures.grayscale(sourceIcon) : sourceIcon;
        // Existence is checked on the untinted source icon. Without it, the first code point of
        // the translated name is shown in upper case, offsetByCodePoints keeps a surrogate pair
        // whole, and a blank name falls back to "?".
        if (minecraft.m_91098_().m_213713_(sourceIcon).isPresent()) {
            graphics.m_280411_(icon, x, y, size, size, 0.0F, 0.0F, 128, 128, 128, 128);
            return;
        }
        String translated = Component.m_237115_(definition.display().nameKey()).getString().trim();
        String firstCharacter = translated.isEmpty() ? "?" : translated.substring(0, translated.offsetByCodePoints(0, 1)).toUpperCase(Locale.ROOT);
        int textHeight = Minecraft.m_91087_().f_91062_.f_92710_;
        // The letter is centered vertically, so with size 16 and a textHeight of 9 it sits 3
        // pixels below y.
        drawCentered(graphics, Component.m_237113_(firstCharacter), x + size / 2, y + Math.max(0, (size - textHeight) / 2), TEXT_COLOR);
    }

    /** Shows the activation cost regardless of current affordability; nothing is drawn for zero. */
    private static void renderCost(GuiGraphics graphics, PlayerRpgClientView data, RpgAbilityDefinition definition, int x, int size) {
        // Only ON_ACTIVATE costs are summed, each after the class resource multiplier.
        int total = AbilityHudMath.activationCost(data, definition);
        if (total <= 0) {
            return;
        }
        // Right-aligned in the bottom corner of the button.
        String value = Integer.toString(total);
        var font = Minecraft.m_91087_().f_91062_;
        // The number is right-aligned 2 pixels from the right edge, with its top at 10 in a
        // 20-pixel slot.
        graphics.m_280056_(font, value, x + size - font.m_92895_(value) - 2, size - 10, COST_COLOR, true);
    }

    private static void renderCooldown(
            GuiGraphics graphics,
            PlayerRpgClientView data,
            RpgAbilityDefinition definition,
            int x,
            int size,
            long clientGameTick,
            Set<ResourceLocation> activeCooldownKeys
    ) {
        int authoritativeRemaining = AbilityHudMath.remainingTicks(data, definition);
        // Returning here keeps the key out of activeCooldownKeys, so retainOnly discards its
        // estimate once the synced cooldown reaches zero.
        if (authoritativeRemaining <= 0) {
            return;
        }
        ResourceLocation key = definition.activation().cooldownKey(definition.id());
        activeCooldownKeys.add(key);
        // The estimate is built from the synced remaining ticks and the current game tick.
        int remaining = COOLDOWNS.estimate(key, authoritativeRemaining, clientGameTick);
        int duration = AbilityHudMath.effectiveDurationTicks(data, definition);
        // Shades the slot from the bottom up in proportion to the remaining cooldown.
        int pixels = AbilityHudMath.overlayPixels(remaining, duration, size - 2);
        if (pixels <= 0) {
            return;
        }
        graphics.m_280509_(x + 1, size - 1 - pixels, x + size - 1, size - 1, COOLDOWN_COLOR);
        // Seconds are rounded up, so 21 ticks show as 2 and 1 tick shows as 1.
        Component time = Component.m_237113_(Integer.toString(AbilityHudMath.displaySeconds(remaining)));
        // A color of -1 is opaque white in ARGB.
        drawCentered(graphics, time, x + size / 2, Math.max(1, (size - Minecraft.m_91087_().f_91062_.f_92710_) / 2), -1);
    }

    private static void drawCentered(GuiGraphics graphics, Component text, int centerX, int y, int color) {
        graphics.m_280653_(Minecraft.m_91087_().f_91062_, text, centerX, y, color);
    }

    /**
     * Draws a small keybind hint without letting a long localized name escape its slot, scaling only
     * this label.
     */
    private static void drawCenteredFitted(
            GuiGraphics graphics,
            Component text,
            int centerX,
            int y,
            int maximumWidth,
            int color
    ) {
        var font = Minecraft.m_91087_().f_91062_;
        // The factor never exceeds 1. A 36-pixel label with an 18-pixel limit gets 0.5.
        float scale = AbilityHudMath.fittedTextScale(font.m_92852_(text), maximumWidth);
        var pose = graphics.m_280168_();
        pose.m_85836_();
        // The offset to the center comes before the scale, so the label shrinks around centerX and
        // is then drawn centered at the origin.
        pose.m_252880_(centerX, y, 1.0F);
        pose.m_85841_(scale, scale, 1.0F);
        graphics.m_280653_(font, text, 0, 0, color);
        pose.m_85849_();
    }

    private static void outline(GuiGraphics graphics, int x, int y, int width, int height, int color) {
        // The outline is made of four 1-pixel edges drawn in order: top, bottom, left and right.
        graphics.m_280509_(x, y, x + width, y + 1, color);
        graphics.m_280509_(x, y + height - 1, x + width, y + height, color);
        graphics.m_280509_(x, y, x + 1, y + height, color);
        graphics.m_280509_(x + width - 1, y, x + width, y + height, color);
    }
}
