// Stand-in for Minecraft's ResourceLocation.
package net.minecraft.resources;

public class ResourceLocation implements java.lang.Comparable<net.minecraft.resources.ResourceLocation> {
    @Override
    public int compareTo(net.minecraft.resources.ResourceLocation other) {
        return 0;
    }

}
