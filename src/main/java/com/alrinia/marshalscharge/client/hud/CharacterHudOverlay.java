/*
 * Draws a custom character HUD for the local player and hides the vanilla health, food and armor
 * overlays, and Epic Fight's stamina overlay, while it draws replacements for them. Each frame
 * onRenderGui builds a Context from the synced RPG view and computes an anchored placement for
 * each HUD group. It then renders the portrait with health, hunger, resource and armor bars, then
 * the class experience bar and the stamina bar, each inside its own pose push. The four
 * trailing-value fields and the wasActive flag persist across frames, and the trails are reset
 * whenever the character HUD stops being drawn. onVanillaOverlay applies the same activeContext
 * and config checks, so a vanilla overlay is cancelled only when this class draws its replacement.
 */
package com.alrinia.marshalscharge.client.hud;

import com.alrinia.marshalscharge.config.ClientHudConfig;
import com.alrinia.marshalscharge.config.HudGroup;
import com.alrinia.marshalscharge.network.sync.ClientRpgSyncManager;
import com.alrinia.marshalscharge.network.sync.PlayerRpgClientView;
import com.alrinia.marshalscharge.rpg.definition.RpgDefinitionRegistry;
import com.alrinia.marshalscharge.rpg.definition.RpgLevelCurveDefinition;
import com.alrinia.marshalscharge.rpg.progression.RpgExperienceService;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.PoseStack;

import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderGuiEvent;
import net.minecraftforge.client.event.RenderGuiOverlayEvent;
import net.minecraftforge.client.gui.overlay.VanillaGuiOverlay;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "marshals_charge", bus = Mod.EventBusSubscriber.Bus.FORGE, value = Dist.CLIENT)
public final class CharacterHudOverlay {
    /**
     * Unscaled size of the character group (portrait plus four bars) that placement fits and
     * anchors; the Bar coordinates below are in this design space.
     */
    private static final int DESIGN_WIDTH = 555;
    private static final int DESIGN_HEIGHT = 118;
    /**
     * barGroupScale multiplies these two, giving a base factor of 0.34 before responsive and
     * configured scaling.
     */
    private static final float AUTHORED_SCALE = 0.4F;
    private static final float BAR_GROUP_REVIEW_SCALE = 0.85F;
    private static final int EXPERIENCE_BAR_X = 105;
    private static final int EXPERIENCE_BAR_Y = -48;
    private static final int EXPERIENCE_SHADOW_X = EXPERIENCE_BAR_X - 1;
    private static final int EXPERIENCE_SHADOW_Y = -42;
    private static final int EXPERIENCE_LABEL_CENTER_X = 151;
    private static final int EXPERIENCE_LABEL_Y = -70;
    private static final int EXPERIENCE_LEVEL_CENTER_X = 81;
    private static final int EXPERIENCE_LEVEL_Y = -36;
    private static final int EXPERIENCE_COLOR = 0xFFE6B31B;
    private static final int HUD_LABEL_COLOR = 0xFFFFFFFF;
    private static final int STAMINA_LABEL_CENTER_X = -146;
    private static final int STAMINA_LABEL_Y = -73;
    /**
     * Design box shared by the experience and stamina groups. Each is anchored on its own,
     * experience from its box's bottom-left corner and stamina from its bottom-right.
     */
    private static final int LOWER_BAR_DESIGN_WIDTH = 504;
    private static final int LOWER_BAR_DESIGN_HEIGHT = 73;
    /**
     * Fixed maximum for the health bar regardless of the player's real maximum; see
     * healthReferenceMaximum.
     */
    private static final double NORMAL_HEALTH_MAXIMUM = 20.0D;

    private static final ResourceLocation MARSHAL = id("marshal");
    private static final ResourceLocation ROGUE = id("rogue");
    private static final ResourceLocation DRUID = id("druid");
    private static final ResourceLocation MORALE = id("morale");
    private static final ResourceLocation RESOLVE = id("resolve");
    private static final ResourceLocation GROWTH = id("growth");
    /**
     * Class id to HUD profile. A selected class missing from this map gets no character HUD and no
     * experience or stamina bar, and the vanilla overlays stay visible. Only ROGUE uses the gold
     * resource fill.
     */
    private static final Map<ResourceLocation, HudProfile> PROFILES = Map.of(
            MARSHAL, new HudProfile(MORALE, 100.0D, false),
            ROGUE, new HudProfile(RESOLVE, 100.0D, true),
            DRUID, new HudProfile(GROWTH, 100.0D, false)
    );

