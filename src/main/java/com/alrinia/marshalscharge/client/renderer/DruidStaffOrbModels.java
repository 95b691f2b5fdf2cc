/*
 * Once client models are baked, replaces each Druid Staff's inventory model with a wrapper that
 * adds two emissive quads over the 12-by-12 orb area of the staff's own texture.
 * onModifyBakingResult first checks that the model exists and that its particle sprite is the
 * staff's item texture. createOrbQuads then bakes a front face and a back face from that sprite,
 * and OrbBakedModel serves them along with the original's unculled quads. A failure is logged for
 * that staff and leaves its model unchanged.
 */
package com.alrinia.marshalscharge.client.renderer;

import com.alrinia.marshalscharge.MarshalsCharge;
import com.mojang.blaze3d.vertex.PoseStack;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.block.model.BakedQuad;
import net.minecraft.client.renderer.block.model.BlockElement;
import net.minecraft.client.renderer.block.model.BlockElementFace;
import net.minecraft.client.renderer.block.model.BlockFaceUV;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.client.resources.model.BlockModelRotation;
import net.minecraft.client.resources.model.ModelResourceLocation;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ModelEvent;
import net.minecraftforge.client.model.BakedModelWrapper;
import net.minecraftforge.client.model.QuadTransformers;
import net.minecraftforge.client.model.data.ModelData;
import net.minecraftforge.client.model.geometry.UnbakedGeometryHelper;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.joml.Vector3f;

/**
 * Wraps the Druid Staff item models with full-bright quads covering the orb region of each staff's texture.
 */
@Mod.EventBusSubscriber(modid = "marshals_charge", bus = Mod.EventBusSubscriber.Bus.MOD,
        value = Dist.CLIENT)
public final class DruidStaffOrbModels {
    /**
     * Pixel positions below are read against a 128-pixel texture; pixelToModel scales them to the
     * 0 to 16 model and UV range at 8 pixels per unit.
     */
    static final int SOURCE_TEXTURE_SIZE = 128;

    /**
     * The orb covers pixels 100 to 111 across and 19 to 30 down.
     */
    static final int ORB_MIN_X = 100;
    static final int ORB_MAX_X_EXCLUSIVE = 100 + 12;
    static final int ORB_MIN_Y = 19;
    static final int ORB_MAX_Y_EXCLUSIVE = 19 + 12;

    /**
     * U runs from 12.5 to 14 and V from 2.375 to 3.875. The U range is also the element's x range,
     * since texture x and model x line up.
     */
    static final float ORB_U_MIN = pixelToModel(ORB_MIN_X);
    static final float ORB_U_MAX = pixelToModel(ORB_MAX_X_EXCLUSIVE);
    static final float ORB_V_MIN = pixelToModel(ORB_MIN_Y);
    static final float ORB_V_MAX = pixelToModel(ORB_MAX_Y_EXCLUSIVE);

    /**
     * Texture v grows downward while model y grows upward, so the range is mirrored: 16 - 3.875 =
     * 12.125 up to 16 - 2.375 = 13.625.
     */
    static final float ORB_MODEL_Y_MIN = 16.0F - ORB_V_MAX;
    static final float ORB_MODEL_Y_MAX = 16.0F - ORB_V_MIN;

    /**
     * These are 0.001 beyond 7.5 and 8.5, so the core faces sit just in front of anything on those
     * planes instead of sharing them.
     */
    private static final float CORE_BACK_DEPTH = 7.499F;
    private static final float CORE_FRONT_DEPTH = 8.501F;

    private static final List<String> STAFF_MODELS = List.of(
            "druid_sapling_staff",
            "druid_iron_staff",
            "druid_diamond_staff",
            "druid_netherite_staff"
    );

    private DruidStaffOrbModels() {}

    @SubscribeEvent
    public static void onModifyBakingResult(ModelEvent.ModifyBakingResult event) {
        int wrapped = 0;
        for (String path : STAFF_MODELS) {
            ModelResourceLocation modelId = new ModelResourceLocation(id(path), "inventory");
            BakedModel original = event.getModels().get(modelId);
            if (original == null) {
                MarshalsCharge.LOGGER.error(
                        "Could not attach Druid Staff orb core: missing model {}", modelId);
                continue;
            }

            TextureAtlasSprite sprite = original.getParticleIcon(ModelData.EMPTY);
            ResourceLocation expectedTexture = id("item/" + path);
            // The quads address pixels inside this sprite, so a model whose particle sprite is
            // some other texture would light the wrong pixels; such models are skipped.
            if (!expectedTexture.equals(sprite.m_245424_().m_246162_())) {
                MarshalsCharge.LOGGER.error(
                        "Could not attach Druid Staff orb core: {} resolved particle texture {} instead of {}",
                        modelId, sprite.m_245424_().m_246162_(), expectedTexture);
                continue;
            }

            // Replacing the map entry is what makes the wrapper the model used for that item.
            event.getModels().put(modelId, new OrbBakedModel(original, createOrbQuads(sprite, modelId)));
            wrapped++;
        }

        MarshalsCharge.LOGGER.info("Attached exact five-pixel emissive cores to {} Druid Staff model(s)", wrapped);
    }

