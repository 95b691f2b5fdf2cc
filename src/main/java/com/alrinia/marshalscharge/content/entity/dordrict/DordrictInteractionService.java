/*
 * Runs a druid player's conversation with Dordrict, deciding on each interaction whether to reject
 * the player's class, defer to delayed quest starts, advance an active commission or offer the
 * first one. openCommission drives the flow and calls activeDordrictQuest to find an ACTIVE quest
 * whose giver is Dordrict. It then uses the collection and completion services to finish any quest
 * whose objectives are already met. Dialogue scenes are tried first through
 * DialoguePresentationService, with translation-key lines as the fallback when a scene does not
 * open. presentObjectiveProgress is package-visible so the quest event handlers can print the same
 * progress lines.
 */
package com.alrinia.marshalscharge.content.entity.dordrict;

import com.alrinia.marshalscharge.MarshalsCharge;
import com.alrinia.marshalscharge.dialogue.DialoguePresentationService;
import com.alrinia.marshalscharge.dialogue.DialogueSceneDefinition;
import com.alrinia.marshalscharge.dialogue.NpcClassDialogueService;
import com.alrinia.marshalscharge.rpg.PlayerRpgData;
import com.alrinia.marshalscharge.rpg.QuestProgress;
import com.alrinia.marshalscharge.rpg.capability.ModCapabilities;
import com.alrinia.marshalscharge.rpg.definition.RpgDefinitionRegistry;
import com.alrinia.marshalscharge.rpg.definition.RpgQuestDefinition;
import com.alrinia.marshalscharge.rpg.quest.RpgQuestActivationPolicy;
import com.alrinia.marshalscharge.rpg.quest.RpgQuestActivationService;
import com.alrinia.marshalscharge.rpg.quest.RpgQuestCollectionPolicy;
import com.alrinia.marshalscharge.rpg.quest.RpgQuestCollectionService;
import com.alrinia.marshalscharge.rpg.quest.RpgQuestCompletionService;
import com.alrinia.marshalscharge.rpg.quest.RpgQuestDelayedActivationService;
import com.alrinia.marshalscharge.rpg.quest.RpgQuestObjectiveIds;
import com.alrinia.marshalscharge.rpg.quest.RpgQuestObjectiveNames;

import java.util.List;
import java.util.Objects;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;

/**
 * Handles druid players talking to Dordrict about his commission campaign.
 */
public final class DordrictInteractionService {

    /**
     * Used both to match a quest's giverId and as the NPC id passed when starting the first quest.
     */
    public static final ResourceLocation DORDRICT_ID = id("dordrict");
    /**
     * Class id given to the wrong-class check; only players who pass it reach the quest logic in
     * openCommission.
     */
    public static final ResourceLocation DRUID_CLASS_ID = id("druid");
    /**
     * The only quest openCommission starts itself; the quest-started event handler skips it
     * because this class already presents its introduction.
     */
    public static final ResourceLocation NATURAL_ORDER_QUEST_ID = id("druid/natural_order");
    public static final ResourceLocation BOUNTIFUL_IRON_QUEST_ID = id("druid/bountiful_harvest_iron");
    public static final ResourceLocation IRON_ARMOR_QUEST_ID = id("druid/iron_armor");
    public static final ResourceLocation EARTHMOTHER_QUEST_ID =
            id("druid/earthmother_provides");
    public static final ResourceLocation BOUNTIFUL_DIAMOND_QUEST_ID =
            id("druid/bountiful_harvest_diamond");
    public static final ResourceLocation DIAMOND_ARMOR_QUEST_ID =
            id("druid/diamond_armor");
    public static final ResourceLocation NETHERITE_STAFF_QUEST_ID =
            id("druid/netherite_staff");
    public static final ResourceLocation BOUNTIFUL_NETHERITE_QUEST_ID =
            id("druid/bountiful_harvest_netherite");
    public static final ResourceLocation ARCHDRUID_ARMOR_QUEST_ID =
            id("druid/archdruid_armor");
    /**
     * The nine Dordrict quest ids in commission order, from the natural order quest through the
     * archdruid armor.
     */
    public static final List<ResourceLocation> CAMPAIGN = List.of(
            NATURAL_ORDER_QUEST_ID,
            BOUNTIFUL_IRON_QUEST_ID,
            IRON_ARMOR_QUEST_ID,
            EARTHMOTHER_QUEST_ID,
            BOUNTIFUL_DIAMOND_QUEST_ID,
            DIAMOND_ARMOR_QUEST_ID,
            NETHERITE_STAFF_QUEST_ID,
            BOUNTIFUL_NETHERITE_QUEST_ID,
            ARCHDRUID_ARMOR_QUEST_ID
    );

