// Stand-in for Minecraft's EntityDimensions: an entity type's width and height.
package net.minecraft.world.entity;

import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public class EntityDimensions {
    /** width */
    public final float width;
    /** height */
    public final float height;

    /**
     * Takes no fixed flag, unlike Minecraft's EntityDimensions, which records whether scaling may
     * change the size.
     */
    public EntityDimensions(float width, float height) {
        this.width = width;
        this.height = height;
    }

    /** makeBoundingBox: the box of this size standing at {@code position}. */
    public AABB m_20393_(Vec3 position) {
        double halfWidth = width / 2.0D;
        return new AABB(position.f_82479_ - halfWidth, position.f_82480_, position.f_82481_ - halfWidth,
                position.f_82479_ + halfWidth, position.f_82480_ + height, position.f_82481_ + halfWidth);
    }
}
