// Stand-in for Minecraft's Arrow.
package net.minecraft.world.entity.projectile;

public class Arrow extends net.minecraft.world.entity.projectile.Projectile {
}
