// Stand-in for Forge's AddReloadListenerEvent.
package net.minecraftforge.event;

public class AddReloadListenerEvent extends net.minecraftforge.eventbus.api.Event {
}
