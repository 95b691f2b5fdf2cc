// Stand-in for Minecraft's CubeDefinition: one box of a part definition, baked into a ModelPart cube.
package net.minecraft.client.model.geom.builders;

import net.minecraft.client.model.geom.ModelPart;

record CubeDefinition(int texU, int texV, float x, float y, float z, float width, float height, float depth,
        CubeDeformation deformation, boolean mirror) {

    ModelPart.Cube bake(int texWidth, int texHeight) {
        return new ModelPart.Cube(texU, texV, x, y, z, width, height, depth,
                deformation.growX, deformation.growY, deformation.growZ, mirror, texWidth, texHeight);
    }
}
