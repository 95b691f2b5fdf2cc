// Stand-in for Minecraft's ItemRenderer: an item is drawn with its baked model from the model manager, the model's quads put into the buffer of the model's render type; sprites are not stitched into an atlas here, so that type draws with the sprite's own texture.
package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.Objects;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.block.model.BakedQuad;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.client.resources.model.ModelManager;
import net.minecraft.client.resources.model.ModelResourceLocation;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraftforge.client.ForgeHooksClient;
import net.minecraftforge.client.model.data.ModelData;
import net.minecraftforge.registries.ForgeRegistries;

import org.joml.Matrix3f;
import org.joml.Matrix4f;

public class ItemRenderer {
    private static final Direction[] SIDES_THEN_UNCULLED = {
        Direction.DOWN, Direction.UP, Direction.NORTH, Direction.SOUTH, Direction.WEST, Direction.EAST, null
    };

    private final ModelManager modelManager;

    public ItemRenderer(ModelManager modelManager) {
        this.modelManager = Objects.requireNonNull(modelManager, "modelManager");
    }

    /** renderStatic for an entity-held item: drawn with the item's model. */
    public void m_269491_(LivingEntity entity, ItemStack stack, ItemDisplayContext displayContext, boolean leftHand,
            PoseStack poseStack, MultiBufferSource bufferSource, Level level, int packedLight, int packedOverlay,
            int seed) {
        if (!stack.m_41619_()) {
            m_115143_(stack, displayContext, leftHand, poseStack, bufferSource, packedLight, packedOverlay,
                    m_174264_(stack, level, entity, seed));
        }
    }

    /**
     * render: in a pose of its own, the model's display transform for the context gives the model to
     * draw, which is centred on the pose and its quads, by side and then the unculled ones, go into
     * its render type's buffer; mixins add their drawing at the end.
     */
    public void m_115143_(ItemStack stack, ItemDisplayContext displayContext, boolean leftHand, PoseStack poseStack,
            MultiBufferSource bufferSource, int packedLight, int packedOverlay, BakedModel model) {
        if (!stack.m_41619_()) {
            poseStack.m_85836_();
            BakedModel drawn = ForgeHooksClient.handleCameraTransforms(poseStack, model, displayContext, leftHand);
            poseStack.m_252880_(-0.5F, -0.5F, -0.5F);
            // The game asks the model for its render types; here a single one is built from the
            // particle sprite alone.
            RenderType renderType = RenderType.m_110467_(texture(drawn.getParticleIcon(ModelData.EMPTY).m_245424_().m_246162_()));
            // One buffer only, so enchanted items get no glint as they do in the game.
            VertexConsumer consumer = bufferSource.m_6299_(renderType);
            RandomSource random = RandomSource.m_216335_(42L);
            // Always draws quads; the game hands a model with a custom renderer to that renderer
            // instead.
            for (Direction side : SIDES_THEN_UNCULLED) {
                for (BakedQuad quad : drawn.getQuads(null, side, random, ModelData.EMPTY, renderType)) {
                    putQuad(poseStack.m_85850_(), consumer, quad, packedLight, packedOverlay);
                }
            }
            poseStack.m_85849_();
        }
    }

    /** getModel: the item's baked model, kept by the model manager under "<item id>#inventory". */
    public BakedModel m_174264_(ItemStack stack, Level level, LivingEntity entity, int seed) {
        ResourceLocation item = Objects.requireNonNull(ForgeRegistries.ITEMS.getKey(stack.m_41720_()), "item");
        // Returns the base model; the game also resolves the model's item overrides with level,
        // entity and seed, which are ignored here.
        return modelManager.getModel(new ModelResourceLocation(item, "inventory"));
    }

    /** A sprite "ns:item/name" is the texture "ns:textures/item/name.png". */
    private static ResourceLocation texture(ResourceLocation sprite) {
        return new ResourceLocation(sprite.m_135827_(), "textures/" + sprite.m_135815_() + ".png");
    }

    /**
     * The quad's packed vertices (position, colour, uv, light, normal) through the pose; a vertex
     * takes the brighter of its baked light and the light it is drawn in, block and sky apart.
     */
    private static void putQuad(PoseStack.Pose pose, VertexConsumer consumer, BakedQuad quad, int packedLight,
            int packedOverlay) {
        Matrix4f matrix = pose.m_252922_();
        Matrix3f normalMatrix = pose.m_252943_();
        int[] vertices = quad.vertices();
        for (int offset = 0; offset < vertices.length; offset += BakedQuad.VERTEX_SIZE) {
            // The baked colour is used as is; the game multiplies a tinted quad's colour by the
            // item colour, and tintIndex is ignored here.
            int colour = vertices[offset + 3];
            int baked = vertices[offset + BakedQuad.LIGHT_OFFSET];
            int light = Math.max(baked & 0xFFFF, packedLight & 0xFFFF) | Math.max(baked >>> 16, packedLight >>> 16) << 16;
            int normal = vertices[offset + 7];
            consumer.m_252986_(matrix, Float.intBitsToFloat(vertices[offset]), Float.intBitsToFloat(vertices[offset + 1]),
                            Float.intBitsToFloat(vertices[offset + 2]))
                    .m_6122_(colour >> 16 & 0xFF, colour >> 8 & 0xFF, colour & 0xFF, colour >>> 24)
                    .m_7421_(Float.intBitsToFloat(vertices[offset + 4]), Float.intBitsToFloat(vertices[offset + 5]))
                    .m_86008_(packedOverlay)
                    .m_85969_(light)
                    .m_252939_(normalMatrix, (byte) normal / 127.0F, (byte) (normal >> 8) / 127.0F, (byte) (normal >> 16) / 127.0F)
                    .m_5752_();
        }
    }
}
