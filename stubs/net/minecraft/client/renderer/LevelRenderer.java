// Stand-in for Minecraft's LevelRenderer: draws the client level's entities through the entity render dispatcher and posts Forge's RenderLevelStageEvent for each stage in the game's order; the flat world's blocks, sky and weather are not drawn.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.common.MinecraftForge;

import org.joml.Matrix4f;

public class LevelRenderer {
    /** How far an entity is drawn: the game's distance for one of a player's size at the default entity distance. */
    public static final double ENTITY_DISTANCE = 64.0D;
    /** The world has no light engine here, so everything is drawn in full light (block and sky 15). */
    private static final int FULL_BRIGHT = 15728880;

    private final EntityRenderDispatcher entityRenderDispatcher;
    private final RenderBuffers renderBuffers;

    public LevelRenderer(EntityRenderDispatcher entityRenderDispatcher, RenderBuffers renderBuffers) {
        this.entityRenderDispatcher = entityRenderDispatcher;
        this.renderBuffers = renderBuffers;
    }

    /**
     * renderLevel: the stages before entities, then each entity of the level within the entity
     * distance of the camera (the camera's own player is not drawn, as in first person) at its
     * place relative to the camera, the entity batches ended, the stages after entities, and every
     * batch still open ended last.
     */
    public void renderLevel(PoseStack poseStack, float partialTick, Camera camera, Matrix4f projectionMatrix) {
        Minecraft minecraft = Minecraft.m_91087_();
        MultiBufferSource.BufferSource buffers = renderBuffers.m_110104_();
        entityRenderDispatcher.prepare(camera);
        stages(poseStack, partialTick, camera, projectionMatrix, RenderLevelStageEvent.Stage.AFTER_SKY,
                RenderLevelStageEvent.Stage.AFTER_SOLID_BLOCKS, RenderLevelStageEvent.Stage.AFTER_CUTOUT_MIPPED_BLOCKS_BLOCKS,
                RenderLevelStageEvent.Stage.AFTER_CUTOUT_BLOCKS);
        Vec3 eye = camera.m_90583_();
        for (Entity entity : minecraft.f_91073_.entitiesInLevel()) {
            Vec3 at = entity.m_20318_(partialTick);
            // Nothing here tests the view frustum, so entities behind the camera are drawn too,
            // while the game also skips those outside the camera's view.
            if (entity == minecraft.f_91074_ || entity.m_213877_()
                    || at.m_82557_(eye) > ENTITY_DISTANCE * ENTITY_DISTANCE) {
                continue;
            }
            entityRenderDispatcher.m_114384_(entity, at.f_82479_ - eye.f_82479_, at.f_82480_ - eye.f_82480_,
                    at.f_82481_ - eye.f_82481_, Mth.m_14189_(partialTick, entity.f_19859_, entity.m_146908_()),
                    partialTick, poseStack, buffers, FULL_BRIGHT);
        }
        buffers.m_109911_();
        stages(poseStack, partialTick, camera, projectionMatrix, RenderLevelStageEvent.Stage.AFTER_ENTITIES,
                RenderLevelStageEvent.Stage.AFTER_BLOCK_ENTITIES, RenderLevelStageEvent.Stage.AFTER_TRANSLUCENT_BLOCKS,
                RenderLevelStageEvent.Stage.AFTER_TRIPWIRE_BLOCKS, RenderLevelStageEvent.Stage.AFTER_PARTICLES,
                RenderLevelStageEvent.Stage.AFTER_WEATHER, RenderLevelStageEvent.Stage.AFTER_LEVEL);
        buffers.m_109911_();
    }

    private static void stages(PoseStack poseStack, float partialTick, Camera camera, Matrix4f projectionMatrix,
            RenderLevelStageEvent.Stage... stages) {
        for (RenderLevelStageEvent.Stage stage : stages) {
            MinecraftForge.EVENT_BUS.post(new RenderLevelStageEvent(stage, poseStack, projectionMatrix, partialTick, camera));
        }
    }
}
