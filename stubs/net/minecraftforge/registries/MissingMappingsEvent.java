// Stand-in for Forge's MissingMappingsEvent: ids found in a save that no registry entry has any more.
package net.minecraftforge.registries;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.eventbus.api.Event;

public class MissingMappingsEvent extends Event {
    private final ResourceKey<? extends Registry<?>> registryKey;
    private final List<Mapping<?>> mappings = new ArrayList<>();

    /** The host posts one event per registry with the ids it could not resolve. */
    public <T> MissingMappingsEvent(ResourceKey<? extends Registry<T>> registryKey, List<ResourceLocation> missingIds) {
        this.registryKey = registryKey;
        for (ResourceLocation id : missingIds) mappings.add(new Mapping<T>(id));
    }

    /** The missing mappings of this registry whose id is in the namespace. */
    @SuppressWarnings("unchecked")
    public <T> List<Mapping<T>> getMappings(ResourceKey<? extends Registry<T>> key, String namespace) {
        List<Mapping<T>> found = new ArrayList<>();
        if (!registryKey.equals(key)) return found;
        for (Mapping<?> mapping : mappings) {
            if (mapping.getKey().m_135827_().equals(namespace)) found.add((Mapping<T>) mapping);
        }
        return found;
    }

    public List<Mapping<?>> getAllMappings() {
        return List.copyOf(mappings);
    }

    public static final class Mapping<T> {
        private final ResourceLocation key;
        private T target;

        Mapping(ResourceLocation key) {
            this.key = key;
        }

        public ResourceLocation getKey() {
            return key;
        }

        public void remap(T newTarget) {
            if (newTarget == null) throw new NullPointerException("Remap target can not be null");
            target = newTarget;
        }

        public T getTarget() {
            return target;
        }
    }
}
