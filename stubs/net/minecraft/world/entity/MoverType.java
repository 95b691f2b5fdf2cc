// Stand-in for Minecraft's MoverType: what caused an entity to move.
package net.minecraft.world.entity;

/**
 * Only SELF exists here, while Minecraft also has PLAYER, PISTON, SHULKER_BOX and SHULKER.
 */
public enum MoverType {
    SELF
}
