/*
 * Handles a Thargus interaction for one server player. It stops if the class check rejects the
 * player or if the delayed-activation refresh started any quest. Otherwise it either follows up on
 * the first active quest whose giver is Thargus, or tries to start the iron spear quest and
 * branches on the activation status. Before showing anything for an active quest, it refreshes
 * collection progress and completes the quest automatically when satisfied. Dialogue goes through
 * DialoguePresentationService with a chat fallback, idle scenes are chosen through
 * ThargusInteractionPolicy, and objective lines are printed from the player's stored progress.
 */
package com.alrinia.marshalscharge.content.entity.thargus;

import com.alrinia.marshalscharge.MarshalsCharge;
import com.alrinia.marshalscharge.dialogue.DialoguePresentationService;
import com.alrinia.marshalscharge.rpg.capability.ModCapabilities;
import com.alrinia.marshalscharge.rpg.definition.RpgQuestDefinition;
import com.alrinia.marshalscharge.rpg.quest.RpgQuestActivationService;
import com.alrinia.marshalscharge.rpg.quest.RpgQuestObjectiveIds;

import java.util.Objects;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.registries.ForgeRegistries;

public final class ThargusInteractionService {

    /**
     * All ids share the marshals_charge namespace via id(); THARGUS_ID is matched against quest
     * giver ids and MARSHAL_CLASS_ID is passed to the class check.
     */
    public static final ResourceLocation THARGUS_ID = id("thargus");
    public static final ResourceLocation MARSHAL_CLASS_ID = id("marshal");
    public static final ResourceLocation IRON_SPEAR_QUEST_ID = id("marshal/iron_spear");
    public static final ResourceLocation IRON_LONGSWORD_QUEST_ID = id("marshal/iron_longsword");
    public static final ResourceLocation STRIDE_ARMOR_QUEST_ID = id("marshal/stride_armor");
    public static final ResourceLocation DIAMOND_POLEARM_QUEST_ID = id("marshal/diamond_polearm");
    public static final ResourceLocation DIAMOND_LONGSWORD_QUEST_ID = id("marshal/diamond_longsword");
    public static final ResourceLocation ORDER_ARMOR_QUEST_ID = id("marshal/order_armor");
    public static final ResourceLocation NETHERITE_HALBERD_QUEST_ID = id("marshal/netherite_halberd");
    public static final ResourceLocation NETHERITE_LONGSWORD_QUEST_ID = id("marshal/netherite_longsword");
    public static final ResourceLocation REGAL_ARMOR_QUEST_ID = id("marshal/regal_armor");

    private ThargusInteractionService() {
    }

