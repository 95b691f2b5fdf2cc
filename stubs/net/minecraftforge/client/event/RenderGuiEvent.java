// Stand-in for Forge's RenderGuiEvent.
package net.minecraftforge.client.event;

public class RenderGuiEvent extends net.minecraftforge.eventbus.api.Event {

    public static class Pre extends net.minecraftforge.client.event.RenderGuiEvent {
    }

    public static class Post extends net.minecraftforge.client.event.RenderGuiEvent {
    }
}
