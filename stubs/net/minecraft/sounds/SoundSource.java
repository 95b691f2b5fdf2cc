// Stand-in for Minecraft's SoundSource: the volume category a sound plays under.
package net.minecraft.sounds;

public enum SoundSource {
    /**
     * Only PLAYERS exists here, so its ordinal is 0, not 7 as in the game.
     */
    PLAYERS
}
