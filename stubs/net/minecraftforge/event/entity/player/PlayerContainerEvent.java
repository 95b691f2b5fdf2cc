// Stand-in for Forge's PlayerContainerEvent.
package net.minecraftforge.event.entity.player;

public class PlayerContainerEvent extends net.minecraftforge.event.entity.player.PlayerEvent {

    public static class Open extends net.minecraftforge.event.entity.player.PlayerContainerEvent {
    }

    public static class Close extends net.minecraftforge.event.entity.player.PlayerContainerEvent {
    }
}
