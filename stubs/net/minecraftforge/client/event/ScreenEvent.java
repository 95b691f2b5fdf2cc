// Stand-in for Forge's ScreenEvent.
package net.minecraftforge.client.event;

public class ScreenEvent extends net.minecraftforge.eventbus.api.Event {

    public static class Init extends net.minecraftforge.client.event.ScreenEvent {

        public static class Post extends net.minecraftforge.client.event.ScreenEvent.Init {
        }
    }
}
