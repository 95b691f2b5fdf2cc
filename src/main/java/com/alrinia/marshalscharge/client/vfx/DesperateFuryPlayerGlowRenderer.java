/*
 * Draws a pulsing crimson glow over players while ClientDesperateFuryVisualState reports an
 * intensity above 0.01 for them. After each normal player render, renderCrimsonGlow draws the
 * player a second time, slightly enlarged, through CrimsonEmissiveMultiBufferSource, which routes
 * every recognised textured render type to a full-bright crimson consumer and discards all others.
 * Separately, ensureEpicFightArmorGlowLayer attaches EpicFightArmorGlowLayer to Epic Fight's
 * renderer, which redraws the cached armor meshes of RecruitArmorItem or
 * MarshalCommissionArmorItem pieces at a larger scale and a boosted alpha. The shared RERENDERING
 * flag stops the armor layer and any nested Post event from acting during the glow re-render, and
 * two id sets limit the diagnostic log lines to one per player each time the effect starts.
 */
package com.alrinia.marshalscharge.client.vfx;

import com.alrinia.marshalscharge.MarshalsCharge;
import com.alrinia.marshalscharge.content.item.MarshalCommissionArmorItem;
import com.alrinia.marshalscharge.content.item.RecruitArmorItem;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.blaze3d.vertex.VertexFormat;

import java.util.HashSet;
import java.util.Set;
import java.util.StringJoiner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderPlayerEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.ForgeRegistries;

import yesman.epicfight.api.client.model.Mesh;
import yesman.epicfight.api.client.model.SkinnedMesh;
import yesman.epicfight.api.utils.math.OpenMatrix4f;
import yesman.epicfight.client.ClientEngine;
import yesman.epicfight.client.renderer.EpicFightRenderTypes;
import yesman.epicfight.client.renderer.patched.entity.PatchedLivingEntityRenderer;
import yesman.epicfight.client.renderer.patched.layer.UniqueLayer;
import yesman.epicfight.client.renderer.patched.layer.WearableItemLayer;
import yesman.epicfight.client.world.capabilites.entitypatch.player.AbstractClientPlayerPatch;
import yesman.epicfight.world.capabilities.EpicFightCapabilities;
import yesman.epicfight.world.capabilities.entitypatch.player.PlayerPatch;

/**
 * Renders Desperate Fury's crimson glow around players and their marshal armor.
 */
@Mod.EventBusSubscriber(modid = "marshals_charge", bus = Mod.EventBusSubscriber.Bus.FORGE, value = Dist.CLIENT)
public final class DesperateFuryPlayerGlowRenderer {
    /**
     * Fixed channel values that CrimsonVertexConsumer writes in place of every incoming vertex
     * colour, so only the alpha of the source still matters.
     */
    static final int GLOW_RED = 0xFF;
    static final int GLOW_GREEN = 0x22;
    static final int GLOW_BLUE = 0x30;
    /**
     * Range the pulse moves between for the body glow; the result is then multiplied by intensity,
     * so a weak effect can fall below MIN_GLOW_ALPHA, and MAX_GLOW_ALPHA is also the upper bound
     * of the final clamp.
     */
    static final float MIN_GLOW_ALPHA = 0.30F;
    static final float MAX_GLOW_ALPHA = 0.48F;
    /**
     * Scale factors for the re-rendered shells; the armor shell is larger than the body shell so
     * it sits outside it.
     */
    static final float PLAYER_OUTER_SCALE = 1.018F;
    static final float ARMOR_OUTER_SCALE = 1.030F;
    /**
     * Multiplier for the armor glow alpha, e.g. a body alpha of 0.40 becomes 0.60, while 0.48
     * would become exactly the 0.72 cap below.
     */
    static final float ARMOR_ALPHA_BOOST = 1.50F;
    static final float MAX_ARMOR_GLOW_ALPHA = 0.72F;
    /**
     * Multiplied by the frame time to drive the pulse; each entity id adds a further 0.37 to the
     * phase so nearby players do not pulse in step.
     */
    static final float GLOW_PULSE_RADIANS_PER_TICK = 0.12F;
    /**
     * Set only while renderCrimsonGlow re-renders a player; the layer and the Post handler both
     * return early while it is true, so the glow pass never draws glow of its own.
     */
    private static final ThreadLocal<Boolean> RERENDERING = ThreadLocal.withInitial(() -> false);
    /**
     * Entity ids that already logged a diagnostic for the current activation; an id is removed
     * when its intensity drops to 0.01 or below, so the next activation logs again.
     */
    private static final Set<Integer> POST_DIAGNOSTIC_LOGGED = new HashSet<>();
    private static final Set<Integer> LAYER_DIAGNOSTIC_LOGGED = new HashSet<>();
    /**
     * The renderer instance that last received the custom layer, compared by identity so repeated
     * calls do not stack duplicate layers on the same renderer.
     */
    private static Object armorGlowLayerRenderer;

