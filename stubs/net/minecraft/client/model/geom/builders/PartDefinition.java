// Stand-in for Minecraft's PartDefinition: a named tree of cube lists and poses that bakes into ModelParts.
package net.minecraft.client.model.geom.builders;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;

public class PartDefinition {
    private final List<CubeDefinition> cubes;
    private final PartPose partPose;
    private final Map<String, PartDefinition> children = new LinkedHashMap<>();

    PartDefinition(List<CubeDefinition> cubes, PartPose partPose) {
        this.cubes = cubes;
        this.partPose = partPose;
    }

    /** addOrReplaceChild: returns the new child so cubes can be hung under it. */
    public PartDefinition m_171599_(String name, CubeListBuilder cubes, PartPose pose) {
        // Replacing a name here drops the old child's own children. Minecraft's PartDefinition
        // moves those children onto the new child, so hanging parts under a replaced one works
        // differently.
        PartDefinition child = new PartDefinition(cubes.cubes(), pose);
        children.put(name, child);
        return child;
    }

    /** Bakes this part and its children; the authored pose becomes both the current and the initial pose. */
    ModelPart bake(int texWidth, int texHeight) {
        Map<String, ModelPart> bakedChildren = new LinkedHashMap<>();
        children.forEach((name, child) -> bakedChildren.put(name, child.bake(texWidth, texHeight)));
        List<ModelPart.Cube> bakedCubes = cubes.stream().map(cube -> cube.bake(texWidth, texHeight)).toList();
        ModelPart part = new ModelPart(bakedCubes, bakedChildren);
        part.m_233560_(partPose);
        part.m_171322_(partPose);
        return part;
    }
}
