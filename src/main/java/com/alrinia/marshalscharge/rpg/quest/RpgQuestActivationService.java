/*
 * Runs an NPC quest start on the server. It resolves the quest definition, applies
 * RpgQuestActivationPolicy inside PlayerRpgSyncService.mutateAndSyncIfChanged with only the QUESTS
 * field listed, and posts RpgQuestStartedEvent when the attempt started or restarted the quest.
 * The returned outcome always holds a result, and it holds the definition whenever the quest id
 * was found.
 */
package com.alrinia.marshalscharge.rpg.quest;

import com.alrinia.marshalscharge.network.sync.PlayerRpgSyncService;
import com.alrinia.marshalscharge.rpg.PlayerRpgField;
import com.alrinia.marshalscharge.rpg.definition.RpgDefinitionRegistry;
import com.alrinia.marshalscharge.rpg.definition.RpgQuestDefinition;

import java.util.EnumSet;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicReference;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.common.MinecraftForge;

/** Server orchestration for quest starts: mutates player data, syncs it and posts the event. */
public final class RpgQuestActivationService {
    private RpgQuestActivationService() {}

    public static ActivationOutcome startFromNpc(
            ServerPlayer player,
            ResourceLocation questId,
            ResourceLocation interactingNpcId) {
        Objects.requireNonNull(player, "player");
        Objects.requireNonNull(questId, "questId");
        Objects.requireNonNull(interactingNpcId, "interactingNpcId");
        RpgQuestDefinition definition = RpgDefinitionRegistry.instance()
                .findQuest(questId)
                .orElse(null);
        // An unknown id is answered without touching player data, and the outcome carries a null
        // definition.
        if (definition == null) {
            return new ActivationOutcome(
                    new RpgQuestActivationPolicy.ActivationResult(
                            RpgQuestActivationPolicy.ActivationStatus.UNKNOWN_QUEST,
                            questId,
                            null),
                    null);
        }
        // Carries the policy result out of the mutator lambda, which cannot assign a local
        // variable.
        AtomicReference<RpgQuestActivationPolicy.ActivationResult> result =
                new AtomicReference<>();
        PlayerRpgSyncService.mutateAndSyncIfChanged(
                player,
                data -> {
                    // This value fills the policy's currentDayTime parameter, which drives restart
                    // cooldowns.
                    RpgQuestActivationPolicy.ActivationResult attempt =
                            RpgQuestActivationPolicy.attemptNpcStart(
                                    data,
                                    definition,
                                    interactingNpcId,
                                    player.f_8924_.m_129783_().m_46468_());
                    result.set(attempt);
                    // Returning started() tells the sync service whether the data changed, so
                    // rejected attempts return false.
                    return attempt.started();
                },
                EnumSet.of(PlayerRpgField.QUESTS));
        RpgQuestActivationPolicy.ActivationResult resolved = result.get();
        // A null result means the mutator never ran, and that case is reported as
        // CAPABILITY_UNAVAILABLE.
        if (resolved == null) {
            resolved = new RpgQuestActivationPolicy.ActivationResult(
                    RpgQuestActivationPolicy.ActivationStatus.CAPABILITY_UNAVAILABLE,
                    questId,
                    null);
        } else if (resolved.started()) {
            // Posted only after the mutate-and-sync call has returned, and only for STARTED or
            // RESTARTED.
            MinecraftForge.EVENT_BUS.post(new RpgQuestStartedEvent(player, definition));
        }
        return new ActivationOutcome(resolved, definition);
    }

    /** The activation result together with its definition, which is null for unknown quests. */
    public record ActivationOutcome(
            RpgQuestActivationPolicy.ActivationResult result,
            RpgQuestDefinition definition) {
        public ActivationOutcome {
            Objects.requireNonNull(result, "result");
        }

        public boolean started() {
            return result.started();
        }
    }
}
