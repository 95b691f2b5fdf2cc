// Stand-in for Minecraft's TagKey: names a tag of one registry; membership comes from the data-pack tag files.
package net.minecraft.tags;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public record TagKey<T>(ResourceKey<? extends Registry<T>> registry, ResourceLocation location) {

    /** create */
    public static <T> TagKey<T> m_203882_(ResourceKey<? extends Registry<T>> registry, ResourceLocation location) {
        // New key each call, where Minecraft interns them; records still compare equal.
        return new TagKey<>(registry, location);
    }

    /** Whether the entry with this id is in the tag. */
    public boolean contains(ResourceLocation id) {
        return TagManager.members(this).contains(id);
    }

    @Override
    public String toString() {
        return "TagKey[" + registry.m_135782_() + " / " + location + "]";
    }
}
