/*
 * Keeps a bounded queue of dialogue scenes for each player. The head of the queue is shown only
 * while the player passes the two player checks, is out of combat, and has no outstanding session
 * token. Scenes join at the back through `enqueue`, or return to the front after an interruption
 * whose token `DialogueSessionService.cancel` accepts. Each player tick retries the head, and a
 * successful open removes it, dropping the player's map entry once the deque is empty. The whole
 * map is cleared when the server stops.
 */
package com.alrinia.marshalscharge.dialogue;

import com.alrinia.marshalscharge.MarshalsCharge;
import com.alrinia.marshalscharge.network.packet.ServerboundDialogueInterrupted;
import com.alrinia.marshalscharge.rpg.capability.ModCapabilities;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.server.ServerStoppingEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "marshals_charge", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class DialoguePresentationRetryService {
    /**
     * `enqueue` refuses a ninth distinct entry, while `interrupted` evicts the newest entries to
     * make room.
     */
    private static final int MAX_PENDING_SCENES = 8;
    private static final Map<UUID, Deque<PendingScene>> PENDING = new ConcurrentHashMap<>();

    private DialoguePresentationRetryService() {
    }

    /**
     * Returns true when the scene is newly queued or already queued, and false when it is unknown,
     * not retryable, or the queue is full. Entries are compared as records, and `enqueue` always
     * uses `NO_NPC_ENTITY`. An entry put back with a different npc id therefore does not count as
     * a duplicate.
     */
    public static boolean enqueue(ServerPlayer player, ResourceLocation sceneId) {
        Objects.requireNonNull(player, "player");
        Objects.requireNonNull(sceneId, "sceneId");
        final DialogueSceneDefinition scene = DialogueSceneCatalog.find(sceneId).orElse(null);
        if (!isRetryable(scene)) {
            MarshalsCharge.LOGGER.error("Refusing to queue non-retryable dialogue scene {}", sceneId);
            return false;
        }

        final Deque<PendingScene> pending = PENDING.computeIfAbsent(
                player.m_20148_(), ignored -> new ArrayDeque<>());
        final PendingScene requested = new PendingScene(sceneId, DialoguePresentationService.NO_NPC_ENTITY);
        if (!pending.contains(requested)) {
            if (pending.size() >= MAX_PENDING_SCENES) {
                MarshalsCharge.LOGGER.error(
                        "Refusing to queue dialogue scene {} because the server queue is full", sceneId);
                return false;
            }
            pending.addLast(requested);
        }
        // The result is ignored, so true means "queued", not "shown".
        tryPresent(player, DialoguePresentationService::open);
        return true;
    }

    public static boolean interrupted(
            ServerPlayer player, ServerboundDialogueInterrupted message) {
        Objects.requireNonNull(player, "player");
        Objects.requireNonNull(message, "message");
        final DialogueSceneDefinition scene = DialogueSceneCatalog.find(message.sceneId()).orElse(null);
        // Short-circuits so that for a non-retryable scene `cancel` is never called and its token
        // stays valid.
        if (!isRetryable(scene)
                || !DialogueSessionService.cancel(
                        player,
                        message.sceneId(),
                        message.npcEntityId(),
                        message.completionToken())) {
            return false;
        }
        // Put the interrupted scene back at the front, dropping the newest entries to stay within the bound.
        final Deque<PendingScene> pending = PENDING.computeIfAbsent(
                player.m_20148_(), ignored -> new ArrayDeque<>());
        final PendingScene interrupted = new PendingScene(message.sceneId(), message.npcEntityId());
        // Removing any equal entry first keeps the scene from appearing twice.
        pending.remove(interrupted);
        // For example, 8 other entries are trimmed to 7, so that `addFirst` brings the count back
        // to 8.
        while (pending.size() >= MAX_PENDING_SCENES) {
            pending.removeLast();
        }
        pending.addFirst(interrupted);
        return true;
    }

    @SubscribeEvent
    public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
        // The `containsKey` check keeps players with nothing queued from reaching `tryPresent`.
        if (event.phase == TickEvent.Phase.END
                && event.player instanceof ServerPlayer player
                && PENDING.containsKey(player.m_20148_())) {
            tryPresent(player, DialoguePresentationService::open);
        }
    }

    @SubscribeEvent
    public static void onServerStopping(ServerStoppingEvent event) {
        PENDING.clear();
    }

    /**
     * Matches on scene id only and ignores the npc id.
     */
    static boolean hasPending(ServerPlayer player, ResourceLocation sceneId) {
        final Deque<PendingScene> pending = PENDING.get(player.m_20148_());
        return pending != null
                && pending.stream().anyMatch(scene -> scene.sceneId().equals(sceneId));
    }

    static void clearAllForTests() {
        PENDING.clear();
    }

    static void tryPresentForTests(ServerPlayer player, PresentationAttempt presentation) {
        tryPresent(player, presentation);
    }

    /**
     * Only one scene is shown at a time, because an outstanding session token blocks presentation.
     * The head is only peeked, and is removed only after a successful open, so a failed attempt
     * retries the same scene on the next tick.
     */
    private static void tryPresent(ServerPlayer player, PresentationAttempt presentation) {
        final Deque<PendingScene> pending = PENDING.get(player.m_20148_());
        if (pending == null || pending.isEmpty()
                || !safeToPresent(player) || DialogueSessionService.hasPending(player)) {
            return;
        }
        final PendingScene next = pending.peekFirst();
        if (next != null && presentation.open(player, next.sceneId(), next.npcEntityId())) {
            pending.removeFirst();
            if (pending.isEmpty()) {
                // The two-argument remove deletes the entry only if it still maps to this same
                // deque.
                PENDING.remove(player.m_20148_(), pending);
            }
        }
    }

    private static boolean safeToPresent(ServerPlayer player) {
        if (!player.m_6084_() || player.m_213877_()) {
            return false;
        }
        // A player without the combat capability is treated as unsafe, so queued dialogue is never
        // shown to them.
        return player.getCapability(ModCapabilities.PLAYER_COMBAT_STATE)
                .map(combat -> !combat.isInCombat())
                .orElse(false);
    }

    private static boolean isRetryable(DialogueSceneDefinition scene) {
        return scene != null
                && scene.completionAction()
                == DialogueSceneDefinition.CompletionAction.ACKNOWLEDGE_PRESENTATION;
    }

    /**
     * Record equality on both fields drives `contains` and `remove` in the queue.
     */
    private record PendingScene(ResourceLocation sceneId, int npcEntityId) {
    }

    @FunctionalInterface
    interface PresentationAttempt {
        boolean open(ServerPlayer player, ResourceLocation sceneId, int npcEntityId);
    }
}
