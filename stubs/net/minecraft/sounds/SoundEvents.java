// Stand-in for Minecraft's SoundEvents: the vanilla sounds the mod plays, each under minecraft:<id>, and the game's own sounds.json defining them.
package net.minecraft.sounds;

import java.util.HashSet;
import java.util.Set;

import net.minecraft.resources.ResourceLocation;

public class SoundEvents {
    /** The game's own sounds.json: the events below. */
    private static final Set<ResourceLocation> DEFINED = new HashSet<>();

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

    /** Whether the game's own sounds.json defines the event. */
    public static boolean definesSound(ResourceLocation event) {
        // Only the six events registered in this class count, so any other vanilla sound id gives
        // false, though the game's sounds.json defines it.
        return DEFINED.contains(event);
    }

    private static SoundEvent register(String path) {
        ResourceLocation id = new ResourceLocation(path);
        DEFINED.add(id);
        return SoundEvent.m_262824_(id);
    }
}
