// Stand-in for Minecraft's ItemRenderer: an item is drawn with its baked model; the model's quads are not rebuilt, so a render call draws nothing of its own.
package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.List;
import java.util.Objects;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.block.model.BakedQuad;
import net.minecraft.client.renderer.texture.SpriteContents;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.client.ForgeHooksClient;
import net.minecraftforge.registries.ForgeRegistries;

public class ItemRenderer {

    public ItemRenderer() {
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
     * render: the model's display transform for the context is applied in a pose of its own; its
     * quads would follow, and mixins add their drawing at the end.
     */
    public void m_115143_(ItemStack stack, ItemDisplayContext displayContext, boolean leftHand, PoseStack poseStack,
            MultiBufferSource bufferSource, int packedLight, int packedOverlay, BakedModel model) {
        if (!stack.m_41619_()) {
            poseStack.m_85836_();
            ForgeHooksClient.handleCameraTransforms(poseStack, model, displayContext, leftHand);
            poseStack.m_85849_();
        }
    }

    /** getModel: the item's generated model, whose sprite is its item texture (item/NAME). */
    public BakedModel m_174264_(ItemStack stack, Level level, LivingEntity entity, int seed) {
        ResourceLocation item = Objects.requireNonNull(ForgeRegistries.ITEMS.getKey(stack.m_41720_()), "item");
        ResourceLocation texture = new ResourceLocation(item.m_135827_(), "item/" + item.m_135815_());
        return new ItemModel(new TextureAtlasSprite(new SpriteContents(texture), 0.0F, 1.0F, 0.0F, 1.0F));
    }

    /** An item model as the game bakes it from its texture; the quads are not rebuilt here. */
    private record ItemModel(TextureAtlasSprite sprite) implements BakedModel {
        @Override
        public List<BakedQuad> m_213637_(BlockState state, Direction side, RandomSource random) {
            return List.of();
        }

        @Override
        public TextureAtlasSprite m_6160_() {
            return sprite;
        }
    }
}