    private DesperateFuryPlayerGlowRenderer() {
    }

    /**
     * Looks up Epic Fight's renderer for EntityType.f_20532_ and adds one EpicFightArmorGlowLayer
     * to it; a renderer that is null or not a PatchedLivingEntityRenderer is left alone and is not
     * remembered, so a later call tries again.
     */
    @SuppressWarnings({"rawtypes", "unchecked"})
    static void ensureEpicFightArmorGlowLayer() {
        Object renderer = ClientEngine.getInstance().renderEngine.getEntityRenderer(EntityType.f_20532_);
        if (renderer == null || renderer == armorGlowLayerRenderer) {
            return;
        }

        if (renderer instanceof PatchedLivingEntityRenderer patchedRenderer) {
            patchedRenderer.addCustomLayer(new EpicFightArmorGlowLayer());
            armorGlowLayerRenderer = renderer;
            MarshalsCharge.LOGGER.info(
                    "Desperate Fury armor diagnostic: attached custom glow layer to Epic Fight renderer {}",
                    renderer.getClass().getName());
        }
    }

    /**
     * LOWEST priority makes this handler run after other Post subscribers at higher priorities.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void renderCrimsonGlow(RenderPlayerEvent.Post event) {
        // The RERENDERING check stops recursion if the nested render below raises this event
        // again.
        if (!(event.getEntity() instanceof AbstractClientPlayer player) || Boolean.TRUE.equals(RERENDERING.get())) {
            return;
        }

        ClientDesperateFuryVisualState.VisualFrame frame =
                ClientDesperateFuryVisualState.frame(event.getPartialTick());
        float intensity = ClientDesperateFuryVisualState.intensity(player.m_19879_(), frame.time());
        // At or below 0.01 the effect counts as off: nothing is drawn, and both log sets forget
        // the player so a new activation logs fresh diagnostics.
        if (intensity <= 0.01F) {
            POST_DIAGNOSTIC_LOGGED.remove(player.m_19879_());
            LAYER_DIAGNOSTIC_LOGGED.remove(player.m_19879_());
            return;
        }

        // Set.add returns true only the first time per activation, so this log fires once per
        // player until the effect ends.
        if (POST_DIAGNOSTIC_LOGGED.add(player.m_19879_())) {
            PlayerPatch<?> patch = EpicFightCapabilities.getPlayerPatchAsOptional(player).orElse(null);
            MarshalsCharge.LOGGER.info(
                    "Desperate Fury armor diagnostic: post render active; player={} id={}; patch={}; overrideRender={}; attachedRenderer={}; armor=[{}]",
                    player.m_36316_().getName(),
                    player.m_19879_(),
                    patch == null ? "none" : patch.getClass().getName(),
                    patch != null && patch.overrideRender(),
                    armorGlowLayerRenderer == null ? "none" : armorGlowLayerRenderer.getClass().getName(),
                    describeArmorState(player));
        }

        float alpha = glowAlpha(intensity, frame.time(), player.m_19879_());

        // Offset by 0.9, scale by PLAYER_OUTER_SCALE, then offset back by -0.9, so the enlargement
        // is centred 0.9 up the body rather than at the feet; m_85849_ in the finally block undoes
        // this.
        PoseStack poseStack = event.getPoseStack();
        poseStack.m_85836_();
        poseStack.m_85837_(0.0D, 0.9D, 0.0D);
        poseStack.m_85841_(PLAYER_OUTER_SCALE, PLAYER_OUTER_SCALE, PLAYER_OUTER_SCALE);
        poseStack.m_85837_(0.0D, -0.9D, 0.0D);
        // Set immediately before the nested render and cleared in finally, so an exception cannot
        // leave the flag set and suppress all later glow and armor layers.
        RERENDERING.set(true);
        try {
            MultiBufferSource glowBuffers =
                    new CrimsonEmissiveMultiBufferSource(event.getMultiBufferSource(), alpha);

            // With an Epic Fight patch that overrides rendering, the armature renderer is used so
            // the glow follows the animated pose; otherwise the ordinary renderer redraws the
            // player. Both receive the packed light 15728880, which CrimsonVertexConsumer also
            // forces per vertex.
            PlayerPatch<?> patch = EpicFightCapabilities.getPlayerPatchAsOptional(player).orElse(null);

            if (patch != null && patch.overrideRender()) {
                ClientEngine.getInstance().renderEngine.renderEntityArmatureModel(
                        player,
                        patch,
                        event.getRenderer(),
                        glowBuffers,
                        poseStack,
                        15728880,
                        event.getPartialTick());
            } else {
                // Yaw is blended between f_19859_ and m_146908_ by the partial tick, so the glow
                // turns in step with the body.
                float yaw = Mth.m_14189_(event.getPartialTick(), player.f_19859_, player.m_146908_());
                event.getRenderer().m_7392_(
                        player,
                        yaw,
                        event.getPartialTick(),
                        poseStack,
                        glowBuffers,
                        15728880);
            }
        } finally {
            RERENDERING.set(false);
            poseStack.m_85849_();
        }
    }

    /**
     * Pulse is 0.5 + 0.5 times the m_14031_ result of the phase, then mapped between
     * MIN_GLOW_ALPHA and MAX_GLOW_ALPHA, multiplied by intensity and clamped to 0..MAX_GLOW_ALPHA,
     * so the alpha never exceeds 0.48.
     */
    static float glowAlpha(float intensity, double time, int entityId) {
        float pulse = 0.5F + 0.5F * Mth.m_14031_(
                (float) (time * GLOW_PULSE_RADIANS_PER_TICK + entityId * 0.37D));
        return Mth.m_14036_(Mth.m_14179_(pulse, MIN_GLOW_ALPHA, MAX_GLOW_ALPHA) * intensity, 0.0F, MAX_GLOW_ALPHA);
    }

