// Stand-in for Minecraft's BlockElement.
package net.minecraft.client.renderer.block.model;

public class BlockElement {
}
