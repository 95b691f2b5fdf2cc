// Stand-in for Minecraft's SimpleSoundInstance: a sound played from the user interface or in the level; only its sound event is kept, as nothing is heard.
package net.minecraft.client.resources.sounds;

import java.util.Objects;

import net.minecraft.sounds.SoundEvent;

public final class SimpleSoundInstance implements SoundInstance {
    private final SoundEvent sound;

    /** A sound heard at a place in the level, as the server's sound packet plays it; place, volume and pitch are not kept. */
    public SimpleSoundInstance(SoundEvent sound) {
        this.sound = Objects.requireNonNull(sound, "sound");
    }

    /** forUI: a sound not placed in the world, heard the same wherever the player is. */
    public static SimpleSoundInstance m_119755_(SoundEvent sound, float pitch, float volume) {
        return new SimpleSoundInstance(sound);
    }

    @Override
    public SoundEvent sound() {
        return sound;
    }
}