    /**
     * Same pulse as the body glow, boosted by ARMOR_ALPHA_BOOST and clamped to
     * 0..MAX_ARMOR_GLOW_ALPHA.
     */
    static float armorGlowAlpha(float intensity, double time, int entityId) {
        return Mth.m_14036_(glowAlpha(intensity, time, entityId) * ARMOR_ALPHA_BOOST, 0.0F, MAX_ARMOR_GLOW_ALPHA);
    }

    /**
     * Null is not owned armor; otherwise the runtime class decides, so subclasses of either armor
     * type also count.
     */
    static boolean isOwnedMarshalArmor(Item item) {
        return item != null && classifyOwnedMarshalArmorType(item.getClass());
    }

    static boolean classifyOwnedMarshalArmorType(Class<?> itemType) {
        return RecruitArmorItem.class.isAssignableFrom(itemType)
                || MarshalCommissionArmorItem.class.isAssignableFrom(itemType);
    }

    /**
     * Triangulated emissive render type used to draw the glow over Epic Fight armor meshes.
     */
    static RenderType epicFightArmorGlowRenderType(ResourceLocation texture) {
        // The emissive type is wrapped as triangulated so it accepts the triangle vertices that
        // SkinnedMesh.drawPosed emits.
        return EpicFightRenderTypes.getTriangulated(RenderType.m_234338_(texture));
    }

