// Stand-in for Minecraft's SoundManager: no audio; plays only the events a sounds.json defines, and keeps every sound started, in order.
package net.minecraft.client.sounds;

import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;

import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.sounds.SoundEvents;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SoundManager {
    private static final Logger LOGGER = LoggerFactory.getLogger(SoundManager.class);

    private final ResourceManager resources;
    /**
     * Cached per namespace for this manager's whole life, unlike Minecraft, which rebuilds its
     * sound events on each resource reload.
     */
    private final Map<String, Set<String>> definedEvents = new HashMap<>();
    private final List<SoundInstance> started = new ArrayList<>();

    /** @param resources the client's assets, whose {@code <namespace>/sounds.json} define the sound events */
    public SoundManager(ResourceManager resources) {
        this.resources = Objects.requireNonNull(resources, "resources");
    }

    /** play: an event that no sounds.json defines is not played, and the game's warning is logged. */
    public void m_120367_(SoundInstance sound) {
        Objects.requireNonNull(sound, "sound");
        ResourceLocation event = sound.sound().m_11660_();
        if (!SoundEvents.definesSound(event)
                && !definedEvents.computeIfAbsent(event.m_135827_(), this::readDefinitions).contains(event.m_135815_())) {
            LOGGER.warn("Unable to play unknown soundEvent: {}", event);
            return;
        }
        started.add(sound);
    }

    /** stop */
    public void m_120399_(SoundInstance sound) {
    }

    /** Sounds started since the last call, oldest first; the host prints them. */
    public List<SoundInstance> drainStarted() {
        List<SoundInstance> result = List.copyOf(started);
        started.clear();
        return result;
    }

    /** The event names a namespace's sounds.json defines, none without the file; read once. */
    private Set<String> readDefinitions(String namespace) {
        // Only one resource is read here, unlike Minecraft, which merges the sounds.json of every
        // pack in the stack and honours each event's replace flag.
        Optional<Resource> file = resources.m_213713_(new ResourceLocation(namespace, "sounds.json"));
        if (file.isEmpty()) {
            return Set.of();
        }
        try (Reader reader = file.get().m_215508_()) {
            return Set.copyOf(JsonParser.parseReader(reader).getAsJsonObject().keySet());
        } catch (IOException exception) {
            throw new UncheckedIOException("Cannot read " + namespace + ":sounds.json", exception);
        }
    }
}
