// Stand-in for Epic Fight's EntityPatchRegistryEvent.
package yesman.epicfight.api.forgeevent;

public class EntityPatchRegistryEvent extends net.minecraftforge.eventbus.api.Event {
}
