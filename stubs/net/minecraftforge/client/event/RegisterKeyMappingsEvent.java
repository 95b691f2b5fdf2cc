// Stand-in for Forge's RegisterKeyMappingsEvent: mods register their key mappings, which KeyMapping keeps by name.
package net.minecraftforge.client.event;

import java.util.Objects;

import net.minecraft.client.KeyMapping;
import net.minecraftforge.eventbus.api.Event;

public class RegisterKeyMappingsEvent extends Event {
    /**
     * Only checks for null; Forge also adds the mapping to the options' key list.
     */
    public void register(KeyMapping mapping) {
        Objects.requireNonNull(mapping, "mapping");
    }
}
