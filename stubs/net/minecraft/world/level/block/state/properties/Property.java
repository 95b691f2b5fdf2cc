// Stand-in for Minecraft's Property: a named block-state property with a fixed set of values.
package net.minecraft.world.level.block.state.properties;

import java.util.Collection;
import java.util.Optional;

/**
 * Properties here compare by identity, unlike Minecraft, where properties with the same name and
 * values are equal.
 */
public abstract class Property<T extends Comparable<T>> {
    private final String name;

    protected Property(String name) {
        this.name = name;
    }

    public String m_61708_() {
        return name;
    }

    public abstract Collection<T> m_6908_();

    /** Parses a value from its text form, as structure palettes store it. */
    public abstract Optional<T> m_6215_(String text);

    @Override
    public String toString() {
        return name;
    }
}
