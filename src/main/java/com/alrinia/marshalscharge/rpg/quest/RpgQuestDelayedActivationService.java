package com.alrinia.marshalscharge.rpg.quest;

import com.alrinia.marshalscharge.network.sync.PlayerRpgSyncService;
import com.alrinia.marshalscharge.rpg.PlayerRpgData;
import com.alrinia.marshalscharge.rpg.PlayerRpgField;
import com.alrinia.marshalscharge.rpg.QuestProgress;
import com.alrinia.marshalscharge.rpg.definition.RpgDefinitionRegistry;
import com.alrinia.marshalscharge.rpg.definition.RpgQuestDefinition;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.common.MinecraftForge;

/**
 * Server-side coordinator for automatically activating quests whose start trigger is
 * {@code AFTER_PREREQUISITES}.
 *
 * <p>This service discovers those successors, consults their authored prerequisites, and persists
 * server-generated timestamps when a required quest completion has no persisted day time.</p>
 */
public final class RpgQuestDelayedActivationService {
    private RpgQuestDelayedActivationService() {
    }

    /**
     * Evaluates every automatic successor and returns the quests newly activated by this refresh.
     *
     * <p>The mutation is synchronized, for the quest field only, when it actually adds an active
     * quest or repairs a timestamp.</p>
     */
    public static RefreshResult refresh(ServerPlayer player) {
        // Clamped at zero because a negative completion time marks a prerequisite as unknown; a
        // negative clock would be written back as a repair and stay unknown, so it would be
        // repaired again on every refresh.
        long currentDayTime = Math.max(0L, player.f_8924_.m_129783_().m_46468_());
        Map<ResourceLocation, RpgQuestDefinition> definitions =
            RpgDefinitionRegistry.instance().quests();
        // Holders let the mutation lambda hand its results out; started stays null if the lambda
        // never ran.
        AtomicReference<List<RpgQuestDefinition>> started = new AtomicReference<>();
        AtomicReference<Integer> repairedTimestamps = new AtomicReference<>(0);

        PlayerRpgSyncService.mutateAndSyncIfChanged(player, data -> {
            // Repairs run before any start attempt, so a successor's day delay is measured from
            // currentDayTime rather than blocked by an unknown completion time.
            int repairs = repairUnknownPrerequisiteTimes(data, definitions, currentDayTime);
            List<RpgQuestDefinition> newlyStarted = new ArrayList<>();
            for (RpgQuestDefinition definition : definitions.values()) {
                if (definition.activation().trigger()
                    != RpgQuestDefinition.StartTrigger.AFTER_PREREQUISITES) {
                    continue;
                }
                RpgQuestDelayedActivationPolicy.ActivationResult result =
                    RpgQuestDelayedActivationPolicy.attemptStart(data, definition, currentDayTime);
                if (result.started()) {
                    newlyStarted.add(definition);
                }
            }
            repairedTimestamps.set(repairs);
            started.set(List.copyOf(newlyStarted));
            // True only when something was repaired or started; otherwise nothing is synchronized.
            return repairs > 0 || !newlyStarted.isEmpty();
        }, EnumSet.of(PlayerRpgField.QUESTS));

        List<RpgQuestDefinition> resolved = started.get();
        // The mutation did not run, so nothing was repaired or started.
        if (resolved == null) {
            return RefreshResult.empty();
        }
        // Start events are posted only after the mutation has returned, never from inside it.
        resolved.forEach(definition ->
            MinecraftForge.EVENT_BUS.post(new RpgQuestStartedEvent(player, definition)));
        return new RefreshResult(repairedTimestamps.get(), resolved);
    }

    /**
     * Quest records may have missing completion times. Once such a prerequisite of an automatic
     * successor for the player's class is observed, it is pinned to the current server clock so the
     * successor's day delay can be measured from it.
     */
    private static int repairUnknownPrerequisiteTimes(
        PlayerRpgData data,
        Map<ResourceLocation, RpgQuestDefinition> definitions,
        long currentDayTime
    ) {
        int repaired = 0;
        for (RpgQuestDefinition successor : definitions.values()) {
            if (successor.activation().trigger()
                    != RpgQuestDefinition.StartTrigger.AFTER_PREREQUISITES
                || !successor.prerequisites().requiredClassId().equals(data.classId())) {
                continue;
            }
            for (ResourceLocation prerequisiteId
                : successor.prerequisites().completedQuestIds()) {
                QuestProgress prerequisite = data.quest(prerequisiteId).orElse(null);
                // Only completed records with at least one completion and a negative completion
                // time are repaired; known times are never overwritten.
                if (prerequisite == null || prerequisite.status() != QuestProgress.Status.COMPLETED
                    || prerequisite.completionCount() <= 0
                    || prerequisite.completionDayTime() >= 0L) {
                    continue;
                }
                prerequisite.setCompletionDayTime(currentDayTime);
                repaired++;
            }
        }
        return repaired;
    }

    /** Immutable outcome returned by one successor activation scan. */
    public record RefreshResult(
        int repairedTimestamps,
        List<RpgQuestDefinition> startedDefinitions
    ) {
        /**
         * Negative repair counts become 0, and the started list is copied so callers cannot change
         * it later.
         */
        public RefreshResult {
            repairedTimestamps = Math.max(0, repairedTimestamps);
            startedDefinitions = List.copyOf(startedDefinitions);
        }

        public static RefreshResult empty() {
            return new RefreshResult(0, List.of());
        }

        public boolean started(ResourceLocation questId) {
            return startedDefinitions.stream().anyMatch(definition -> definition.id()
                    .equals(questId));
        }
    }
}