    public static void interact(ServerPlayer player, int npcEntityId, boolean firstIdleVariant) {
        // When rejectWrongClass returns true, nothing further runs here.
        if (com.alrinia.marshalscharge.dialogue.NpcClassDialogueService.rejectWrongClass(
                player,
                MARSHAL_CLASS_ID,
                com.alrinia.marshalscharge.dialogue.DialogueSceneDefinition.Speaker.THARGUS,
                npcEntityId
        )) return;
        var delayed = com.alrinia.marshalscharge.rpg.quest.RpgQuestDelayedActivationService.refresh(player);
        // Any definition started by the delayed refresh ends the interaction before the
        // active-quest lookup.
        if (!delayed.startedDefinitions().isEmpty()) return;

        // An active Thargus quest takes precedence over the iron spear start below.
        RpgQuestDefinition active = activeThargusQuest(player);
        if (active != null) {
            var refreshed = com.alrinia.marshalscharge.rpg.quest.RpgQuestCollectionService.refresh(player);
            // Completion happens only if the refresh lists the quest as satisfied and
            // completeAutomatic reports completed; otherwise the idle line and progress are shown
            // instead.
            if (refreshed.satisfiedQuests().contains(active.id())
                    && com.alrinia.marshalscharge.rpg.quest.RpgQuestCompletionService
                    .completeAutomatic(player, active.id()).completed()) return;
            presentIdle(player, npcEntityId, true, firstIdleVariant);
            presentObjectiveProgress(player, active);
            return;
        }
        // Reached only with no active Thargus quest; the status of starting the iron spear quest
        // decides what is shown.
        var outcome = RpgQuestActivationService.startFromNpc(player, IRON_SPEAR_QUEST_ID, THARGUS_ID);
        var status = outcome.result().status();
        switch (status) {
            case STARTED -> {
                // The refresh runs before the introduction, and every satisfied quest in its
                // result, not only the new one, is auto-completed after the introduction is shown.
                var refreshed = com.alrinia.marshalscharge.rpg.quest.RpgQuestCollectionService.refresh(player);
                // requireNonNull turns a missing definition into a NullPointerException with the
                // message "definition".
                presentIntroduction(player, Objects.requireNonNull(outcome.definition(), "definition"), npcEntityId);
                refreshed.satisfiedQuests().forEach(questId ->
                        com.alrinia.marshalscharge.rpg.quest.RpgQuestCompletionService.completeAutomatic(player, questId));
            }
            case ALREADY_ACTIVE -> {
                var refreshed = com.alrinia.marshalscharge.rpg.quest.RpgQuestCollectionService.refresh(player);
                // Unlike the active-quest branch, the completion result is not checked: the method
                // returns whenever the quest is listed as satisfied.
                if (refreshed.satisfiedQuests().contains(IRON_SPEAR_QUEST_ID)) {
                    com.alrinia.marshalscharge.rpg.quest.RpgQuestCompletionService
                            .completeAutomatic(player, IRON_SPEAR_QUEST_ID);
                    return;
                }
                presentIdle(player, npcEntityId, true, firstIdleVariant);
                presentObjectiveProgress(player, Objects.requireNonNull(outcome.definition(), "definition"));
            }
            // Both statuses pass active=false, so a waiting idle scene is shown.
            case ALREADY_COMPLETED, PREVIOUSLY_FAILED -> presentIdle(player, npcEntityId, false, firstIdleVariant);
            case WRONG_CLASS -> player.m_213846_(Component.m_237115_("message.marshals_charge.thargus.marshal_only")
                    .m_130940_(ChatFormatting.GOLD));
            // The required level comes from the definition's prerequisites and fills the message
            // argument.
            case LEVEL_TOO_LOW -> player.m_213846_(Component.m_237110_(
                    "message.marshals_charge.thargus.level_required",
                    outcome.definition().prerequisites().minimumLevel()
            ).m_130940_(ChatFormatting.GOLD));
            // Any other status tells the player the quest is unavailable and logs the status with
            // the player's profile name.
            default -> {
                player.m_213846_(Component.m_237115_("message.marshals_charge.thargus.unavailable")
                        .m_130940_(ChatFormatting.RED));
                MarshalsCharge.LOGGER.warn(
                        "Thargus could not start quest {} for {}: {}",
                        IRON_SPEAR_QUEST_ID,
                        player.m_36316_().getName(),
                        status
                );
            }
        }
    }

    /**
     * Scans registered quests whose giver is THARGUS_ID and returns the first the player's data
     * marks ACTIVE; a missing capability, no stored progress or no match gives null. Which match
     * comes first follows the iteration order of quests().values().
     */
    private static RpgQuestDefinition activeThargusQuest(ServerPlayer player) {
        return player.getCapability(ModCapabilities.PLAYER_RPG_DATA).resolve().map(data ->
                com.alrinia.marshalscharge.rpg.definition.RpgDefinitionRegistry.instance().quests().values()
                        .stream()
                        .filter(definition -> definition.giverId().equals(THARGUS_ID))
                        .filter(definition -> data.quest(definition.id())
                                .map(progress -> progress.status()
                                        == com.alrinia.marshalscharge.rpg.QuestProgress.Status.ACTIVE)
                                .orElse(false))
                        .findFirst()
                        .orElse(null)).orElse(null);
    }

    private static void presentIntroduction(
            ServerPlayer player,
            RpgQuestDefinition definition,
            int npcEntityId
    ) {
        // If the offer scene fails to open, four chat lines replace it; the started message,
        // objectives header and progress lines are sent in either case.
        boolean opened = DialoguePresentationService.open(
                player,
                definition.dialogue().onOffer(),
                npcEntityId
        );
        if (!opened) {
            presentIntroductionChatFallback(player);
        }
        player.m_213846_(Component.m_237110_(
                "message.marshals_charge.quest.started",
                Component.m_237115_(definition.display().titleKey())
        ).m_130940_(ChatFormatting.AQUA));
        player.m_213846_(Component.m_237115_("message.marshals_charge.quest.objectives")
                .m_130940_(ChatFormatting.YELLOW));
        presentObjectiveProgress(player, definition);
    }

