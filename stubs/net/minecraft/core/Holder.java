// Stand-in for Minecraft's Holder: a registry entry seen together with its key and tags.
package net.minecraft.core;

import java.util.Objects;
import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.TagKey;

public interface Holder<T> {
    /** value */
    T m_203334_();

    /** is(key): whether this is the entry under the key. */
    boolean m_203565_(ResourceKey<T> key);

    /** is(tag): whether the entry is in the tag (tags are looked up by the entry's id). */
    boolean m_203656_(TagKey<T> tag);

    /** An entry registered under a key. */
    final class Reference<T> implements Holder<T> {
        private final ResourceKey<T> key;
        private final T value;

        public Reference(ResourceKey<T> key, T value) {
            this.key = Objects.requireNonNull(key, "key");
            this.value = Objects.requireNonNull(value, "value");
        }

        @Override
        public T m_203334_() {
            return value;
        }

        @Override
        public boolean m_203565_(ResourceKey<T> other) {
            return key == other;
        }

        @Override
        public boolean m_203656_(TagKey<T> tag) {
            return tag.contains(key.m_135782_());
        }

        @Override
        public boolean equals(Object other) {
            // Two References with the same key and value are equal here, since each
            // getHolderOrThrow call builds a new one; Minecraft's References keep identity
            // equality.
            return other instanceof Reference<?> reference && key == reference.key && value == reference.value;
        }

        @Override
        public int hashCode() {
            return key.hashCode();
        }

        @Override
        public String toString() {
            return "Reference{" + key + "=" + value + "}";
        }
    }
}
