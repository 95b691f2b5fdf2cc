// Stand-in for Minecraft's EntityRendererProvider: builds a renderer from the shared render context.
package net.minecraft.client.renderer.entity;

import net.minecraft.client.model.geom.EntityModelSet;
import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.resources.model.ModelManager;
import net.minecraft.world.entity.Entity;

@FunctionalInterface
public interface EntityRendererProvider<T extends Entity> {

    /** create. */
    EntityRenderer<T> m_174009_(Context context);

    /**
     * Carries only the dispatcher, model set and model manager; the game's Context also carries
     * the item renderer, font and other shared parts.
     */
    public static class Context {
        private final EntityRenderDispatcher entityRenderDispatcher;
        private final EntityModelSet modelSet;
        private final ModelManager modelManager;

        public Context(EntityRenderDispatcher entityRenderDispatcher, EntityModelSet modelSet,
                ModelManager modelManager) {
            this.entityRenderDispatcher = entityRenderDispatcher;
            this.modelSet = modelSet;
            this.modelManager = modelManager;
        }

        /** getEntityRenderDispatcher. */
        public EntityRenderDispatcher m_174022_() {
            return entityRenderDispatcher;
        }

        /** getModelManager. */
        public ModelManager m_266367_() {
            return modelManager;
        }

        /** bakeLayer: fresh parts from the model set. */
        public ModelPart m_174023_(ModelLayerLocation layer) {
            return modelSet.m_171103_(layer);
        }
    }
}
