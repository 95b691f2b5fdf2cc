/*
 * Draws up to three party member rows after the vanilla GUI each frame, using the party snapshot
 * the client last received. Each row stacks a portrait frame, the member's skin face, a scaled
 * name, a health shadow and a health bar with a slanted leading edge. A row switches to grayscale
 * textures when the member's status asks for it. All rows are drawn in design pixels, and render
 * sets one pose translation and scale that maps them onto the screen from the party group's
 * anchor, offset and scale settings.
 */
package com.alrinia.marshalscharge.client.hud;

import com.alrinia.marshalscharge.config.ClientHudConfig;
import com.alrinia.marshalscharge.config.HudGroup;
import com.alrinia.marshalscharge.rpg.party.PartyHudSnapshot;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.PoseStack;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.multiplayer.PlayerInfo;
import net.minecraft.client.resources.DefaultPlayerSkin;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderGuiEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "marshals_charge", bus = Mod.EventBusSubscriber.Bus.FORGE, value = Dist.CLIENT)
public final class PartyHudOverlay {
    private static final ResourceLocation PORTRAIT = texture("char_portrait.png");
    private static final ResourceLocation HEALTH = texture("char_health.png");
    private static final ResourceLocation HEALTH_SHADOW = texture("char_health_shadow.png");

    private static final int PORTRAIT_X = 0, PORTRAIT_Y = 18, PORTRAIT_WIDTH = 185, PORTRAIT_HEIGHT = 86;
    private static final int FACE_X = 68, FACE_Y = 41, FACE_SIZE = 44;
    private static final int NAME_CENTER_X = 138, NAME_Y = 0, NAME_MAX_WIDTH = 250;
    private static final float NAME_SCALE = 1.8F;
    private static final int HEALTH_X = 150, HEALTH_Y = 42, HEALTH_WIDTH = 377, HEALTH_HEIGHT = 22;
    private static final int HEALTH_SHADOW_X = 144, HEALTH_SHADOW_Y = 49, HEALTH_SHADOW_WIDTH = 376, HEALTH_SHADOW_HEIGHT = 19;
    private static final int HEALTH_LEADING_SLANT = 18;

    private PartyHudOverlay() {}

    @SubscribeEvent
    public static void onRenderGui(RenderGuiEvent.Post event) {
        Minecraft minecraft = Minecraft.m_91087_();
        PartyHudSnapshot snapshot = ClientPartyHudState.snapshot();
        // Draws nothing when there is no local player, when an options flag hides the GUI, before
        // any party packet has arrived, when the party is empty, or when the party group is set
        // hidden.
        if (minecraft.f_91074_ == null || minecraft.f_91066_.f_92062_ || !ClientPartyHudState.initialized() || snapshot.members().isEmpty() || !ClientHudConfig.group(HudGroup.PARTY).visible()) return;
        render(event.getGuiGraphics(), snapshot.members());
    }

    private static void render(GuiGraphics graphics, List<PartyHudSnapshot.Member> members) {
        // Members past the third are ignored. Two members give a design height of 222.
        int rows = Math.min(PartyHudLayoutMath.MAX_ROWS, members.size()), designHeight = PartyHudLayoutMath.designHeight(rows);
        float responsiveScale = HudResponsiveScale.current(graphics.m_280206_());
        ClientHudConfig.HudGroupOptions options = ClientHudConfig.group(HudGroup.PARTY);
        // The total scale combines GUI-size compensation, the fixed authored scale and the user's
        // group scale. The fitted width, height and scale then drive both the placement and the
        // pose.
        CharacterHudBarMath.Placement fitted = CharacterHudBarMath.placement(graphics.m_280182_(), graphics.m_280206_(), 0, 0, PartyHudLayoutMath.DESIGN_WIDTH, designHeight, responsiveScale * PartyHudLayoutMath.AUTHORED_SCALE * (float) options.scale());
        // Offsets are passed with only the responsive scale, matching how HudLayoutMath stores
        // them.
        HudLayoutMath.Layout layout = HudLayoutMath.layout(graphics.m_280182_(), graphics.m_280206_(), fitted.width(), fitted.height(), options.anchor(), options.offsetX(), options.offsetY(), responsiveScale);
        // This push is popped after the loop. The blend disable and the pop sit outside the loop
        // body, which holds only renderRow.
        PoseStack pose = graphics.m_280168_(); pose.m_85836_(); pose.m_252880_(layout.x(), layout.y(), 0.0F); pose.m_85841_(fitted.scale(), fitted.scale(), 1.0F); RenderSystem.enableBlend();
        // Rows are stacked 111 design pixels apart, so the third row starts at 222.
        for (int row = 0; row < rows; row++) renderRow(graphics, members.get(row), row * PartyHudLayoutMath.ROW_HEIGHT); RenderSystem.disableBlend(); pose.m_85849_();
    }

