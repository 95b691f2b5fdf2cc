// Stand-in for Forge's UnbakedGeometryHelper.
package net.minecraftforge.client.model.geometry;

public class UnbakedGeometryHelper {
}
