// Stand-in for Minecraft's EntityRenderDispatcher: the camera orientation billboards face.
package net.minecraft.client.renderer.entity;

import org.joml.Quaternionf;

public class EntityRenderDispatcher {
    private final Quaternionf cameraOrientation = new Quaternionf();

    public EntityRenderDispatcher() {
    }

    /** The client turns it to match the camera before entities are drawn. */
    public void setCameraOrientation(Quaternionf orientation) {
        cameraOrientation.set(orientation);
    }

    /** cameraOrientation. */
    public Quaternionf m_253208_() {
        return cameraOrientation;
    }
}
