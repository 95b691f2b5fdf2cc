// Stand-in for Minecraft's StructurePlaceSettings: how a template is placed (entities skipped, clipping box).
package net.minecraft.world.level.levelgen.structure.templatesystem;

import net.minecraft.world.level.levelgen.structure.BoundingBox;

/**
 * There is no rotation, mirror or processor here, unlike Minecraft's settings.
 */
public class StructurePlaceSettings {
    private boolean ignoreEntities;
    private BoundingBox boundingBox;

    /** Templates here carry no entities to place, so the flag is only remembered. */
    public StructurePlaceSettings m_74392_(boolean ignoreEntities) {
        this.ignoreEntities = ignoreEntities;
        return this;
    }

    /** Only blocks whose world position lies in this box are placed. */
    public StructurePlaceSettings m_74381_(BoundingBox boundingBox) {
        this.boundingBox = boundingBox;
        return this;
    }

    public BoundingBox m_74409_() {
        return boundingBox;
    }
}
