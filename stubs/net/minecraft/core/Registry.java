// Stand-in for Minecraft's Registry: id <-> value lookups of one registry.
package net.minecraft.core;

import java.util.Optional;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public interface Registry<T> {
    /** The key naming this registry. */
    ResourceKey<? extends Registry<T>> key();

    /** getKey: the id of a registered value; null when it is not registered. */
    ResourceLocation m_7981_(T value);

    /** getOptional: the value registered under the id. */
    Optional<T> m_6612_(ResourceLocation id);

    /** Adds an entry (the game's own entries register themselves at class init); returns the value. */
    T register(ResourceLocation id, T value);

    /** register: adds the game's entry {@code id} (default namespace minecraft) to the registry. */
    static <V, T extends V> T m_122961_(Registry<V> registry, String id, T value) {
        registry.register(new ResourceLocation(id), value);
        return value;
    }

    /** getHolderOrThrow: the entry under the key; throws when nothing is registered there. */
    default Holder.Reference<T> m_246971_(ResourceKey<T> entryKey) {
        T value = m_6612_(entryKey.m_135782_())
                .orElseThrow(() -> new IllegalStateException("Missing key in " + key() + ": " + entryKey));
        // A new Reference is built on every call, where Minecraft returns the one Reference the
        // registry keeps for the entry.
        return new Holder.Reference<>(entryKey, value);
    }
}
