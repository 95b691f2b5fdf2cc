// Stand-in for Minecraft's MobCategory: spawn category of an entity type.
package net.minecraft.world.entity;

/**
 * Only three categories exist here, while Minecraft also has ambient and water categories.
 */
public enum MobCategory {
    MONSTER,
    CREATURE,
    MISC
}