    private static final ResourceLocation PORTRAIT = texture("char_portrait.png");
    private static final ResourceLocation EXPERIENCE = texture("char_experience.png");
    private static final ResourceLocation EXPERIENCE_SHADOW = texture("char_experience_shadow.png");
    private static final ResourceLocation EPIC_FIGHT_STAMINA = texture("char_stamina_bar.png");
    private static final ResourceLocation PARCOOL_STAMINA = texture("char_stamina_bar2.png");
    private static final ResourceLocation STAMINA_SHADOW = texture("char_stamina_bar_shadow.png");
    /**
     * Id of Epic Fight's own stamina overlay, matched in onVanillaOverlay to cancel it when this
     * HUD draws stamina itself.
     */
    private static final ResourceLocation EPIC_FIGHT_STAMINA_OVERLAY =
            ResourceLocation.fromNamespaceAndPath("epicfight", "stamina_bar");
    private static final ResourceLocation OVERFLOW_PIP = texture("char_overflow.png");
    private static final int EXPERIENCE_WIDTH = 397;
    private static final int EXPERIENCE_HEIGHT = 44;
    private static final int EXPERIENCE_ACTIVE_TOP = 27;
    private static final int EXPERIENCE_ACTIVE_BOTTOM = 43;
    private static final int EXPERIENCE_LEADING_SLANT = 16;
    private static final int EXPERIENCE_SHADOW_WIDTH = 400;
    private static final int EXPERIENCE_SHADOW_HEIGHT = 42;
    private static final int STAMINA_WIDTH = 397;
    private static final int STAMINA_HEIGHT = 44;
    private static final int STAMINA_SHADOW_WIDTH = 400;
    private static final int STAMINA_SHADOW_HEIGHT = 42;
    /**
     * Stamina coordinates are negative because renderStamina puts its origin at the placement's
     * bottom-right corner, so the bar extends leftward and upward from there.
     */
    private static final int STAMINA_BAR_X = -502;
    private static final int STAMINA_SHADOW_X = STAMINA_BAR_X - 2;
    private static final int OVERFLOW_PIP_WIDTH = 55;
    private static final int OVERFLOW_PIP_HEIGHT = 19;
    private static final int LARGE_BAR_HEIGHT = 22;

    /**
     * Arguments follow the Bar record order: fill texture, shadow texture, bar x and y, shadow x
     * and y, bar width and height, shadow width and height, leading slant. Health and hunger are
     * the large 377x22 bars; resource and armor are 189x11.
     */
    private static final Bar HEALTH = new Bar(texture("char_health.png"),
            texture("char_health_shadow.png"), 178, 0, 172, 7, 377, 22, 376, 19, 18);
    private static final Bar HUNGER = new Bar(texture("char_hunger.png"),
            texture("char_hunger_shadow.png"), 143, 36, 137, 43, 377, 22, 376, 19, 18);
    private static final Bar RESOURCE = new Bar(texture("char_resource.png"),
            texture("char_resource_shadow.png"), 122, 73, 116, 78, 189, 11, 189, 10, 8);
    private static final Bar ARMOR = new Bar(texture("char_armor.png"),
            texture("char_armor_shadow.png"), 101, 100, 95, 105, 189, 11, 189, 10, 8);

    /**
     * Vanilla overlays hidden while the character HUD is visible and active; vanilla overlays not
     * in this set keep drawing.
     */
    private static final Set<ResourceLocation> REPLACED_VANILLA_OVERLAYS = Set.of(
            VanillaGuiOverlay.PLAYER_HEALTH.id(),
            VanillaGuiOverlay.FOOD_LEVEL.id(),
            VanillaGuiOverlay.ARMOR_LEVEL.id()
    );

    /**
     * One trail per bar. Each is updated once per drawn frame with the current value, its maximum
     * and the game tick, so these hold per-bar history between frames.
     */
    private static final CharacterHudTrailingValue HEALTH_TRAIL = new CharacterHudTrailingValue();
    private static final CharacterHudTrailingValue HUNGER_TRAIL = new CharacterHudTrailingValue();
    private static final CharacterHudTrailingValue RESOURCE_TRAIL = new CharacterHudTrailingValue();
    private static final CharacterHudTrailingValue ARMOR_TRAIL = new CharacterHudTrailingValue();

    /**
     * True after a frame that drew the character HUD; lets onRenderGui reset the trails once when
     * the HUD disappears instead of every frame.
     */
    private static boolean wasActive;

