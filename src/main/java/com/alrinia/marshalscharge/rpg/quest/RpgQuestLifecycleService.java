/*
 * Looks a quest id up in the definition registry and runs the cancel or fail policy on the
 * player's stored RPG data inside PlayerRpgSyncService.mutateAndSyncIfChanged, limited to the
 * QUESTS field. The lambda passes the policy result out through an AtomicReference and returns
 * whether anything changed. When the result reports a change, a canceled or failed event is posted
 * on the Forge bus afterwards. An unknown id yields UNKNOWN_QUEST. A lambda that never ran yields
 * CAPABILITY_UNAVAILABLE.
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

/** Applies active quest terminal transitions to the player's persisted state. */
public final class RpgQuestLifecycleService {
    private RpgQuestLifecycleService() {}

    public static Outcome cancel(ServerPlayer player, ResourceLocation questId) {
        return transition(player, questId, null, true);
    }

    /**
     * Only fail requires a reason; cancel passes null, which is harmless because only the fail
     * branch puts reasonId into an event.
     */
    public static Outcome fail(ServerPlayer player, ResourceLocation questId, ResourceLocation reasonId) {
        Objects.requireNonNull(reasonId, "reasonId");
        return transition(player, questId, reasonId, false);
    }

    private static Outcome transition(ServerPlayer player, ResourceLocation questId,
            ResourceLocation reasonId, boolean cancellation) {
        Objects.requireNonNull(player, "player");
        Objects.requireNonNull(questId, "questId");
        RpgQuestDefinition definition = RpgDefinitionRegistry.instance().findQuest(questId).orElse(null);
        if (definition == null) {
            // The definition is null here, and Outcome allows that because only the result must be
            // non-null.
            return new Outcome(new RpgQuestLifecyclePolicy.TransitionResult(
                    RpgQuestLifecyclePolicy.TransitionStatus.UNKNOWN_QUEST, questId), null);
        }

        // The lambda cannot assign a local variable, so the result leaves it through this holder;
        // if it stays empty, the lambda was not run.
        AtomicReference<RpgQuestLifecyclePolicy.TransitionResult> result = new AtomicReference<>();
        PlayerRpgSyncService.mutateAndSyncIfChanged(player, data -> {
            // The day time is read only on the fail path, because cancel removes the entry and
            // records no time.
            RpgQuestLifecyclePolicy.TransitionResult checked = cancellation
                    ? RpgQuestLifecyclePolicy.cancel(data, definition)
                    : RpgQuestLifecyclePolicy.fail(data, definition,
                            player.f_8924_.m_129783_().m_46468_());
            result.set(checked);
            return checked.changed();
        }, EnumSet.of(PlayerRpgField.QUESTS));

        RpgQuestLifecyclePolicy.TransitionResult resolved = result.get();
        // A missing result is reported as CAPABILITY_UNAVAILABLE, not as a failed transition.
        if (resolved == null) {
            resolved = new RpgQuestLifecyclePolicy.TransitionResult(
                    RpgQuestLifecyclePolicy.TransitionStatus.CAPABILITY_UNAVAILABLE, questId);
        } else if (resolved.changed()) {
            // Events are posted only after mutateAndSyncIfChanged returns, so listeners see the
            // data after the transition.
            if (cancellation) {
                MinecraftForge.EVENT_BUS.post(new RpgQuestCanceledEvent(player, definition));
            } else {
                MinecraftForge.EVENT_BUS.post(new RpgQuestFailedEvent(player, definition, reasonId));
            }
        }
        return new Outcome(resolved, definition);
    }

    /**
     * The definition is null only when the status is UNKNOWN_QUEST.
     */
    public record Outcome(RpgQuestLifecyclePolicy.TransitionResult result,
            RpgQuestDefinition definition) {
        public Outcome {
            Objects.requireNonNull(result, "result");
        }

        public boolean changed() {
            return result.changed();
        }
    }
}