    /**
     * Fixed TRIANGLES, the same mode CrimsonEmissiveMultiBufferSource checks before choosing a
     * triangulated glow type.
     */
    static VertexFormat.Mode epicFightArmorGlowPrimitiveMode() {
        return VertexFormat.Mode.TRIANGLES;
    }

    /**
     * Builds one "; "-separated entry per armor-type slot for the diagnostic logs; non-armor items
     * log only id and class, and armor items add ownership, declared slot, cached mesh, texture
     * and the glow render type's mode (or "none" without a texture).
     */
    private static String describeArmorState(AbstractClientPlayer player) {
        StringJoiner armor = new StringJoiner("; ");
        for (EquipmentSlot slot : EquipmentSlot.values()) {
            if (slot.m_20743_() != EquipmentSlot.Type.ARMOR) {
                continue;
            }
            ItemStack stack = player.m_6844_(slot);
            Item item = stack.m_41720_();
            ResourceLocation itemId = ForgeRegistries.ITEMS.getKey(item);
            if (item instanceof ArmorItem armorItem) {
                SkinnedMesh mesh = WearableItemLayer.getCachedModel(armorItem);
                ResourceLocation texture = ResourceLocation.m_135820_(
                        armorItem.getArmorTexture(stack, player, slot, null));
                armor.add(slot.m_20751_() + "=" + itemId
                        + " class=" + item.getClass().getName()
                        + " owned=" + isOwnedMarshalArmor(armorItem)
                        + " itemSlot=" + armorItem.m_40402_().m_20751_()
                        + " mesh=" + (mesh == null ? "missing" : mesh.getClass().getName())
                        + " texture=" + texture
                        + " mode=" + (texture == null
                        ? "none"
                        : epicFightArmorGlowRenderType(texture).m_173186_()));
            } else {
                armor.add(slot.m_20751_() + "=" + itemId
                        + " class=" + item.getClass().getName()
                        + " armor=false");
            }
        }
        return armor.toString();
    }

