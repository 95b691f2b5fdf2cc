// Stand-in for Minecraft's DamageType: a kind of damage, named by its death-message id.
package net.minecraft.world.damagesource;

/**
 * Lacks scaling, effects.
 */
public record DamageType(String msgId, float exhaustion) {
}
