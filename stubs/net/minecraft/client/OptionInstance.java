// Stand-in for Minecraft's OptionInstance: one option value of the client settings.
package net.minecraft.client;

import java.util.Objects;

public final class OptionInstance<T> {
    private T value;

    public OptionInstance(T initialValue) {
        this.value = Objects.requireNonNull(initialValue, "initialValue");
    }

    public T m_231551_() {
        return value;
    }
}
