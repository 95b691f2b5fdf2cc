// Stand-in for Minecraft's GameRenderer: holds the main camera and, for a frame, sets it up at the local player's eyes with the view and projection matrices the level renderer draws with.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;

import org.joml.Matrix4f;

public class GameRenderer {
    /** The game's default field of view, in degrees. */
    private static final float FOV = 70.0F;
    private static final float NEAR = 0.05F;

    private final Camera mainCamera;

    public GameRenderer(Camera mainCamera) {
        this.mainCamera = mainCamera;
    }

    /** getMainCamera. */
    public Camera m_109153_() {
        return mainCamera;
    }

    /**
     * renderLevel: the camera at the local player's eyes; the pose turned by its pitch and then its
     * yaw, as a view from there; a perspective projection over the window; then the level.
     */
    public void renderLevel(float partialTick, LevelRenderer levelRenderer) {
        Minecraft minecraft = Minecraft.m_91087_();
        LocalPlayer player = minecraft.f_91074_;
        mainCamera.setup(player.m_146892_(), player.m_146908_(), player.m_146909_());
        PoseStack poseStack = new PoseStack();
        poseStack.m_252781_(Axis.f_252529_.m_252977_(player.m_146909_()));
        poseStack.m_252781_(Axis.f_252436_.m_252977_(player.m_146908_() + 180.0F));
        float aspect = (float) minecraft.m_91268_().m_85441_() / minecraft.m_91268_().m_85442_();
        // The game takes its field of view from the options and effects, and sets the far plane at
        // four times the render distance in blocks; here they are fixed at 70 degrees and 256.
        Matrix4f projection = new Matrix4f().setPerspective((float) Math.toRadians(FOV), aspect, NEAR,
                (float) LevelRenderer.ENTITY_DISTANCE * 4.0F);
        levelRenderer.renderLevel(poseStack, partialTick, mainCamera, projection);
    }
}
