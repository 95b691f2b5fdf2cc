// Stand-in for Epic Fight's PatchedRenderersEvent: mods add patched renderers for their entity types.
package yesman.epicfight.api.client.forgeevent;

import java.util.function.Function;

import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.world.entity.EntityType;
import net.minecraftforge.eventbus.api.Event;

import yesman.epicfight.client.ClientEngine;
import yesman.epicfight.client.renderer.patched.entity.PatchedLivingEntityRenderer;

public class PatchedRenderersEvent extends Event {

    protected PatchedRenderersEvent() {
    }

    @Override
    public boolean isCancelable() {
        return false;
    }

    /** Each renderer is built at once, with this event's context, and handed to the render engine. */
    public static class Add extends PatchedRenderersEvent {
        private final EntityRendererProvider.Context context;

        public Add(EntityRendererProvider.Context context) {
            this.context = context;
        }

        public EntityRendererProvider.Context getContext() {
            return context;
        }

        public void addPatchedEntityRenderer(EntityType<?> entityType,
                Function<EntityType<?>, PatchedLivingEntityRenderer<?, ?, ?, ?, ?>> factory) {
            ClientEngine.getInstance().renderEngine.registerEntityRenderer(entityType, factory.apply(entityType));
        }
    }
}
