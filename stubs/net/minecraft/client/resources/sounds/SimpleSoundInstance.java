// Stand-in for Minecraft's SimpleSoundInstance: a sound played at a fixed volume and pitch.
package net.minecraft.client.resources.sounds;

import java.util.Objects;

import net.minecraft.sounds.SoundEvent;

public final class SimpleSoundInstance implements SoundInstance {
    private final SoundEvent sound;
    private final float volume;
    private final float pitch;

    private SimpleSoundInstance(SoundEvent sound, float volume, float pitch) {
        this.sound = Objects.requireNonNull(sound, "sound");
        this.volume = volume;
        this.pitch = pitch;
    }

    /** forUI: a sound not placed in the world, heard the same wherever the player is. */
    public static SimpleSoundInstance m_119755_(SoundEvent sound, float pitch, float volume) {
        return new SimpleSoundInstance(sound, volume, pitch);
    }

    @Override
    public SoundEvent sound() {
        return sound;
    }
}
