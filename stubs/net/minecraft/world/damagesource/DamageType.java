// Stand-in for Minecraft's DamageType.
package net.minecraft.world.damagesource;

public record DamageType(java.lang.String msgId, float exhaustion) {
}