    /**
     * The first line takes the player's display name as its argument; the keys stay on the iron
     * spear offer whatever definition was passed to presentIntroduction.
     */
    private static void presentIntroductionChatFallback(ServerPlayer player) {
        player.m_213846_(Component.m_237110_(
                "dialogue.marshals_charge.thargus.iron_spear.offer.1",
                player.m_5446_()
        ).m_130940_(ChatFormatting.GOLD));
        player.m_213846_(Component.m_237115_("dialogue.marshals_charge.thargus.iron_spear.offer.2")
                .m_130940_(ChatFormatting.GOLD));
        player.m_213846_(Component.m_237115_("dialogue.marshals_charge.thargus.iron_spear.offer.3")
                .m_130940_(ChatFormatting.GOLD));
        player.m_213846_(Component.m_237115_("dialogue.marshals_charge.thargus.iron_spear.offer.4")
                .m_130940_(ChatFormatting.GOLD));
    }

    private static void presentIdle(
            ServerPlayer player,
            int npcEntityId,
            boolean active,
            boolean firstIdleVariant
    ) {
        // The fixed true and false first flags skip REQUEST_INTRODUCTION, so only active and
        // variant decide, e.g. active=false with firstIdleVariant=false gives WAITING_IDLE_TWO.
        var route = ThargusInteractionPolicy.route(true, false, active, firstIdleVariant);
        IdlePresentation presentation = switch (route) {
            case ACTIVE_IDLE_ONE -> new IdlePresentation(
                    id("thargus/idle/active_idle_one"),
                    "dialogue.marshals_charge.thargus.idle.active.1"
            );
            case ACTIVE_IDLE_TWO -> new IdlePresentation(
                    id("thargus/idle/active_idle_two"),
                    "dialogue.marshals_charge.thargus.idle.active.2"
            );
            case WAITING_IDLE_ONE -> new IdlePresentation(
                    id("thargus/idle/waiting_idle_one"),
                    "dialogue.marshals_charge.thargus.idle.waiting.1"
            );
            case WAITING_IDLE_TWO -> new IdlePresentation(
                    id("thargus/idle/waiting_idle_two"),
                    "dialogue.marshals_charge.thargus.idle.waiting.2"
            );
            // Not reached with the flags passed above, but the switch expression must cover every
            // constant.
            case REQUEST_INTRODUCTION -> throw new IllegalStateException("Existing quest routed to introduction");
        };
        // The route's chat key is sent in gold only when its scene fails to open.
        if (!DialoguePresentationService.open(player, presentation.sceneId(), npcEntityId)) {
            player.m_213846_(Component.m_237115_(presentation.translationKey())
                    .m_130940_(ChatFormatting.GOLD));
        }
    }

    /**
     * Uses the item registry for COLLECT_ITEM and the entity-type registry for KILL_ENTITY; a null
     * lookup or any other type falls back to the raw id text.
     */
    private static Component objectiveTargetName(RpgQuestDefinition.Objective objective) {
        if (objective.type() == RpgQuestDefinition.ObjectiveType.COLLECT_ITEM) {
            var item = ForgeRegistries.ITEMS.getValue(objective.targetId());
            if (item != null) return item.m_41466_();
        } else if (objective.type() == RpgQuestDefinition.ObjectiveType.KILL_ENTITY) {
            var entityType = ForgeRegistries.ENTITY_TYPES.getValue(objective.targetId());
            if (entityType != null) return entityType.m_20676_();
        }
        return Component.m_237113_(objective.targetId().toString());
    }

    /**
     * Prints one line per objective in definition order, using the count stored under
     * RpgQuestObjectiveIds.progressId or 0. A line turns green once current reaches amount, e.g. 3
     * of 3 is green and 2 of 3 gray. Nothing prints without the capability or stored progress for
     * the quest.
     */
    static void presentObjectiveProgress(ServerPlayer player, RpgQuestDefinition definition) {
        player.getCapability(ModCapabilities.PLAYER_RPG_DATA).ifPresent(data ->
                data.quest(definition.id()).ifPresent(progress ->
                        definition.objectives().forEach(objective -> {
                            long current = progress.objectiveProgress().getOrDefault(
                                    RpgQuestObjectiveIds.progressId(
                                            definition.id(),
                                            objective.id()
                                    ),
                                    0L
                            );
                            player.m_213846_(Component.m_237110_(
                                            "message.marshals_charge.quest.objective_progress_line",
                                            objectiveTargetName(objective),
                                            current,
                                            objective.amount()
                                    )
                                    .m_130940_(current >= objective.amount()
                                            ? ChatFormatting.GREEN
                                            : ChatFormatting.GRAY));
                        })));
    }

    private static ResourceLocation id(String path) {
        // requireNonNull raises if m_214293_ returns null for the given path.
        return Objects.requireNonNull(ResourceLocation.m_214293_("marshals_charge", path));
    }

    /**
     * Pairs the dialogue scene to open with the chat key used when opening fails.
     */
    private record IdlePresentation(ResourceLocation sceneId, String translationKey) {
    }
}