    /**
     * Epic Fight layer that adds the armor glow on the Epic Fight render path, where the body
     * re-render does not cover worn armor meshes.
     */
    private static final class EpicFightArmorGlowLayer
            extends UniqueLayer<
                    AbstractClientPlayer,
                    AbstractClientPlayerPatch<AbstractClientPlayer>,
                    PlayerModel<AbstractClientPlayer>> {

        @Override
        protected void renderLayer(
                AbstractClientPlayerPatch<AbstractClientPlayer> patch,
                AbstractClientPlayer player,
                PoseStack poseStack,
                MultiBufferSource bufferSource,
                int packedLight,
                OpenMatrix4f[] poses,
                float bob,
                float netHeadYaw,
                float headPitch,
                float partialTicks) {
            // Skipped during the glow re-render so armor is not drawn a second time into the
            // crimson buffers.
            if (RERENDERING.get()) {
                return;
            }

            ClientDesperateFuryVisualState.VisualFrame frame =
                    ClientDesperateFuryVisualState.frame(partialTicks);
            float intensity = ClientDesperateFuryVisualState.intensity(player.m_19879_(), frame.time());
            if (intensity <= 0.01F) {
                return;
            }

            if (LAYER_DIAGNOSTIC_LOGGED.add(player.m_19879_())) {
                MarshalsCharge.LOGGER.info(
                        "Desperate Fury armor diagnostic: Epic Fight custom layer invoked; player={} id={}; patch={}; armature={}; poseCount={}; armor=[{}]",
                        player.m_36316_().getName(),
                        player.m_19879_(),
                        patch.getClass().getName(),
                        patch.getArmature() == null ? "none" : patch.getArmature().getClass().getName(),
                        poses == null ? -1 : poses.length,
                        describeArmorState(player));
            }

            float alpha = DesperateFuryPlayerGlowRenderer.armorGlowAlpha(
                    intensity, frame.time(), player.m_19879_());

            // Overlay from the player's current state at a 0 value, passed through to drawPosed
            // unchanged.
            int overlay = LivingEntityRenderer.m_115338_(player, 0.0F);
            poseStack.m_85836_();
            poseStack.m_85837_(0.0D, 0.9D, 0.0D);
            // Same pivot pattern as the body shell, but with the larger ARMOR_OUTER_SCALE.
            poseStack.m_85841_(ARMOR_OUTER_SCALE, ARMOR_OUTER_SCALE, ARMOR_OUTER_SCALE);
            poseStack.m_85837_(0.0D, -0.9D, 0.0D);
            try {
                for (EquipmentSlot slot : EquipmentSlot.values()) {
                    if (slot.m_20743_() != EquipmentSlot.Type.ARMOR) {
                        continue;
                    }

                    ItemStack stack = player.m_6844_(slot);
                    // Only owned marshal armor is drawn, and only in the slot the item itself
                    // declares, so a piece found in another slot is skipped.
                    if (!(stack.m_41720_() instanceof ArmorItem armorItem)
                            || !DesperateFuryPlayerGlowRenderer.isOwnedMarshalArmor(armorItem)
                            || armorItem.m_40402_() != slot) {
                        continue;
                    }

                    SkinnedMesh mesh = WearableItemLayer.getCachedModel(armorItem);
                    ResourceLocation texture = ResourceLocation.m_135820_(
                            armorItem.getArmorTexture(stack, player, slot, null));
                    // Without a cached mesh or a texture there is nothing to draw, so the slot is
                    // skipped rather than failing.
                    if (mesh == null || texture == null) {
                        continue;
                    }

                    VertexConsumer glowBuffer = new CrimsonVertexConsumer(
                            bufferSource.m_6299_(DesperateFuryPlayerGlowRenderer
                                    .epicFightArmorGlowRenderType(texture)),
                            alpha);
                    // Colour factors are all 1.0 because CrimsonVertexConsumer replaces the colour
                    // anyway; the armature and poses bind the mesh to the current animation.
                    mesh.drawPosed(
                            poseStack,
                            glowBuffer,
                            Mesh.DrawingFunction.NEW_ENTITY,
                            15728880,
                            1.0F,
                            1.0F,
                            1.0F,
                            1.0F,
                            overlay,
                            patch.getArmature(),
                            poses);
                }
            } finally {
                poseStack.m_85849_();
            }
        }
    }

    /**
     * Stands in for the real buffer source during the glow pass, turning each textured request
     * into a full-bright crimson draw of the same texture.
     */
    static final class CrimsonEmissiveMultiBufferSource implements MultiBufferSource {
        /**
         * Captures a namespaced texture path written as Optional[namespace:path] inside a render
         * type's text, e.g. "Optional[marshals_charge:textures/armor/a.png]" yields
         * marshals_charge:textures/armor/a.png.
         */
        private static final Pattern TEXTURE_IN_DESCRIPTOR =
                Pattern.compile("Optional\\[([a-z0-9_.-]+:[a-z0-9_./-]+)]");

        private final MultiBufferSource delegate;
        private final float alpha;

        CrimsonEmissiveMultiBufferSource(MultiBufferSource delegate, float alpha) {
            this.delegate = delegate;
            // Clamped to 0..1 here; CrimsonVertexConsumer later turns it into a 0..255 integer.
            this.alpha = Mth.m_14036_(alpha, 0.0F, 1.0F);
        }

        @Override
        public VertexConsumer m_6299_(RenderType renderType) {
            // Any render type whose descriptor names no recognised texture gets a consumer that
            // drops every vertex, so such parts are absent from the glow.
            ResourceLocation texture = playerOrArmorTexture(renderType.toString());
            if (texture == null) {
                return DiscardingVertexConsumer.INSTANCE;
            }
            RenderType emissive = RenderType.m_234338_(texture);
            // Triangle-mode sources get a triangulated glow type so their vertices still form
            // valid primitives.
            if (renderType.m_173186_() == VertexFormat.Mode.TRIANGLES) {
                emissive = EpicFightRenderTypes.getTriangulated(emissive);
            }
            return new CrimsonVertexConsumer(delegate.m_6299_(emissive), alpha);
        }

