// Stand-in for Minecraft's ModelManager: the baked models by id.
package net.minecraft.client.resources.model;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;

public class ModelManager {
    private final Map<ResourceLocation, BakedModel> bakedRegistry = new HashMap<>();

    public ModelManager() {
    }

    /** The baked models, keyed by ModelResourceLocation; ModelEvent.ModifyBakingResult edits this map. */
    public Map<ResourceLocation, BakedModel> getModels() {
        return bakedRegistry;
    }
}
