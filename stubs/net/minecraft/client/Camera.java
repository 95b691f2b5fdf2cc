// Stand-in for Minecraft's Camera: where the view is and which way it faces.
package net.minecraft.client;

import java.util.Objects;

import net.minecraft.world.phys.Vec3;
import org.joml.Quaternionf;

public class Camera {
    private Vec3 position = Vec3.f_82478_;
    private final Quaternionf rotation = new Quaternionf();

    /** Places the camera at an eye position looking along yaw and pitch (degrees, as entities store them). */
    public void setup(Vec3 eyePosition, float yRot, float xRot) {
        position = Objects.requireNonNull(eyePosition, "eyePosition");
        rotation.rotationYXZ((float) Math.toRadians(-yRot), (float) Math.toRadians(xRot), 0.0F);
    }

    /** getPosition */
    public Vec3 m_90583_() {
        return position;
    }

    /** rotation: a copy, so callers cannot turn the camera. */
    public Quaternionf m_253121_() {
        // Minecraft returns its own quaternion here, not a copy.
        return new Quaternionf(rotation);
    }
}