        /**
         * Matching relies only on the render type's toString text: the descriptor must name one of
         * four entity or armor type names and contain an Optional[...] texture, otherwise null is
         * returned.
         */
        static ResourceLocation playerOrArmorTexture(String descriptor) {
            if (!descriptor.contains("entity_solid")
                    && !descriptor.contains("entity_cutout")
                    && !descriptor.contains("entity_translucent")
                    && !descriptor.contains("armor_cutout_no_cull")) {
                return null;
            }
            Matcher textureMatch = TEXTURE_IN_DESCRIPTOR.matcher(descriptor);
            return textureMatch.find()
                    ? ResourceLocation.m_135820_(textureMatch.group(1))
                    : null;
        }
    }

    /**
     * Wraps a real consumer, passing geometry, UVs and normals through unchanged while replacing
     * colour with crimson and light with full brightness.
     */
    private static final class CrimsonVertexConsumer implements VertexConsumer {
        private final VertexConsumer delegate;
        private final int alpha;

        private CrimsonVertexConsumer(VertexConsumer delegate, float alpha) {
            this.delegate = delegate;
            // Rounds and bounds the alpha, e.g. 0.48 * 255 = 122.4, which rounds to 122.
            this.alpha = Mth.m_14045_(Math.round(alpha * 255.0F), 0, 255);
        }

        @Override
        public VertexConsumer m_5483_(double x, double y, double z) {
            delegate.m_5483_(x, y, z);
            return this;
        }

        @Override
        public VertexConsumer m_6122_(int red, int green, int blue, int vertexAlpha) {
            // Takes the smaller of the glow alpha and the vertex's own alpha, so a vertex with
            // alpha 60 stays at 60 while one with 255 drops to the glow alpha, e.g. 122.
            delegate.m_6122_(
                    GLOW_RED,
                    GLOW_GREEN,
                    GLOW_BLUE,
                    Math.min(alpha, Mth.m_14045_(vertexAlpha, 0, 255)));
            return this;
        }

        @Override
        public VertexConsumer m_7421_(float u, float v) {
            delegate.m_7421_(u, v);
            return this;
        }

        @Override
        public VertexConsumer m_7122_(int u, int v) {
            delegate.m_7122_(u, v);
            return this;
        }

        @Override
        public VertexConsumer m_7120_(int u, int v) {
            // Always full-bright, ignoring the incoming light level.
            delegate.m_85969_(15728880);
            return this;
        }

        @Override
        public VertexConsumer m_5601_(float x, float y, float z) {
            delegate.m_5601_(x, y, z);
            return this;
        }

        @Override
        public void m_5752_() {
            delegate.m_5752_();
        }

        @Override
        public void m_7404_(int red, int green, int blue, int defaultAlpha) {
            // The default colour is replaced the same way, so vertices that rely on it are tinted
            // crimson with the same alpha limit.
            delegate.m_7404_(
                    GLOW_RED,
                    GLOW_GREEN,
                    GLOW_BLUE,
                    Math.min(alpha, Mth.m_14045_(defaultAlpha, 0, 255)));
        }

        @Override
        public void m_141991_() {
            delegate.m_141991_();
        }
    }

    /**
     * Single shared instance that accepts and ignores every call, returning itself from each
     * chaining method so callers can keep chaining.
     */
    private enum DiscardingVertexConsumer implements VertexConsumer {
        INSTANCE;

        @Override
        public VertexConsumer m_5483_(double x, double y, double z) {
            return this;
        }

        @Override
        public VertexConsumer m_6122_(int red, int green, int blue, int alpha) {
            return this;
        }

        @Override
        public VertexConsumer m_7421_(float u, float v) {
            return this;
        }

        @Override
        public VertexConsumer m_7122_(int u, int v) {
            return this;
        }

        @Override
        public VertexConsumer m_7120_(int u, int v) {
            return this;
        }

        @Override
        public VertexConsumer m_5601_(float x, float y, float z) {
            return this;
        }

        @Override
        public void m_5752_() {
        }

        @Override
        public void m_7404_(int red, int green, int blue, int alpha) {
        }

        @Override
        public void m_141991_() {
        }
    }
}
