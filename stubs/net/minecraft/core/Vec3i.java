// Stand-in for Minecraft's Vec3i.
package net.minecraft.core;

public class Vec3i implements java.lang.Comparable<net.minecraft.core.Vec3i> {
    @Override
    public int compareTo(net.minecraft.core.Vec3i other) {
        return 0;
    }

}
