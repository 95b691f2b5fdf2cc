// Stand-in for Forge's ModelEvent.
package net.minecraftforge.client.event;

public class ModelEvent extends net.minecraftforge.eventbus.api.Event {

    public static class ModifyBakingResult extends net.minecraftforge.client.event.ModelEvent {
    }
}
