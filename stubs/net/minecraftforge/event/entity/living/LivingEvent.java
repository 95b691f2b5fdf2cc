// Stand-in for Forge's LivingEvent.
package net.minecraftforge.event.entity.living;

public class LivingEvent extends net.minecraftforge.event.entity.EntityEvent {

    public static class LivingTickEvent extends net.minecraftforge.event.entity.living.LivingEvent {
    }
}