    static float pixelToModel(int pixel) {
        // The multiplication happens before the division and in float; for example, pixel 100
        // gives 1600 / 128 = 12.5.
        return 16.0F * pixel / SOURCE_TEXTURE_SIZE;
    }

    private static List<BakedQuad> createOrbQuads(TextureAtlasSprite sprite, ResourceLocation modelId) {
        // The face map is empty because each face is baked directly below, and the final false
        // turns off shading for the element.
        BlockElement element = new BlockElement(
                new Vector3f(ORB_U_MIN, ORB_MODEL_Y_MIN, CORE_BACK_DEPTH),
                new Vector3f(ORB_U_MAX, ORB_MODEL_Y_MAX, CORE_FRONT_DEPTH),
                Map.of(),
                null,
                false
        );

        // SOUTH faces +z, the front at 8.501; NORTH faces -z, the back at 7.499. Only the back
        // face is mirrored.
        return List.of(
                bakeOrbFace(element, sprite, modelId, Direction.SOUTH, false),
                bakeOrbFace(element, sprite, modelId, Direction.NORTH, true)
        );
    }

    private static BakedQuad bakeOrbFace(BlockElement element, TextureAtlasSprite sprite,
                                         ResourceLocation modelId, Direction direction,
                                         boolean mirrorHorizontally) {
        // Swapping u on the back face puts each back texel behind the same front texel when seen
        // from behind.
        float u0 = mirrorHorizontally ? ORB_U_MAX : ORB_U_MIN;
        float u1 = mirrorHorizontally ? ORB_U_MIN : ORB_U_MAX;
        // No cull face, tint index -1 and the layer0 texture reference, with no UV rotation.
        BlockElementFace face = new BlockElementFace(
                null,
                -1,
                "#layer0",
                new BlockFaceUV(new float[] { u0, ORB_V_MIN, u1, ORB_V_MAX }, 0)
        );
        BakedQuad quad = UnbakedGeometryHelper.bakeElementFace(
                element, face, sprite, direction, BlockModelRotation.X0_Y0, modelId);
        // Maximum emissivity makes the quad draw at full brightness whatever the light around it.
        return QuadTransformers.settingMaxEmissivity().process(quad);
    }

    private static ResourceLocation id(String path) {
        return Objects.requireNonNull(ResourceLocation.m_214293_("marshals_charge", path));
    }

    private static final class OrbBakedModel extends BakedModelWrapper<BakedModel> {
        /**
         * Baked once per model when it is wrapped, then shared by every query.
         */
        private final List<BakedQuad> orbQuads;

        private OrbBakedModel(BakedModel originalModel, List<BakedQuad> orbQuads) {
            super(originalModel);
            this.orbQuads = orbQuads;
        }

        @Override
        public List<BakedQuad> m_213637_(@Nullable BlockState state, @Nullable Direction side,
                                         RandomSource random) {
            // Both quad queries append the orb quads, so callers using either overload see them.
            return appendOrbQuads(originalModel.m_213637_(state, side, random), side);
        }

        @NotNull
        @Override
        public List<BakedQuad> getQuads(@Nullable BlockState state, @Nullable Direction side,
                                        @NotNull RandomSource random, @NotNull ModelData modelData,
                                        @Nullable RenderType renderType) {
            return appendOrbQuads(originalModel.getQuads(state, side, random, modelData, renderType), side);
        }

        @Override
        public BakedModel applyTransform(ItemDisplayContext displayContext, PoseStack poseStack,
                                         boolean leftHand) {
            // Returning this, rather than what the wrapped model returns, keeps the wrapper and
            // its orb quads as the model that is rendered after the transform.
            originalModel.applyTransform(displayContext, poseStack, leftHand);
            return this;
        }

        private List<BakedQuad> appendOrbQuads(List<BakedQuad> baseQuads, @Nullable Direction side) {
            // Orb quads are added only to the null-side query; adding them to each direction query
            // too would repeat them.
            if (side != null) return baseQuads;

            List<BakedQuad> combined = new ArrayList<>(baseQuads.size() + orbQuads.size());
            combined.addAll(baseQuads);
            combined.addAll(orbQuads);
            // The result is unmodifiable, so callers cannot alter the combined list.
            return List.copyOf(combined);
        }
    }
}
