// Stand-in for Forge's BlockEvent.
package net.minecraftforge.event.level;

public class BlockEvent extends net.minecraftforge.eventbus.api.Event {

    public static class BreakEvent extends net.minecraftforge.event.level.BlockEvent {
    }

    public static class EntityPlaceEvent extends net.minecraftforge.event.level.BlockEvent {
    }
}
