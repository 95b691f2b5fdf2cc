// Stand-in for Forge's IEventBus: register listeners, post events to them.
package net.minecraftforge.eventbus.api;

import java.io.Serializable;
import java.util.function.Consumer;

public interface IEventBus {
    /**
     * A Class registers its static {@code @SubscribeEvent} methods, any other object its instance
     * methods.
     */
    void register(Object target);

    /** The event type is read from the lambda or method reference itself. */
    <T extends Event> void addListener(TypedListener<T> consumer);

    <T extends Event> void addListener(EventPriority priority, TypedListener<T> consumer);

    <T extends Event> void addListener(EventPriority priority, boolean receiveCanceled, Class<T> eventType, Consumer<T> consumer);

    /** Returns true when a listener cancelled the event. */
    boolean post(Event event);

    /**
     * A listener whose lambda form remembers its parameter type, so a bare method reference is
     * enough to know which events it wants.
     */
    @FunctionalInterface
    interface TypedListener<T> extends Consumer<T>, Serializable {
    }
}
