// Stand-in for Forge's LivingExperienceDropEvent.
package net.minecraftforge.event.entity.living;

public class LivingExperienceDropEvent extends net.minecraftforge.event.entity.living.LivingEvent {
}
