// Stand-in for Minecraft's MobType: creature family for enchantment damage bonuses.
package net.minecraft.world.entity;

/**
 * There is no WATER family here, which Minecraft also defines.
 */
public class MobType {
    public static final MobType UNDEFINED = new MobType();
    public static final MobType UNDEAD = new MobType();
    public static final MobType ARTHROPOD = new MobType();
    public static final MobType ILLAGER = new MobType();
}
