// Stand-in for Minecraft's SoundEvents: the vanilla sounds the mod plays, each under minecraft:<id>.
package net.minecraft.sounds;

import net.minecraft.resources.ResourceLocation;

public class SoundEvents {
    /** Beacon switching on (Beacon of Light enabled). */
    public static final SoundEvent f_11736_ = register("block.beacon.activate");
    /** Beacon switching off (Beacon of Light disabled). */
    public static final SoundEvent f_11738_ = register("block.beacon.deactivate");
    /** Ravager roar (Challenge, Desperate Fury). */
    public static final SoundEvent f_12363_ = register("entity.ravager.roar");
    /** Knockback hit (Trip). */
    public static final SoundEvent f_12314_ = register("entity.player.attack.knockback");
    /** Villager agreeing (a merchant's trade sound). */
    public static final SoundEvent f_12509_ = register("entity.villager.yes");
    /** A quick leap (Rogue evasion). */
    public static final SoundEvent f_144245_ = register("entity.goat.long_jump");

    private static SoundEvent register(String path) {
        return SoundEvent.m_262824_(new ResourceLocation(path));
    }
}
