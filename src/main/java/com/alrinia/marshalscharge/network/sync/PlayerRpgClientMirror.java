/*
 * Holds the client's copy of the player RPG data together with the revision it was last brought
 * to. It accepts full snapshots and contiguous deltas. A snapshot is taken when the mirror is
 * uninitialized or when the snapshot is not older than the held revision. A delta is taken only
 * after initialization and only if it is exactly one revision ahead; otherwise the result tells
 * the caller to ignore it or to ask for a resync. Every method synchronizes on the instance.
 */
package com.alrinia.marshalscharge.network.sync;

import com.alrinia.marshalscharge.rpg.PlayerRpgData;
import com.alrinia.marshalscharge.rpg.PlayerRpgField;
import com.alrinia.marshalscharge.rpg.persistence.PlayerRpgDataNbt;

import java.util.Optional;
import java.util.Set;

import net.minecraft.nbt.CompoundTag;

/** The client's authoritative-revision state machine for delivered RPG packets. */
public final class PlayerRpgClientMirror {

    public enum DeltaResult { APPLIED, IGNORED_STALE, NEEDS_RESYNC }

    private final PlayerRpgData data = new PlayerRpgData();
    private int revision = -1;
    private boolean initialized;

    public synchronized boolean applySnapshot(int newRevision, CompoundTag snapshot) {
        if (newRevision < 0) {
            throw new IllegalArgumentException("Snapshot revision cannot be negative");
        }
        // Equal revisions are accepted, so a resync answer at the current revision still replaces
        // the data.
        if (initialized && newRevision < revision) {
            return false;
        }
        data.copyFrom(PlayerRpgDataNbt.read(snapshot));
        revision = newRevision;
        initialized = true;
        return true;
    }

    public synchronized DeltaResult applyDelta(
            int newRevision, Set<PlayerRpgField> fields, CompoundTag delta) {
        if (!initialized || newRevision != revision + 1) {
            // At revision 5, a delta numbered 5 or lower is stale and a delta numbered 7 is a gap
            // needing a resync. Before initialization the revision is -1, so any delta numbered 0
            // or higher asks for a resync.
            return newRevision <= revision ? DeltaResult.IGNORED_STALE : DeltaResult.NEEDS_RESYNC;
        }
        try {
            // The data and the revision change only after the merge returns, so a delta that
            // throws leaves the revision as it was and reports a needed resync.
            PlayerRpgData merged = PlayerRpgDataNbt.applyDelta(data, fields, delta);
            data.copyFrom(merged);
            revision = newRevision;
            return DeltaResult.APPLIED;
        } catch (RuntimeException invalidDelta) {
            return DeltaResult.NEEDS_RESYNC;
        }
    }

    public synchronized Optional<PlayerRpgData> dataCopy() {
        if (!initialized) {
            return Optional.empty();
        }
        PlayerRpgData copy = new PlayerRpgData();
        copy.copyFrom(data);
        return Optional.of(copy);
    }

    public synchronized int revision() {
        return revision;
    }

    public synchronized boolean isInitialized() {
        return initialized;
    }

    /** Returns to the uninitialized state; only a new snapshot initializes it again. */
    public synchronized void reset() {
        data.copyFrom(new PlayerRpgData());
        revision = -1;
        initialized = false;
    }
}
