// Stand-in for Minecraft's BlockElementRotation: an element's own tilt; the mod bakes untilted elements only.
package net.minecraft.client.renderer.block.model;

public final class BlockElementRotation {

    /**
     * Unlike the game's, has no fields and cannot be built.
     */
    private BlockElementRotation() {
    }
}