    private CharacterHudOverlay() {
    }

    /**
     * Runs before each GUI overlay. Vanilla health, food and armor are cancelled only when the
     * character group is visible and a class with a profile is selected, so players without one
     * still see them. The Epic Fight stamina overlay is cancelled only when
     * ownsStaminaPresentation confirms this class will draw stamina instead.
     */
    @SubscribeEvent
    public static void onVanillaOverlay(RenderGuiOverlayEvent.Pre event) {
        ResourceLocation overlayId = event.getOverlay().id();
        if (ClientHudConfig.group(HudGroup.CHARACTER).visible()
                && replacesVanillaOverlay(overlayId) && activeContext().isPresent()) {
            event.setCanceled(true);
        } else if (replacesEpicFightStaminaOverlay(overlayId) && ownsStaminaPresentation()) {
            event.setCanceled(true);
        }
    }

    static boolean replacesVanillaOverlay(ResourceLocation overlayId) {
        return REPLACED_VANILLA_OVERLAYS.contains(overlayId);
    }

    static boolean replacesEpicFightStaminaOverlay(ResourceLocation overlayId) {
        return EPIC_FIGHT_STAMINA_OVERLAY.equals(overlayId);
    }

    /**
     * Always returns 20 and ignores the live maximum, so a full bar always means 20 points.
     * Anything above that is left to the bar math's overflow, which is drawn as pips.
     */
    static double healthReferenceMaximum(double liveMaximumHealth) {
        return NORMAL_HEALTH_MAXIMUM;
    }

    /**
     * Example: responsive 1.0 and configured 1.5 give 0.4 * 0.85 * 1.0 * 1.5 = 0.51.
     */
    static float barGroupScale(float responsiveScale, float configuredScale) {
        return AUTHORED_SCALE * BAR_GROUP_REVIEW_SCALE * responsiveScale * configuredScale;
    }

    /**
     * Mirrors the guards of renderStamina: the stamina group must be visible, a profiled class
     * active and an Epic Fight snapshot present. The partial tick of 1.0 only serves to test
     * whether a snapshot exists.
     */
    static boolean ownsStaminaPresentation() {
        return ClientHudConfig.group(HudGroup.STAMINA).visible() && activeContext().isPresent()
                && EpicFightStaminaBridge.snapshot(1.0F).isPresent();
    }

    /**
     * Runs after the GUI is drawn. The first block clears the trails once the context is lost.
     * With an active context, the character, experience and stamina groups each render only if
     * their own config group is visible; experience and stamina do not depend on the character
     * group.
     */
    @SubscribeEvent
    public static void onRenderGui(RenderGuiEvent.Post event) {
        Optional<Context> context = activeContext();
        if (context.isEmpty() && wasActive) {
            resetTrails();
            wasActive = false;
        }

        GuiGraphics graphics = event.getGuiGraphics();
        float responsiveScale = HudResponsiveScale.current(graphics.m_280206_());
        if (context.isPresent()) {
            Context active = context.orElseThrow();
            if (ClientHudConfig.group(HudGroup.CHARACTER).visible()) {
                wasActive = true;
                renderCharacter(graphics, active, placement(graphics,
                        HudGroup.CHARACTER, DESIGN_WIDTH, DESIGN_HEIGHT, responsiveScale));
            } else if (wasActive) {
                resetTrails();
                wasActive = false;
            }
            if (ClientHudConfig.group(HudGroup.CLASS_EXPERIENCE).visible()) {
                renderExperience(graphics, active.data(), responsiveScale);
            }
            if (ClientHudConfig.group(HudGroup.STAMINA).visible()) {
                renderStamina(graphics, responsiveScale, event.getPartialTick());
            }
        }
    }

    /**
     * Works in two passes. CharacterHudBarMath fits the design size at the origin using the
     * combined bar-group scale, yielding scaled width, height and scale. HudLayoutMath then
     * positions that scaled box by the group's anchor and offsets. The result takes position and
     * size from the layout and scale from the fit.
     */
    private static CharacterHudBarMath.Placement placement(GuiGraphics graphics, HudGroup group,
            int designWidth, int designHeight, float responsiveScale) {
        ClientHudConfig.HudGroupOptions options = ClientHudConfig.group(group);
        CharacterHudBarMath.Placement fitted = CharacterHudBarMath.placement(
                graphics.m_280182_(), graphics.m_280206_(), 0, 0, designWidth,
                designHeight, barGroupScale(responsiveScale, (float) options.scale()));
        HudLayoutMath.Layout layout = HudLayoutMath.layout(graphics.m_280182_(),
                graphics.m_280206_(), fitted.width(), fitted.height(),
                options.anchor(), options.offsetX(), options.offsetY(), responsiveScale);
        return new CharacterHudBarMath.Placement(layout.x(), layout.y(),
                fitted.scale(), layout.width(), layout.height());
    }

