// Stand-in for Forge's RegisterCapabilitiesEvent: mod-bus event in which capability types are registered.
package net.minecraftforge.common.capabilities;

import net.minecraftforge.eventbus.api.Event;

public class RegisterCapabilitiesEvent extends Event {
    @Override
    public boolean isCancelable() {
        return false;
    }

    public <T> void register(Class<T> type) {
        CapabilityManager.register(type);
    }
}