    private DordrictInteractionService() {
    }

    /**
     * Every path returns true, so the interaction always counts as handled, even when the player
     * is rejected or nothing can start. The order matters: class check, then delayed starts, then
     * any active commission, and only when none is active does it try to start the natural order
     * quest.
     */
    public static boolean openCommission(ServerPlayer player, DordrictEntity dordrict) {
        final int npcEntityId = dordrict.m_19879_();

        if (NpcClassDialogueService.rejectWrongClass(
                player,
                DRUID_CLASS_ID,
                DialogueSceneDefinition.Speaker.DORDRICT,
                npcEntityId
        )) {
            return true;
        }

        // Delayed activations are refreshed first; if that started any quest, the interaction ends
        // here so the new start is not followed by an offer or idle line.
        final var delayed = RpgQuestDelayedActivationService.refresh(player);
        if (!delayed.startedDefinitions().isEmpty()) {
            return true;
        }

        // An active Dordrict quest takes priority over trying to start the natural order quest
        // again.
        final RpgQuestDefinition active = activeDordrictQuest(player);
        if (active != null) {
            // Collection is refreshed before the check so items the player already carries count
            // toward the objectives.
            final RpgQuestCollectionPolicy.RefreshResult refreshed =
                    RpgQuestCollectionService.refresh(player);
            // When the active quest is satisfied and automatic completion succeeds, nothing else
            // is shown; if completion reports failure, the idle line and progress lines are shown
            // instead.
            if (refreshed.satisfiedQuests().contains(active.id())
                    && RpgQuestCompletionService.completeAutomatic(player, active.id()).completed()) {
                return true;
            }
            presentIdle(player, npcEntityId, true);
            presentObjectiveProgress(player, active);
            return true;
        }

        final RpgQuestActivationService.ActivationOutcome outcome = RpgQuestActivationService.startFromNpc(
                player,
                NATURAL_ORDER_QUEST_ID,
                DORDRICT_ID
        );

        final RpgQuestActivationPolicy.ActivationStatus status = outcome.result().status();
        switch (status) {
            // The collection refresh runs before the introduction and the completions run after
            // it, so an objective that is already met finishes right after the offer lines. Every
            // satisfied quest in the result is completed, not just the natural order one.
            case STARTED -> {
                final RpgQuestDefinition definition = Objects.requireNonNull(outcome.definition(), "definition");
                final RpgQuestCollectionPolicy.RefreshResult refreshed =
                        RpgQuestCollectionService.refresh(player);
                presentIntroduction(player, definition, npcEntityId);
                refreshed.satisfiedQuests().forEach(questId ->
                        RpgQuestCompletionService.completeAutomatic(player, questId));
            }

            // Only the natural order quest is checked here: if it is satisfied, completion runs
            // and the method returns without the idle line; otherwise the player gets
            // get_back_to_work plus the progress lines.
            case ALREADY_ACTIVE -> {
                final RpgQuestDefinition definition = Objects.requireNonNull(outcome.definition(), "definition");
                final RpgQuestCollectionPolicy.RefreshResult refreshed =
                        RpgQuestCollectionService.refresh(player);
                if (refreshed.satisfiedQuests().contains(NATURAL_ORDER_QUEST_ID)) {
                    RpgQuestCompletionService.completeAutomatic(player, NATURAL_ORDER_QUEST_ID);
                    return true;
                }
                presentIdle(player, npcEntityId, true);
                presentObjectiveProgress(player, definition);
            }

            // Both statuses get the come_back_soon idle line and no progress lines.
            case ALREADY_COMPLETED, PREVIOUSLY_FAILED ->
                    presentIdle(player, npcEntityId, false);

            // Gold message carrying the minimum level from the quest's prerequisites; unlike the
            // branches above, the definition is used without a non-null check.
            case LEVEL_TOO_LOW ->
                    player.m_213846_(Component.m_237110_(
                                    "message.marshals_charge.dordrict.level_required",
                                    outcome.definition().prerequisites().minimumLevel()
                            )
                            .m_130940_(ChatFormatting.GOLD));

            // Any other status gets a red unavailable message and a server warning that names the
            // quest, the player and the status.
            default -> {
                player.m_213846_(Component.m_237115_("message.marshals_charge.dordrict.unavailable")
                        .m_130940_(ChatFormatting.RED));
                MarshalsCharge.LOGGER.warn(
                        "Dordrict could not start quest {} for {}: {}",
                        NATURAL_ORDER_QUEST_ID,
                        player.m_36316_().getName(),
                        status
                );
            }
        }

        return true;
    }

