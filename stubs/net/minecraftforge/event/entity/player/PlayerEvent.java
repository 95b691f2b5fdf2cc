// Stand-in for Forge's PlayerEvent.
package net.minecraftforge.event.entity.player;

public class PlayerEvent extends net.minecraftforge.event.entity.living.LivingEvent {

    public static class PlayerLoggedInEvent extends net.minecraftforge.event.entity.player.PlayerEvent {
    }

    public static class PlayerLoggedOutEvent extends net.minecraftforge.event.entity.player.PlayerEvent {
    }

    public static class PlayerRespawnEvent extends net.minecraftforge.event.entity.player.PlayerEvent {
    }

    public static class PlayerChangedDimensionEvent extends net.minecraftforge.event.entity.player.PlayerEvent {
    }

    public static class Clone extends net.minecraftforge.event.entity.player.PlayerEvent {
    }

    public static class StartTracking extends net.minecraftforge.event.entity.player.PlayerEvent {
    }

    public static class StopTracking extends net.minecraftforge.event.entity.player.PlayerEvent {
    }
}
