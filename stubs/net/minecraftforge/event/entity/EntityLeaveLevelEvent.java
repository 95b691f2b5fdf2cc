// Stand-in for Forge's EntityLeaveLevelEvent.
package net.minecraftforge.event.entity;

public class EntityLeaveLevelEvent extends net.minecraftforge.event.entity.EntityEvent {
}
