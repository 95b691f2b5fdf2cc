// Stand-in for Forge's ItemFishedEvent.
package net.minecraftforge.event.entity.player;

public class ItemFishedEvent extends net.minecraftforge.event.entity.player.PlayerEvent {
}