    /**
     * Empty when there is no local player, when the client option flag checked here is set, when
     * the synced view has no selected class, or when that class has no profile. Every render and
     * cancel path depends on this result.
     */
    private static Optional<Context> activeContext() {
        Minecraft minecraft = Minecraft.m_91087_();
        if (minecraft.f_91074_ == null || minecraft.f_91066_.f_92062_) {
            return Optional.empty();
        }
        // Only classes with a known HUD profile get the character HUD.
        return ClientRpgSyncManager.renderView()
                .filter(PlayerRpgClientView::hasSelectedClass)
                .flatMap(data -> Optional.ofNullable(PROFILES.get(data.classId()))
                        .map(profile -> new Context(minecraft.f_91074_, data, profile)));
    }

    private static void renderCharacter(GuiGraphics graphics, Context context,
            CharacterHudBarMath.Placement placement) {
        LocalPlayer player = context.player();
        PlayerRpgClientView data = context.data();
        HudProfile profile = context.profile();
        // Read once per frame and passed to all four trail updates, so they share one clock.
        long gameTick = player.m_9236_().m_46467_();

        // Health adds the two player readings. Against the fixed 20-point reference, a sum of 26
        // exceeds the full bar by 6.
        double health = player.m_21223_() + player.m_6103_();
        double maximumHealth = healthReferenceMaximum(player.m_21233_());
        double hunger = player.m_36324_().m_38702_();
        // A resource missing from the synced amounts shows as an empty resource bar.
        double resource = data.resourceAmounts().getOrDefault(profile.resourceId(), 0);
        double armor = player.m_21230_();

        PoseStack pose = graphics.m_280168_();
        pose.m_85836_();
        pose.m_252880_(placement.x(), placement.y(), 0.0F);
        pose.m_85841_(placement.scale(), placement.scale(), 1.0F);
        RenderSystem.enableBlend();
        graphics.m_280163_(PORTRAIT, 0, 0, 0.0F, 0.0F, 185, 86, 185, 86);
        renderHead(graphics, player);
        renderPlayerName(graphics, player);

        // Bars are drawn after the portrait, head and name, and each trail is updated with the
        // same maximum its bar uses.
        renderBar(graphics, HEALTH, health, HEALTH_TRAIL.update(health, maximumHealth, gameTick), maximumHealth);
        renderBar(graphics, HUNGER, hunger, HUNGER_TRAIL.update(hunger, 20.0D, gameTick), 20.0D);
        // Profiles flagged as gold draw the resource bar with a gold-tinted fill.
        ResourceLocation resourceFill = profile.goldResource()
                ? CharacterHudTintedTextures.resolveGold(RESOURCE.texture()) : RESOURCE.texture();
        renderBar(graphics, RESOURCE, resource,
                RESOURCE_TRAIL.update(resource, profile.resourceMaximum(), gameTick),
                profile.resourceMaximum(), resourceFill);
        renderBar(graphics, ARMOR, armor, ARMOR_TRAIL.update(armor, 20.0D, gameTick), 20.0D);

        // Only the Rogue class shows the evasion rating, read from client-side state and drawn at
        // design point 300, 97.
        if (ROGUE.equals(data.classId())) {
            renderEvasionRating(graphics, ClientRogueEvasionRatingState.percent());
        }

        RenderSystem.disableBlend();
        pose.m_85849_();
    }

