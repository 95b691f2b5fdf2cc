/*
 * Server side of the RPG sync protocol. It keeps a per-player packet revision and sends full
 * snapshots at session start, after respawn and in answer to resync requests, and a numbered delta
 * after each mutation. Mutations go through mutateAndSync or mutateAndSyncIfChanged, which persist
 * the data and then send a delta one revision higher. A missing or exhausted revision restarts the
 * session with a snapshot instead. Answers to resync requests are limited to one per cooldown; the
 * latest early request is kept for tickDeferredResync. The state sits in three static maps keyed
 * by player UUID.
 */
package com.alrinia.marshalscharge.network.sync;

import com.alrinia.marshalscharge.network.ModNetwork;
import com.alrinia.marshalscharge.network.packet.ClientboundPlayerRpgDelta;
import com.alrinia.marshalscharge.network.packet.ClientboundPlayerRpgSnapshot;
import com.alrinia.marshalscharge.network.packet.ClientboundQuestTracker;
import com.alrinia.marshalscharge.network.packet.ServerboundRequestPlayerRpgResync;
import com.alrinia.marshalscharge.rpg.PlayerRpgData;
import com.alrinia.marshalscharge.rpg.PlayerRpgField;
import com.alrinia.marshalscharge.rpg.capability.ModCapabilities;
import com.alrinia.marshalscharge.rpg.classselection.RpgClassSelectionUiService;
import com.alrinia.marshalscharge.rpg.definition.RpgDefinitionRegistry;
import com.alrinia.marshalscharge.rpg.persistence.PlayerRpgDataNbt;
import com.alrinia.marshalscharge.rpg.persistence.PlayerRpgPersistenceGuard;
import com.alrinia.marshalscharge.rpg.quest.QuestTrackerSnapshot;
import com.alrinia.marshalscharge.rpg.resource.RpgResourceService;
import com.alrinia.marshalscharge.rpg.stat.RpgStatCatalogSyncService;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;
import java.util.function.Consumer;
import java.util.function.Predicate;

import net.minecraft.server.level.ServerPlayer;

/** Server-owned snapshot/delta producer for the local Chronicle mirror. */
public final class PlayerRpgSyncService {

    /**
     * Minimum gap, in the level time read by handleResyncRequest, between two answered resync
     * requests from one player.
     */
    private static final long RESYNC_COOLDOWN_TICKS = 20L;

    /**
     * Last revision sent to each player; a snapshot carries it unchanged and each delta advances
     * it by one.
     */
    private static final Map<UUID, Integer> REVISIONS = new HashMap<>();
    private static final Map<UUID, Long> LAST_RESYNC_REQUEST = new HashMap<>();
    /** A request that came inside the cooldown, answered once it ends: the client asks only once. */
    private static final Map<UUID, ServerboundRequestPlayerRpgResync> DEFERRED_RESYNC = new HashMap<>();

    private PlayerRpgSyncService() {
    }

    /** Start a fresh session, reconcile the Chronicle, and replace every client field. */
    public static void beginSession(ServerPlayer player) {
        // Restarting at revision 0 also drops any resync cooldown or deferred request left from an
        // earlier session.
        REVISIONS.put(player.m_20148_(), 0);
        LAST_RESYNC_REQUEST.remove(player.m_20148_());
        DEFERRED_RESYNC.remove(player.m_20148_());
        PlayerRpgPersistenceGuard.reconcile(player);
        sendSnapshot(player);
        RpgClassSelectionUiService.openIfEligible(player);
    }

    /** Send the current complete Chronicle under the current packet revision. */
    public static void sendSnapshot(ServerPlayer player) {
        // Uses the current revision without advancing it and creates 0 if none exists; the client
        // accepts an equal snapshot revision, so a resync snapshot can reuse the latest delta's
        // number.
        int revision = REVISIONS.computeIfAbsent(player.m_20148_(), ignored -> 0);
        // If the capability is absent, nothing is sent, including the stat catalog and the quest
        // tracker.
        player.getCapability(ModCapabilities.PLAYER_RPG_DATA).ifPresent(data -> {
            ModNetwork.sendToPlayer(player, new ClientboundPlayerRpgSnapshot(
                    revision, PlayerRpgDataNbt.write(data)));
            RpgStatCatalogSyncService.send(player);
            sendQuestTracker(player, data);
        });
    }

    /** Applies the respawn resource amount, persists it, and sends a fresh Chronicle snapshot. */
    public static void resumeAfterRespawn(ServerPlayer player) {
        PlayerRpgPersistenceGuard.reconcile(player);
        player.getCapability(ModCapabilities.PLAYER_RPG_DATA).ifPresent(data -> {
            RpgResourceService.applyRespawnAmount(data);
            PlayerRpgPersistenceGuard.snapshot(player, data);
        });
        sendSnapshot(player);
    }

