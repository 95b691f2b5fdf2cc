// Stand-in for Forge's AddReloadListenerEvent: collects the server data reload listeners the host then runs.
package net.minecraftforge.event;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.minecraft.server.packs.resources.PreparableReloadListener;
import net.minecraftforge.eventbus.api.Event;

public class AddReloadListenerEvent extends Event {
    private final List<PreparableReloadListener> listeners = new ArrayList<>();

    @Override
    public boolean isCancelable() {
        return false;
    }

    public void addListener(PreparableReloadListener listener) {
        listeners.add(listener);
    }

    /** In the order added. */
    public List<PreparableReloadListener> getListeners() {
        return Collections.unmodifiableList(listeners);
    }
}
