// Stand-in for Forge's ModelEvent: lets mods replace baked models before they are used.
package net.minecraftforge.client.event;

import java.util.Map;

import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.eventbus.api.Event;

public class ModelEvent extends Event {

    protected ModelEvent() {
    }

    @Override
    public boolean isCancelable() {
        return false;
    }

    public static class ModifyBakingResult extends ModelEvent {
        private final Map<ResourceLocation, BakedModel> models;

        public ModifyBakingResult(Map<ResourceLocation, BakedModel> models) {
            this.models = models;
        }

        /** The live map of baked models by ModelResourceLocation; puts replace models. */
        public Map<ResourceLocation, BakedModel> getModels() {
            return models;
        }
    }
}
