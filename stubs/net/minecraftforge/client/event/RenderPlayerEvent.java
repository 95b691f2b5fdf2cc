// Stand-in for Forge's RenderPlayerEvent.
package net.minecraftforge.client.event;

public class RenderPlayerEvent extends net.minecraftforge.event.entity.player.PlayerEvent {

    public static class Pre extends net.minecraftforge.client.event.RenderPlayerEvent {
    }

    public static class Post extends net.minecraftforge.client.event.RenderPlayerEvent {
    }
}
