// Stand-in for Forge's QuadTransformers.
package net.minecraftforge.client.model;

public class QuadTransformers {
}