    private static void renderRow(GuiGraphics graphics, PartyHudSnapshot.Member member, int y) {
        // The member status decides grayscale for the whole row: every texture, the skin face and
        // the name color.
        boolean grayscale = member.status().grayscale();
        graphics.m_280163_(rowTexture(PORTRAIT, grayscale), 0, y + PORTRAIT_Y, 0, 0, PORTRAIT_WIDTH, PORTRAIT_HEIGHT, PORTRAIT_WIDTH, PORTRAIT_HEIGHT);
        renderHead(graphics, member, y, grayscale); renderName(graphics, member.displayName(), y, grayscale); graphics.m_280163_(rowTexture(HEALTH_SHADOW, grayscale), HEALTH_SHADOW_X, y + HEALTH_SHADOW_Y, 0, 0, HEALTH_SHADOW_WIDTH, HEALTH_SHADOW_HEIGHT, HEALTH_SHADOW_WIDTH, HEALTH_SHADOW_HEIGHT);
        // A member at zero or non-finite health gets no bar, only the shadow.
        int visible = PartyHudLayoutMath.healthPixels(member.healthFraction(), HEALTH_WIDTH); if (visible > 0) blitAngledHealth(graphics, rowTexture(HEALTH, grayscale), y, visible);
    }

    private static void renderHead(GuiGraphics graphics, PartyHudSnapshot.Member member, int y, boolean grayscale) {
        ResourceLocation skin = skin(member);
        // Draws the 8x8 face region of the 64x64 skin and then the hat layer over it, both
        // stretched to 44 pixels.
        if (grayscale) { PartyHudGrayscaleBlitter.blit(graphics, skin, FACE_X, y + FACE_Y, FACE_SIZE, FACE_SIZE, 8, 8, 8, 8, 64, 64); PartyHudGrayscaleBlitter.blit(graphics, skin, FACE_X, y + FACE_Y, FACE_SIZE, FACE_SIZE, 40, 8, 8, 8, 64, 64); }
        else { graphics.m_280411_(skin, FACE_X, y + FACE_Y, FACE_SIZE, FACE_SIZE, 8, 8, 8, 8, 64, 64); graphics.m_280411_(skin, FACE_X, y + FACE_Y, FACE_SIZE, FACE_SIZE, 40, 8, 8, 8, 64, 64); }
    }

    private static void renderName(GuiGraphics graphics, String name, int y, boolean grayscale) {
        // A name keeps scale 1.8 while it fits in 250 pixels. A 200-pixel name would be 360 wide,
        // so it shrinks to 250 / 200 = 1.25. Math.max guards against an empty name.
        Font font = Minecraft.m_91087_().f_91062_; int width = font.m_92895_(name); float scale = width * NAME_SCALE <= NAME_MAX_WIDTH ? NAME_SCALE : NAME_MAX_WIDTH / (float) Math.max(1, width);
        PoseStack pose = graphics.m_280168_(); pose.m_85836_(); pose.m_252880_(NAME_CENTER_X, y + NAME_Y, 1.0F); pose.m_85841_(scale, scale, 1.0F); graphics.m_280653_(font, Component.m_237113_(name), 0, 0, grayscale ? 0xFFAAAAAA : 0xFFFFFFFF); pose.m_85849_();
    }
    /**
     * Prefers the skin from the connection's player list entry, and falls back to the default skin
     * for the UUID when there is no connection or no entry.
     */
    private static ResourceLocation skin(PartyHudSnapshot.Member member) { Minecraft minecraft = Minecraft.m_91087_(); if (minecraft.m_91403_() != null) { PlayerInfo info = minecraft.m_91403_().m_104949_(member.playerId()); if (info != null) return info.m_105337_(); } return DefaultPlayerSkin.m_118627_(member.playerId()); }
    private static ResourceLocation rowTexture(ResourceLocation texture, boolean grayscale) { return grayscale ? CharacterHudTintedTextures.grayscale(texture) : texture; }
    /**
     * A full bar is drawn with one blit. Otherwise the visible part is the right end of the
     * texture: with 100 pixels visible, u is 277, and each of the 22 rows is shifted by its slant
     * inset to shape the leading edge. Rows pushed entirely past the end are skipped.
     */
    private static void blitAngledHealth(GuiGraphics graphics, ResourceLocation texture, int y, int visibleWidth) { int width = Math.min(HEALTH_WIDTH, Math.max(0, visibleWidth)); if (width == HEALTH_WIDTH) { graphics.m_280163_(texture, HEALTH_X, y + HEALTH_Y, 0, 0, HEALTH_WIDTH, HEALTH_HEIGHT, HEALTH_WIDTH, HEALTH_HEIGHT); return; } int u = HEALTH_WIDTH - width; for (int row = 0; row < HEALTH_HEIGHT; row++) { int inset = CharacterHudBarMath.angledLeadingInset(row, 0, HEALTH_HEIGHT - 1, HEALTH_LEADING_SLANT); int rowU = Math.max(0, u + inset), visible = HEALTH_WIDTH - rowU; if (visible > 0) graphics.m_280163_(texture, HEALTH_X + rowU, y + HEALTH_Y + row, rowU, row, visible, 1, HEALTH_WIDTH, HEALTH_HEIGHT); } }
    private static ResourceLocation texture(String name) { return ResourceLocation.fromNamespaceAndPath("marshals_charge", "textures/gui/hud/" + name); }
}
