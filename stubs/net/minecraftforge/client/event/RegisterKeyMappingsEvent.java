// Stand-in for Forge's RegisterKeyMappingsEvent: mods add their key mappings to the options.
package net.minecraftforge.client.event;

import java.util.Objects;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Options;
import net.minecraftforge.eventbus.api.Event;

public class RegisterKeyMappingsEvent extends Event {
    private final Options options;

    public RegisterKeyMappingsEvent(Options options) {
        this.options = Objects.requireNonNull(options, "options");
    }

    public void register(KeyMapping mapping) {
        options.addKeyMapping(Objects.requireNonNull(mapping, "mapping"));
    }
}
