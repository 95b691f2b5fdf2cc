// Stand-in for Minecraft's MappedRegistry: a registry filled at run time (villager types, data-pack damage types).
package net.minecraft.core;

import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public class MappedRegistry<T> implements Registry<T> {
    private final ResourceKey<? extends Registry<T>> key;
    private final List<String> holderClasses;
    private final Map<ResourceLocation, T> byId = new LinkedHashMap<>();
    private final Map<T, ResourceLocation> byValue = new IdentityHashMap<>();
    private volatile boolean bootstrapped;

    /**
     * @param holderClasses classes whose static initialisers register the game's own entries; they
     *                      are loaded before the first lookup.
     */
    public MappedRegistry(ResourceKey<? extends Registry<T>> key, String... holderClasses) {
        this.key = key;
        this.holderClasses = List.of(holderClasses);
    }

    /** Registers a value; an id or value registered twice is an error. */
    @Override
    public synchronized T register(ResourceLocation id, T value) {
        // Registration is never frozen here, so entries can be added after lookups; Minecraft's
        // MappedRegistry throws once the registry is frozen.
        if (byId.containsKey(id)) {
            throw new IllegalStateException("Adding duplicate key '" + id + "' to registry " + key.m_135782_());
        }
        if (byValue.containsKey(value)) {
            throw new IllegalStateException("Adding duplicate value '" + value + "' to registry " + key.m_135782_());
        }
        byId.put(id, value);
        byValue.put(value, id);
        return value;
    }

    @Override
    public ResourceKey<? extends Registry<T>> key() {
        return key;
    }

    @Override
    public ResourceLocation m_7981_(T value) {
        bootstrap();
        synchronized (this) {
            return byValue.get(value);
        }
    }

    @Override
    public Optional<T> m_6612_(ResourceLocation id) {
        bootstrap();
        synchronized (this) {
            return Optional.ofNullable(byId.get(id));
        }
    }

    private void bootstrap() {
        if (bootstrapped) {
            return;
        }
        bootstrapped = true;
        for (String holder : holderClasses) {
            try {
                Class.forName(holder, true, MappedRegistry.class.getClassLoader());
            } catch (ClassNotFoundException missing) {
                // A holder the stand-in does not have contributes no entries.
            }
        }
    }

    @Override
    public String toString() {
        return "MappedRegistry[" + key.m_135782_() + "]";
    }
}
