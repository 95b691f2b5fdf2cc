// Stand-in for Forge's InputEvent.
package net.minecraftforge.client.event;

public class InputEvent extends net.minecraftforge.eventbus.api.Event {

    public static class InteractionKeyMappingTriggered extends net.minecraftforge.client.event.InputEvent {
    }
}
