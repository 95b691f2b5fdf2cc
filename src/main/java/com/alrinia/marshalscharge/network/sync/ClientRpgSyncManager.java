/*
 * Feeds server RPG packets into one shared client mirror and keeps an immutable render view that
 * is rebuilt only when the mirror accepts a change. A snapshot replaces the mirror and clears the
 * pending-resync flag. A delta the mirror cannot apply sends one resync request carrying the
 * mirror's revision, and no further request goes out until a snapshot is accepted or reset runs.
 * Every public method synchronizes on the class, so the flag and the view change together.
 */
package com.alrinia.marshalscharge.network.sync;

import com.alrinia.marshalscharge.network.ModNetwork;
import com.alrinia.marshalscharge.network.packet.ClientboundPlayerRpgDelta;
import com.alrinia.marshalscharge.network.packet.ClientboundPlayerRpgSnapshot;
import com.alrinia.marshalscharge.network.packet.ServerboundRequestPlayerRpgResync;
import com.alrinia.marshalscharge.rpg.PlayerRpgData;

import java.util.Optional;

/** Client-side owner of the local Chronicle mirror and explicit render snapshot. */
public final class ClientRpgSyncManager {

    private static final PlayerRpgClientMirror MIRROR = new PlayerRpgClientMirror();
    private static Optional<PlayerRpgClientView> renderView = Optional.empty();
    private static boolean resyncPending;

    private ClientRpgSyncManager() {
    }

    public static synchronized void acceptSnapshot(ClientboundPlayerRpgSnapshot message) {
        if (MIRROR.applySnapshot(message.revision(), message.data())) {
            refreshRenderView();
            resyncPending = false;
        }
    }

    public static synchronized void acceptDelta(ClientboundPlayerRpgDelta message) {
        PlayerRpgClientMirror.DeltaResult result = MIRROR.applyDelta(
                message.revision(), message.fields(), message.data());
        // Without the flag, each out-of-order delta arriving before the answering snapshot would
        // send another request; stale deltas change nothing.
        if (result == PlayerRpgClientMirror.DeltaResult.NEEDS_RESYNC && !resyncPending) {
            resyncPending = true;
            ModNetwork.sendToServer(new ServerboundRequestPlayerRpgResync(MIRROR.revision()));
        } else if (result == PlayerRpgClientMirror.DeltaResult.APPLIED) {
            refreshRenderView();
        }
    }

    /** A mutable copy of the local mirror, separate from the render snapshot. */
    public static synchronized Optional<PlayerRpgData> dataCopy() {
        return MIRROR.dataCopy();
    }

    public static synchronized Optional<PlayerRpgClientView> renderView() {
        return renderView;
    }

    public static synchronized void reset() {
        MIRROR.reset();
        renderView = Optional.empty();
        resyncPending = false;
    }

    private static void refreshRenderView() {
        // Built from a separate copy of the mirror's data, not from the mirror's own object.
        renderView = MIRROR.dataCopy().map(PlayerRpgClientView::from);
    }
}