    private static void renderExperience(GuiGraphics graphics, PlayerRpgClientView data,
            float responsiveScale) {
        // Without the standard level curve, no part of the experience group is drawn, not even the
        // shadow or the level text.
        RpgLevelCurveDefinition curve = RpgDefinitionRegistry.instance()
                .findLevelCurve(RpgExperienceService.STANDARD_CURVE_ID).orElse(null);
        if (curve == null) {
            return;
        }

        CharacterHudExperienceMath.Progress progress =
                CharacterHudExperienceMath.progress(data.experience(), data.level(), curve);
        // Progress through the current level, mapped onto the 397-pixel bar width.
        int visibleWidth = CharacterHudExperienceMath.visiblePixels(progress, EXPERIENCE_WIDTH);

        PoseStack pose = graphics.m_280168_();
        pose.m_85836_();
        CharacterHudBarMath.Placement placement = placement(graphics,
                HudGroup.CLASS_EXPERIENCE, LOWER_BAR_DESIGN_WIDTH,
                LOWER_BAR_DESIGN_HEIGHT, responsiveScale);
        // Origin at the placement's bottom-left corner, so the negative Y constants put the bar,
        // shadow and text above that edge.
        pose.m_252880_(placement.x(), placement.y() + placement.height(), 0.0F);
        pose.m_85841_(placement.scale(), placement.scale(), 1.0F);
        RenderSystem.enableBlend();
        graphics.m_280163_(EXPERIENCE_SHADOW, EXPERIENCE_SHADOW_X, EXPERIENCE_SHADOW_Y,
                0.0F, 0.0F, EXPERIENCE_SHADOW_WIDTH, EXPERIENCE_SHADOW_HEIGHT,
                EXPERIENCE_SHADOW_WIDTH, EXPERIENCE_SHADOW_HEIGHT);
        // At zero progress the shadow and level text still draw. mirroredSlant is true only for
        // this bar, which switches the per-row offset to CharacterHudBarMath's mirrored function.
        if (visibleWidth > 0) {
            blitAngledRightAnchored(graphics, EXPERIENCE, EXPERIENCE_BAR_X,
                    EXPERIENCE_BAR_Y, visibleWidth, EXPERIENCE_WIDTH,
                    EXPERIENCE_HEIGHT, EXPERIENCE_ACTIVE_TOP,
                    EXPERIENCE_ACTIVE_BOTTOM, EXPERIENCE_LEADING_SLANT, true);
        }
        renderExperienceText(graphics, progress.level());
        RenderSystem.disableBlend();
        pose.m_85849_();
    }

    /**
     * Repeats activeContext's player and option checks because it reads the player directly. With
     * no Epic Fight snapshot nothing is drawn, matching ownsStaminaPresentation, so the Epic Fight
     * overlay is never cancelled without a replacement. ParCool stamina is optional.
     */
    private static void renderStamina(GuiGraphics graphics, float responsiveScale, float partialTick) {
        Minecraft minecraft = Minecraft.m_91087_();
        if (minecraft.f_91074_ == null || minecraft.f_91066_.f_92062_) {
            return;
        }
        EpicFightStaminaBridge.Snapshot epicFight =
                EpicFightStaminaBridge.snapshot(partialTick).orElse(null);
        if (epicFight == null) {
            return;
        }
        ParCoolStaminaBridge.Snapshot parCool =
                ParCoolStaminaBridge.snapshot(minecraft.f_91074_).orElse(null);
        // Both stamina values map onto the same 397-pixel width, so the two fills share one track.
        int epicFightWidth = ParCoolStaminaHudMath.visiblePixels(
                epicFight.current(), epicFight.maximum(), STAMINA_WIDTH);
        // Without a ParCool snapshot the width is 0 and only the Epic Fight fill is drawn.
        int parCoolWidth = parCool == null ? 0 : ParCoolStaminaHudMath.visiblePixels(
                parCool.current(), parCool.maximum(), STAMINA_WIDTH);

        CharacterHudBarMath.Placement placement = placement(graphics,
                HudGroup.STAMINA, LOWER_BAR_DESIGN_WIDTH,
                LOWER_BAR_DESIGN_HEIGHT, responsiveScale);
        PoseStack pose = graphics.m_280168_();
        pose.m_85836_();
        // Origin at the placement's bottom-right corner; with its 397 width, the bar at x -502
        // spans leftward to -105.
        pose.m_252880_(placement.x() + placement.width(),
                placement.y() + placement.height(), 0.0F);
        pose.m_85841_(placement.scale(), placement.scale(), 1.0F);
        RenderSystem.enableBlend();
        // Reuses the experience bar's Y constants and slant rows, so the two lower bars line up
        // vertically.
        graphics.m_280163_(STAMINA_SHADOW, STAMINA_SHADOW_X, EXPERIENCE_SHADOW_Y,
                0.0F, 0.0F, STAMINA_SHADOW_WIDTH, STAMINA_SHADOW_HEIGHT,
                STAMINA_SHADOW_WIDTH, STAMINA_SHADOW_HEIGHT);
        if (epicFightWidth > 0) {
            blitAngledLeftAnchored(graphics, EPIC_FIGHT_STAMINA,
                    STAMINA_BAR_X, EXPERIENCE_BAR_Y, epicFightWidth,
                    STAMINA_WIDTH, STAMINA_HEIGHT, EXPERIENCE_ACTIVE_TOP,
                    EXPERIENCE_ACTIVE_BOTTOM, EXPERIENCE_LEADING_SLANT);
        }
        // The ParCool fill is drawn after Epic Fight's, so where both cover a column the ParCool
        // texture lies on top.
        if (parCoolWidth > 0) {
            blitAngledLeftAnchored(graphics, PARCOOL_STAMINA, STAMINA_BAR_X,
                    EXPERIENCE_BAR_Y, parCoolWidth, STAMINA_WIDTH, STAMINA_HEIGHT,
                    EXPERIENCE_ACTIVE_TOP, EXPERIENCE_ACTIVE_BOTTOM,
                    EXPERIENCE_LEADING_SLANT);
        }
        renderStaminaText(graphics);
        RenderSystem.disableBlend();
        pose.m_85849_();
    }

