// Stand-in for Minecraft's HitResult.
package net.minecraft.world.phys;

public abstract class HitResult {

    public static enum Type {
        ;
    }
}
