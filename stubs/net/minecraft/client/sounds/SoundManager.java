// Stand-in for Minecraft's SoundManager: no audio; keeps the sounds playing and every sound started, in order.
package net.minecraft.client.sounds;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import net.minecraft.client.resources.sounds.SoundInstance;

public class SoundManager {
    private final List<SoundInstance> playing = new ArrayList<>();
    private final List<SoundInstance> started = new ArrayList<>();

    /** play */
    public void m_120367_(SoundInstance sound) {
        Objects.requireNonNull(sound, "sound");
        playing.add(sound);
        started.add(sound);
    }

    /** stop */
    public void m_120399_(SoundInstance sound) {
        playing.remove(sound);
    }

    /** Sounds started since the last call, oldest first; the host prints them after each action. */
    public List<SoundInstance> drainStarted() {
        List<SoundInstance> result = List.copyOf(started);
        started.clear();
        return result;
    }
}