    /**
     * The label and the level number go in separate pose pushes with different scales (2.2 and
     * 4.2), each at its own design point; the number uses the experience gold color.
     */
    private static void renderExperienceText(GuiGraphics graphics, int level) {
        Font font = Minecraft.m_91087_().f_91062_;
        PoseStack pose = graphics.m_280168_();

        pose.m_85836_();
        pose.m_252880_(EXPERIENCE_LABEL_CENTER_X, EXPERIENCE_LABEL_Y, 1.0F);
        pose.m_85841_(2.2F, 2.2F, 1.0F);
        Component label = Component.m_237115_("hud.marshals_charge.level").m_130940_(ChatFormatting.ITALIC);
        graphics.m_280653_(font, label, 0, 0, HUD_LABEL_COLOR);
        pose.m_85849_();

        pose.m_85836_();
        pose.m_252880_(EXPERIENCE_LEVEL_CENTER_X, EXPERIENCE_LEVEL_Y, 1.0F);
        pose.m_85841_(4.2F, 4.2F, 1.0F);
        Component levelNumber = Component.m_237113_(Integer.toString(level))
                .m_130944_(ChatFormatting.BOLD, ChatFormatting.ITALIC);
        graphics.m_280653_(font, levelNumber, 0, 0, EXPERIENCE_COLOR);
        pose.m_85849_();
    }

    private static void renderStaminaText(GuiGraphics graphics) {
        PoseStack pose = graphics.m_280168_();
        pose.m_85836_();
        pose.m_252880_(STAMINA_LABEL_CENTER_X, STAMINA_LABEL_Y, 1.0F);
        pose.m_85841_(2.0F, 2.0F, 1.0F);
        Component label = Component.m_237115_("hud.marshals_charge.stamina").m_130940_(ChatFormatting.ITALIC);
        graphics.m_280653_(Minecraft.m_91087_().f_91062_, label, 0, 0,
                HUD_LABEL_COLOR);
        pose.m_85849_();
    }

    /**
     * Samples the 8x8 face at 8,8 and then the hat layer at 40,8 of the standard 64x64 skin
     * layout, both stretched to 44x44 at the same spot so the hat layer is drawn over the face.
     */
    private static void renderHead(GuiGraphics graphics, LocalPlayer player) {
        ResourceLocation skin = player.m_108560_();
        graphics.m_280411_(skin, 68, 23, 44, 44, 8.0F, 8.0F, 8, 8, 64, 64);
        graphics.m_280411_(skin, 68, 23, 44, 44, 40.0F, 8.0F, 8, 8, 64, 64);
    }

    private static void renderPlayerName(GuiGraphics graphics, LocalPlayer player) {
        PoseStack pose = graphics.m_280168_();
        pose.m_85836_();
        pose.m_252880_(138.0F, -18.0F, 0.0F);
        pose.m_85841_(2.2F, 2.2F, 1.0F);
        Component name = Component.m_237113_(player.m_6302_()).m_130940_(ChatFormatting.ITALIC);
        graphics.m_280653_(Minecraft.m_91087_().f_91062_, name, 0, 0, 0xFFFFFF);
        pose.m_85849_();
    }

    private static void renderEvasionRating(GuiGraphics graphics, int percent) {
        PoseStack pose = graphics.m_280168_();
        pose.m_85836_();
        pose.m_252880_(300.0F, 97.0F, 1.0F);
        pose.m_85841_(1.2F, 1.2F, 1.0F);
        graphics.m_280614_(Minecraft.m_91087_().f_91062_,
                Component.m_237110_("hud.marshals_charge.evasion", percent), 0, 0, EXPERIENCE_COLOR, true);
        pose.m_85849_();
    }

