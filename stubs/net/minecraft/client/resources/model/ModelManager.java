// Stand-in for Minecraft's ModelManager: the client's baked item models, each under "<item id>#inventory", baked once when the client loads its resources; Forge lets mods replace them through ModifyBakingResult.
package net.minecraft.client.resources.model;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.renderer.block.model.BakedQuad;
import net.minecraft.client.renderer.block.model.BlockElement;
import net.minecraft.client.renderer.block.model.BlockElementFace;
import net.minecraft.client.renderer.block.model.BlockFaceUV;
import net.minecraft.client.renderer.texture.SpriteContents;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.client.event.ModelEvent;
import net.minecraftforge.client.model.geometry.UnbakedGeometryHelper;
import net.minecraftforge.fml.ModLoader;
import net.minecraftforge.registries.ForgeRegistries;

import org.joml.Vector3f;

public class ModelManager {
    /**
     * Minecraft's missing model is a cube with the missing texture, but here it is a flat sprite
     * model like the items.
     */
    private static final BakedModel MISSING = generated(new ResourceLocation("minecraft", "missingno"));

    private Map<ResourceLocation, BakedModel> bakedModels = Map.of();

    public ModelManager() {
    }

    /**
     * Bakes every registered item's generated model, then posts Forge's ModifyBakingResult on the
     * mod bus with the map, whose puts replace models; the map is kept as it then stands.
     */
    public void bakeItemModels() {
        Map<ResourceLocation, BakedModel> baked = new HashMap<>();
        for (Item item : ForgeRegistries.ITEMS.getValues()) {
            ResourceLocation id = ForgeRegistries.ITEMS.getKey(item);
            // Every item, block items too, gets a flat sprite model here, unlike Minecraft, which
            // bakes each item's model from its JSON, so block items there are block-shaped.
            baked.put(new ModelResourceLocation(id, "inventory"),
                    generated(new ResourceLocation(id.m_135827_(), "item/" + id.m_135815_())));
        }
        ModLoader.postModEvent(new ModelEvent.ModifyBakingResult(baked));
        bakedModels = Map.copyOf(baked);
    }

    /** getModel: the baked model kept under the id, or the missing model. */
    public BakedModel getModel(ModelResourceLocation id) {
        return bakedModels.getOrDefault(id, MISSING);
    }

    /**
     * An item model generated from its texture (layer0): the sprite's front and back faces, a
     * pixel-deep slab in the middle of the block. The edge quads the game makes from the texture's
     * pixels need the art, which the stand-in does not read.
     */
    private static BakedModel generated(ResourceLocation texture) {
        // Each sprite here spans the whole 0..1 atlas, unlike Minecraft, where item sprites share
        // the block atlas and each takes only part of it.
        TextureAtlasSprite sprite = new TextureAtlasSprite(new SpriteContents(texture), 0.0F, 1.0F, 0.0F, 1.0F);
        BlockElement slab = new BlockElement(new Vector3f(0.0F, 0.0F, 7.5F), new Vector3f(16.0F, 16.0F, 8.5F), Map.of(), null, true);
        List<BakedQuad> quads = List.of(face(slab, sprite, texture, Direction.SOUTH, new float[] {0.0F, 0.0F, 16.0F, 16.0F}),
                face(slab, sprite, texture, Direction.NORTH, new float[] {16.0F, 0.0F, 0.0F, 16.0F}));
        return new GeneratedModel(quads, sprite);
    }

    private static BakedQuad face(BlockElement slab, TextureAtlasSprite sprite, ResourceLocation texture, Direction side, float[] uvs) {
        return UnbakedGeometryHelper.bakeElementFace(slab, new BlockElementFace(null, 0, "#layer0", new BlockFaceUV(uvs, 0)),
                sprite, side, BlockModelRotation.X0_Y0, texture);
    }

    /** The generated quads are never culled, so they are the side-less list. */
    private record GeneratedModel(List<BakedQuad> quads, TextureAtlasSprite sprite) implements BakedModel {
        @Override
        public List<BakedQuad> m_213637_(BlockState state, Direction side, RandomSource random) {
            return side == null ? quads : List.of();
        }

        @Override
        public TextureAtlasSprite m_6160_() {
            return sprite;
        }
    }
}