    /** Canonical post-mutation sync path. Returns false if the capability is missing. */
    public static boolean mutateAndSync(
            ServerPlayer player, Consumer<PlayerRpgData> mutation, EnumSet<PlayerRpgField> changedFields) {
        Objects.requireNonNull(player, "player");
        Objects.requireNonNull(mutation, "mutation");
        // The set is copied and checked before the mutation runs, so naming no fields fails
        // without touching the data, and later changes to the caller's set do not affect the
        // delta.
        EnumSet<PlayerRpgField> fields = EnumSet.copyOf(changedFields);
        if (fields.isEmpty()) {
            throw new IllegalArgumentException("A synchronized mutation must name its changed fields");
        }
        return player.getCapability(ModCapabilities.PLAYER_RPG_DATA).resolve().map(data -> {
            // The mutation runs first, then the persistence snapshot, then the delta, so the delta
            // reads the same data that was persisted.
            mutation.accept(data);
            PlayerRpgPersistenceGuard.snapshot(player, data);
            sendDelta(player, data, fields);
            return true;
        }).orElse(false);
    }

    /** Applies a mutation only when it changed shared state; `false` requests no packet. */
    public static boolean mutateAndSyncIfChanged(
            ServerPlayer player, Predicate<PlayerRpgData> mutation, EnumSet<PlayerRpgField> changedFields) {
        Objects.requireNonNull(player, "player");
        Objects.requireNonNull(mutation, "mutation");
        EnumSet<PlayerRpgField> fields = EnumSet.copyOf(changedFields);
        if (fields.isEmpty()) {
            throw new IllegalArgumentException("A synchronized mutation must name its changed fields");
        }
        return player.getCapability(ModCapabilities.PLAYER_RPG_DATA).resolve().map(data -> {
            // A false result skips persistence and the delta, leaving the revision unchanged, and
            // the method returns false, as it does when the capability is missing.
            if (!mutation.test(data)) {
                return false;
            }
            PlayerRpgPersistenceGuard.snapshot(player, data);
            sendDelta(player, data, fields);
            return true;
        }).orElse(false);
    }

    public static void handleResyncRequest(
            ServerPlayer sender, ServerboundRequestPlayerRpgResync request) {
        // -1 is an uninitialized mirror's revision and the lowest valid value; anything lower is
        // dropped without a reply.
        if (request.knownRevision() < -1) {
            return;
        }
        long now = sender.m_284548_().m_46467_();
        Long lastRequest = LAST_RESYNC_REQUEST.get(sender.m_20148_());
        // Requests inside the cooldown are deferred to its end without updating the timestamp, so
        // repeated requests do not push it forward.
        if (lastRequest != null && now - lastRequest < RESYNC_COOLDOWN_TICKS) {
            DEFERRED_RESYNC.put(sender.m_20148_(), request);
            return;
        }
        // Answering a request also discards any deferred one, so it is not answered twice.
        DEFERRED_RESYNC.remove(sender.m_20148_());
        LAST_RESYNC_REQUEST.put(sender.m_20148_(), now);
        // Example: a request at 100 is answered, one at 110 is deferred, a tick call at 119 defers
        // it again, and a tick call at 120 answers it.
        sendSnapshot(sender);
    }

    /** Answers the player's deferred resync request once the cooldown has passed. */
    public static void tickDeferredResync(ServerPlayer player) {
        // Each call made inside the cooldown only stores the same request again, so calling this
        // every tick answers at the first tick the cooldown allows.
        ServerboundRequestPlayerRpgResync deferred = DEFERRED_RESYNC.get(player.m_20148_());
        if (deferred != null) {
            handleResyncRequest(player, deferred);
        }
    }

    /** Forgets the session revision; the next delta restarts the session with a snapshot. */
    public static void endSession(ServerPlayer player) {
        // Later mutations find no revision and start a new session with a snapshot at revision 0.
        REVISIONS.remove(player.m_20148_());
        LAST_RESYNC_REQUEST.remove(player.m_20148_());
        DEFERRED_RESYNC.remove(player.m_20148_());
    }

    public static void resetAll() {
        REVISIONS.clear();
        LAST_RESYNC_REQUEST.clear();
        DEFERRED_RESYNC.clear();
    }

    private static void sendDelta(ServerPlayer player, PlayerRpgData data, EnumSet<PlayerRpgField> fields) {
        Integer currentRevision = REVISIONS.get(player.m_20148_());
        // With no revision there is no session, and at Integer.MAX_VALUE the increment would
        // overflow; both cases restart with a snapshot at revision 0 instead of sending a delta.
        if (currentRevision == null || currentRevision == Integer.MAX_VALUE) {
            beginSession(player);
            return;
        }
        int nextRevision = currentRevision + 1;
        // After a snapshot at revision 0, the first delta carries 1, which the client mirror
        // accepts as exactly one revision ahead.
        REVISIONS.put(player.m_20148_(), nextRevision);
        ModNetwork.sendToPlayer(player, new ClientboundPlayerRpgDelta(
                nextRevision, fields, PlayerRpgDataNbt.writeDelta(data, fields)));
        // The quest tracker is re-sent after the delta only when the quest field changed.
        if (fields.contains(PlayerRpgField.QUESTS)) {
            sendQuestTracker(player, data);
        }
    }

    private static void sendQuestTracker(ServerPlayer player, PlayerRpgData data) {
        ModNetwork.sendToPlayer(player, new ClientboundQuestTracker(QuestTrackerSnapshot.from(
                data, RpgDefinitionRegistry.instance().quests())));
    }
}