    /**
     * Overload that uses the bar's own fill texture.
     */
    private static void renderBar(GuiGraphics graphics, Bar bar,
            double current, double trailing, double maximum) {
        renderBar(graphics, bar, current, trailing, maximum, bar.texture());
    }

    /**
     * Draws in the order shadow, damage trail, current fill, overflow pips. Both fills are
     * right-anchored, so the current fill covers the right end of the trail and only the trail's
     * extra width shows beside it.
     */
    private static void renderBar(GuiGraphics graphics, Bar bar,
            double current, double trailing, double maximum, ResourceLocation fillTexture) {
        // The shadow goes through CharacterHudTintedTextures.shadow, and the trail uses its damage
        // variant of the fill texture.
        graphics.m_280163_(CharacterHudTintedTextures.shadow(bar.shadowTexture()), bar.shadowX(), bar.shadowY(),
                0.0F, 0.0F, bar.shadowWidth(), bar.shadowHeight(), bar.shadowWidth(), bar.shadowHeight());
        CharacterHudBarMath.BarPixels pixels = CharacterHudBarMath.pixels(
                current, trailing, maximum, bar.width());
        // Drawn only when damageTrail is positive, but at the full trailing width; its active rows
        // span the whole bar height, from 0 to height - 1.
        if (pixels.damageTrail() > 0) {
            blitAngledRightAnchored(graphics, CharacterHudTintedTextures.damage(bar.texture()), bar.x(),
                    bar.y(), pixels.trailing(), bar.width(), bar.height(),
                    0, bar.height() - 1, bar.leadingSlant(), false);
        }
        if (pixels.current() > 0) {
            blitAngledRightAnchored(graphics, fillTexture, bar.x(), bar.y(),
                    pixels.current(), bar.width(), bar.height(), 0,
                    bar.height() - 1, bar.leadingSlant(), false);
        }
        if (pixels.overflow() > 0) {
            renderOverflow(graphics, bar, pixels.overflow());
        }
    }

    /**
     * Pips are sized relative to the 22-pixel large bar. Health (height 22, width 377): scale 1.0,
     * pips 55x19, advance round(37.7) = 38, y offset (22 - 19) / 2 = 1. Resource (11, 189): scale
     * 0.5, pips round(27.5) = 28 by round(9.5) = 10, advance 19, y offset 0. At most 10 pips are
     * drawn, however large the overflow.
     */
    private static void renderOverflow(GuiGraphics graphics, Bar bar, int overflowPixels) {
        float scale = bar.height() / (float) LARGE_BAR_HEIGHT;
        int pipWidth = Math.max(1, Math.round(OVERFLOW_PIP_WIDTH * scale));
        int pipHeight = Math.max(1, Math.round(OVERFLOW_PIP_HEIGHT * scale));
        // Advance is one tenth of the bar width, so ten pips step across the whole bar; the
        // Math.max guards keep sizes and step at least 1 for tiny bars.
        int pipAdvance = Math.max(1, Math.round(bar.width() / 10.0F));
        int pipCount = Math.min(10, CharacterHudBarMath.overflowPipCount(overflowPixels, pipAdvance));
        int y = bar.y() + Math.max(0, (bar.height() - pipHeight) / 2);
        for (int pip = 0; pip < pipCount; pip++) {
            int x = bar.x() + pip * pipAdvance;
            graphics.m_280411_(OVERFLOW_PIP, x, y, pipWidth, pipHeight,
                    0.0F, 0.0F, OVERFLOW_PIP_WIDTH, OVERFLOW_PIP_HEIGHT,
                    OVERFLOW_PIP_WIDTH, OVERFLOW_PIP_HEIGHT);
        }
    }

