// Stand-in for Forge's MissingMappingsEvent.
package net.minecraftforge.registries;

public class MissingMappingsEvent extends net.minecraftforge.eventbus.api.Event {
}
