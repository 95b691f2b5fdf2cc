// Stand-in for Forge's OnDatapackSyncEvent.
package net.minecraftforge.event;

public class OnDatapackSyncEvent extends net.minecraftforge.eventbus.api.Event {
}