    /**
     * Draws the rightmost visibleWidth columns of the texture at their full-bar positions, so the
     * fill shrinks toward the right end. A full or larger width takes one whole-texture draw, and
     * a zero or negative width draws nothing. Otherwise each row is drawn as a one-pixel strip
     * starting at sourceX plus a per-row offset from CharacterHudBarMath, which slants the leading
     * edge.
     */
    private static void blitAngledRightAnchored(GuiGraphics graphics, ResourceLocation texture,
            int fullBarX, int y, int visibleWidth, int textureWidth, int textureHeight,
            int activeTop, int activeBottom, int leadingSlant, boolean mirroredSlant) {
        int clampedWidth = Math.min(textureWidth, Math.max(0, visibleWidth));
        if (clampedWidth <= 0) {
            return;
        }
        if (clampedWidth == textureWidth) {
            graphics.m_280163_(texture, fullBarX, y, 0.0F, 0.0F,
                    textureWidth, textureHeight, textureWidth, textureHeight);
            return;
        }
        // Example: health with 100 of 377 visible gives sourceX 277, so each row starts near
        // column 277 plus its offset and runs to column 377.
        int sourceX = textureWidth - clampedWidth;
        for (int row = 0; row < textureHeight; row++) {
            int offset = mirroredSlant
                    ? CharacterHudBarMath.cappedMirroredAngledLeadingOffset(
                    row, activeTop, activeBottom, leadingSlant)
                    : CharacterHudBarMath.angledLeadingInset(
                    row, activeTop, activeBottom, leadingSlant);
            // Clamped so a negative offset cannot start before column 0. When the offset pushes
            // the start to or past the right edge, the row is skipped.
            int rowSourceX = Math.max(0, sourceX + offset);
            int rowWidth = textureWidth - rowSourceX;
            if (rowWidth <= 0) {
                continue;
            }
            graphics.m_280163_(texture, fullBarX + rowSourceX, y + row,
                    rowSourceX, row, rowWidth, 1, textureWidth, textureHeight);
        }
    }

    /**
     * Counterpart for bars that fill from the left. Each row starts at column 0, and its width
     * comes from ParCoolStaminaHudMath.angledRowWidth, capped at the texture width, which slants
     * the trailing end row by row. Full and non-positive widths are handled as in the
     * right-anchored version.
     */
    private static void blitAngledLeftAnchored(GuiGraphics graphics, ResourceLocation texture,
            int fullBarX, int y, int visibleWidth, int textureWidth, int textureHeight,
            int activeTop, int activeBottom, int leadingSlant) {
        int clampedWidth = Math.min(textureWidth, Math.max(0, visibleWidth));
        if (clampedWidth <= 0) {
            return;
        }
        if (clampedWidth == textureWidth) {
            graphics.m_280163_(texture, fullBarX, y, 0.0F, 0.0F,
                    textureWidth, textureHeight, textureWidth, textureHeight);
            return;
        }
        for (int row = 0; row < textureHeight; row++) {
            int rowWidth = Math.min(textureWidth, ParCoolStaminaHudMath.angledRowWidth(
                    clampedWidth, row, activeTop, activeBottom, leadingSlant));
            if (rowWidth <= 0) {
                continue;
            }
            graphics.m_280163_(texture, fullBarX, y + row, 0.0F, row,
                    rowWidth, 1, textureWidth, textureHeight);
        }
    }

    /**
     * Resets all four trails together; onRenderGui calls this whenever the character HUD stops
     * being drawn.
     */
    private static void resetTrails() {
        HEALTH_TRAIL.reset();
        HUNGER_TRAIL.reset();
        RESOURCE_TRAIL.reset();
        ARMOR_TRAIL.reset();
    }

    /**
     * requireNonNull turns a null location into an exception during class initialisation rather
     * than at draw time.
     */
    private static ResourceLocation id(String path) {
        return Objects.requireNonNull(ResourceLocation.m_214293_("marshals_charge", path));
    }

    /**
     * Every HUD texture lives under textures/gui/hud in the mod's namespace.
     */
    private static ResourceLocation texture(String fileName) {
        return id("textures/gui/hud/" + fileName);
    }

    /**
     * resourceId keys into the synced resource amounts; resourceMaximum is both the resource bar's
     * full value and its trail maximum; goldResource selects the gold-tinted fill.
     */
    private record HudProfile(ResourceLocation resourceId, double resourceMaximum, boolean goldResource) {
    }

    /**
     * Built by activeContext for a single frame; renderExperience uses only its data.
     */
    private record Context(LocalPlayer player, PlayerRpgClientView data, HudProfile profile) {
    }

    /**
     * Positions and sizes are in the character group's design space. width and height also serve
     * as the fill texture's size for the slanted blits, and leadingSlant feeds the per-row offset.
     */
    private record Bar(ResourceLocation texture, ResourceLocation shadowTexture,
            int x, int y, int shadowX, int shadowY, int width, int height,
            int shadowWidth, int shadowHeight, int leadingSlant) {
    }

}