    /**
     * Scans every registered quest for one given by Dordrict whose stored progress is ACTIVE, and
     * returns the first one in registry iteration order. Returns null when the player has no RPG
     * data capability or no such quest is active; a quest with no progress entry counts as not
     * active.
     */
    private static RpgQuestDefinition activeDordrictQuest(ServerPlayer player) {
        return player.getCapability(ModCapabilities.PLAYER_RPG_DATA)
                .resolve()
                .map(data -> RpgDefinitionRegistry.instance().quests().values().stream()
                        .filter(definition -> definition.giverId().equals(DORDRICT_ID))
                        .filter(definition -> data.quest(definition.id())
                                .map(progress -> progress.status() == QuestProgress.Status.ACTIVE)
                                .orElse(false))
                        .findFirst()
                        .orElse(null))
                .orElse(null);
    }

    /**
     * Tries the definition's onOffer scene. If it does not open, four fallback lines are built
     * from the fixed natural_order offer keys numbered 1 to 4, whatever definition was passed. The
     * started message, the objectives header and the progress lines follow in both cases.
     */
    private static void presentIntroduction(
            ServerPlayer player,
            RpgQuestDefinition definition,
            int npcEntityId
    ) {
        if (!DialoguePresentationService.open(player, definition.dialogue().onOffer(), npcEntityId)) {
            for (int line = 1; line <= 4; line++) {
                player.m_213846_(Component.m_237115_(
                                "dialogue.marshals_charge.dordrict.natural_order.offer." + line
                        )
                        .m_130940_(ChatFormatting.GOLD));
            }
        }
        player.m_213846_(Component.m_237110_(
                        "message.marshals_charge.quest.started",
                        Component.m_237115_(definition.display().titleKey())
                )
                .m_130940_(ChatFormatting.AQUA));
        player.m_213846_(Component.m_237115_("message.marshals_charge.quest.objectives")
                .m_130940_(ChatFormatting.YELLOW));
        presentObjectiveProgress(player, definition);
    }

    /**
     * active selects the get_back_to_work scene and key, otherwise come_back_soon; each scene id
     * and fallback key share a path, so the two must be changed together. The gold fallback line
     * is used only when the scene fails to open.
     */
    private static void presentIdle(ServerPlayer player, int npcEntityId, boolean active) {
        final ResourceLocation sceneId = active
                ? id("dordrict/druid/get_back_to_work")
                : id("dordrict/druid/come_back_soon");
        final String fallback = active
                ? "dialogue.marshals_charge.dordrict.druid.get_back_to_work"
                : "dialogue.marshals_charge.dordrict.druid.come_back_soon";
        if (!DialoguePresentationService.open(player, sceneId, npcEntityId)) {
            player.m_213846_(Component.m_237115_(fallback).m_130940_(ChatFormatting.GOLD));
        }
    }

    /**
     * Prints one line per objective with its name, current count and required amount, and prints
     * nothing when the player lacks the capability or has no progress entry for the quest. A
     * counter missing from objectiveProgress reads as 0, and a line turns green once current
     * reaches the amount: 5 of 5 is green, 3 of 5 is gray.
     */
    static void presentObjectiveProgress(ServerPlayer player, RpgQuestDefinition definition) {
        player.getCapability(ModCapabilities.PLAYER_RPG_DATA).ifPresent(rpgData ->
                rpgData.quest(definition.id()).ifPresent(progress ->
                        definition.objectives().forEach(objective -> {
                            final long current = progress.objectiveProgress()
                                    .getOrDefault(RpgQuestObjectiveIds.progressId(
                                            definition.id(),
                                            objective.id()
                                    ), 0L);
                            player.m_213846_(Component.m_237110_(
                                            "message.marshals_charge.quest.objective_progress_line",
                                            RpgQuestObjectiveNames.name(objective.type(), objective.targetId()),
                                            current,
                                            objective.amount()
                                    )
                                    .m_130940_(current >= objective.amount()
                                            ? ChatFormatting.GREEN
                                            : ChatFormatting.GRAY));
                        })));
    }

    /**
     * Builds ids in the marshals_charge namespace; requireNonNull turns a null result into an
     * immediate NullPointerException, which for the static ids happens during class
     * initialization.
     */
    private static ResourceLocation id(String path) {
        return Objects.requireNonNull(ResourceLocation.m_214293_("marshals_charge", path));
    }
}
