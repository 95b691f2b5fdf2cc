// Stand-in for Minecraft's BakedModel with Forge's additions: quads by side, the particle sprite and the display transform.
package net.minecraft.client.resources.model;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.List;

import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.block.model.BakedQuad;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.core.Direction;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.client.model.data.ModelData;

public interface BakedModel {

    /** getQuads: side null asks for the quads that are never culled. */
    List<BakedQuad> m_213637_(BlockState state, Direction side, RandomSource random);

    /** getParticleIcon. */
    TextureAtlasSprite m_6160_();

    default List<BakedQuad> getQuads(BlockState state, Direction side, RandomSource random, ModelData data,
            RenderType renderType) {
        return m_213637_(state, side, random);
    }

    default TextureAtlasSprite getParticleIcon(ModelData data) {
        return m_6160_();
    }

    /** The display transforms are not rebuilt, so the pose is left as it is. */
    default BakedModel applyTransform(ItemDisplayContext displayContext, PoseStack poseStack, boolean leftHand) {
        // Forge's default applies the model's transform for the display context to the pose stack,
        // mirrored for the left hand, before returning the model.
        return this;
    }
}
