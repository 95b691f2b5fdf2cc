// Stand-in for Forge's LivingConversionEvent.
package net.minecraftforge.event.entity.living;

public class LivingConversionEvent extends net.minecraftforge.event.entity.living.LivingEvent {

    public static class Post extends net.minecraftforge.event.entity.living.LivingConversionEvent {
    }
}
