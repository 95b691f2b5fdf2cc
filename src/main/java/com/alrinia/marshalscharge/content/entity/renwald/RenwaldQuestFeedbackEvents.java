/*
 * Listens to quest start and completion events and sends chat feedback only for quests whose giver
 * id is renwald. On start it presents the offer dialogue, then the quest title, an objectives
 * header and one progress line per objective. On completion it presents the completion dialogue
 * and the title, then reward lines for unlocked recipes, granted or pending items and applied
 * experience. Dialogue goes through the retry queue when possible. Otherwise it falls back to
 * three gold chat lines built from the quest id.
 */
package com.alrinia.marshalscharge.content.entity.renwald;

import com.alrinia.marshalscharge.dialogue.DialoguePresentationRetryService;
import com.alrinia.marshalscharge.rpg.QuestProgress;
import com.alrinia.marshalscharge.rpg.capability.ModCapabilities;
import com.alrinia.marshalscharge.rpg.definition.RpgQuestDefinition;
import com.alrinia.marshalscharge.rpg.quest.RpgQuestCompletedEvent;
import com.alrinia.marshalscharge.rpg.quest.RpgQuestObjectiveIds;
import com.alrinia.marshalscharge.rpg.quest.RpgQuestStartedEvent;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.Item;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.ForgeRegistries;

/** Chat feedback for quests given by Renwald. */
@Mod.EventBusSubscriber(modid = "marshals_charge")
public final class RenwaldQuestFeedbackEvents {
	private static final ResourceLocation RENWALD_ID = ResourceLocation.fromNamespaceAndPath("marshals_charge", "renwald");

	private RenwaldQuestFeedbackEvents() {
	}

	@SubscribeEvent
	public static void onQuestStarted(RpgQuestStartedEvent event) {
		if (!RENWALD_ID.equals(event.definition().giverId())) {
			return;
		}
		// A false result means the dialogue was not queued, so fixed translation lines are sent
		// instead.
		if (!DialoguePresentationRetryService.enqueue(
			event.player(),
			event.definition().dialogue().onOffer()
		)) {
			presentLines(event.player(), dialoguePrefix(event.definition(), "offer"));
		}
		event.player().m_213846_(Component.m_237110_(
			"message.marshals_charge.quest.started",
			new Object[]{Component.m_237115_(event.definition().display().titleKey())}
		).m_130940_(ChatFormatting.AQUA));
		event.player().m_213846_(
			Component.m_237115_("message.marshals_charge.quest.objectives").m_130940_(ChatFormatting.YELLOW)
		);
		presentObjectiveProgress(event.player(), event.definition());
	}

	@SubscribeEvent
	public static void onQuestCompleted(RpgQuestCompletedEvent event) {
		if (!RENWALD_ID.equals(event.definition().giverId())) {
			return;
		}
		if (!DialoguePresentationRetryService.enqueue(
			event.player(),
			event.definition().dialogue().onComplete()
		)) {
			presentLines(event.player(), dialoguePrefix(event.definition(), "complete"));
		}
		event.player().m_213846_(Component.m_237110_(
			"message.marshals_charge.quest.completed",
			new Object[]{Component.m_237115_(event.definition().display().titleKey())}
		).m_130940_(ChatFormatting.AQUA));
		// Each recipe-unlock reward gets its own line, named by the recipe's result item.
		event.definition().rewards().stream()
			.filter(reward -> reward.type() == RpgQuestDefinition.RewardType.UNLOCK_RECIPE)
			.forEach(reward -> event.player().m_213846_(Component.m_237110_(
				"message.marshals_charge.quest.recipe_unlocked",
				new Object[]{recipeName(event.player(), reward.targetId())}
			).m_130940_(ChatFormatting.GREEN)));
		event.definition().rewards().stream()
			.filter(reward -> reward.type() == RpgQuestDefinition.RewardType.GRANT_ITEM)
			.forEach(reward -> {
				// The choice uses the delivery totals for the whole event, not for each reward. If
				// anything was granted, every item reward is shown as awarded. If nothing was
				// granted or pending, no item line appears.
				if (event.itemDelivery().itemsGranted() > 0) {
					event.player().m_213846_(Component.m_237110_(
						"message.marshals_charge.quest.item_awarded",
						new Object[]{itemName(reward.targetId())}
					).m_130940_(ChatFormatting.GREEN));
				} else if (event.itemDelivery().itemsPending() > 0) {
					event.player().m_213846_(Component.m_237110_(
						"message.marshals_charge.quest.item_pending",
						new Object[]{itemName(reward.targetId())}
					).m_130940_(ChatFormatting.YELLOW));
				}
			});
		// A null experience award means nothing was applied, so no experience line is sent.
		if (event.experienceAward() != null) {
			event.player().m_213846_(Component.m_237110_(
				"message.marshals_charge.quest.experience_awarded",
				new Object[]{event.experienceAward().appliedExperience()}
			).m_130940_(ChatFormatting.GREEN));
		}
	}

	private static void presentObjectiveProgress(ServerPlayer player, RpgQuestDefinition definition) {
		player.getCapability(ModCapabilities.PLAYER_RPG_DATA).ifPresent(data -> {
			// Without saved progress for this quest, no objective lines are printed, although the
			// header above was already sent.
			QuestProgress progress = data.quest(definition.id()).orElse(null);
			if (progress == null) {
				return;
			}
			definition.objectives().forEach(objective -> {
				// Progress is stored under a combined quest-and-objective key, and a missing entry
				// counts as 0. With an amount of 5, a value of 3 shows in gray and 5 or more in
				// green.
				long current = progress.objectiveProgress()
					.getOrDefault(RpgQuestObjectiveIds.progressId(definition.id(), objective.id()), 0L);
				player.m_213846_(Component.m_237110_(
					"message.marshals_charge.quest.objective_progress_line",
					new Object[]{targetName(objective), current, objective.amount()}
				).m_130940_(current >= objective.amount() ? ChatFormatting.GREEN : ChatFormatting.GRAY));
			});
		});
	}

	private static Component targetName(RpgQuestDefinition.Objective objective) {
		// Items and entity types use their registered display names. Other objective types and
		// unregistered ids fall back to the raw id text.
		if (objective.type() == RpgQuestDefinition.ObjectiveType.COLLECT_ITEM) {
			Item item = ForgeRegistries.ITEMS.getValue(objective.targetId());
			if (item != null) {
				return item.m_41466_();
			}
		} else if (objective.type() == RpgQuestDefinition.ObjectiveType.KILL_ENTITY) {
			EntityType<?> entityType = ForgeRegistries.ENTITY_TYPES.getValue(objective.targetId());
			if (entityType != null) {
				return entityType.m_20676_();
			}
		}
		return Component.m_237113_(objective.targetId().toString());
	}

	/**
	 * A recipe id need not be its result's item id (the smithing upgrades end in "_smithing"), so
	 * the recipe's result names it; an unknown recipe falls back to the item lookup.
	 */
	private static Component recipeName(ServerPlayer player, ResourceLocation recipeId) {
		return player.f_8924_.m_129894_().m_44043_(recipeId)
			.map(recipe -> recipe.m_8043_(player.f_8924_.m_206579_()).m_41720_().m_41466_())
			.orElseGet(() -> itemName(recipeId));
	}

	private static Component itemName(ResourceLocation itemId) {
		Item item = ForgeRegistries.ITEMS.getValue(itemId);
		return item == null ? Component.m_237113_(itemId.toString()) : item.m_41466_();
	}

	private static String dialoguePrefix(RpgQuestDefinition definition, String phase) {
		// Only the last path segment names the commission. A path of "commissions/first" with
		// phase "offer" gives "dialogue.marshals_charge.renwald.first.offer.". A path without a
		// slash is used whole.
		String path = definition.id().m_135815_();
		int separator = path.lastIndexOf('/');
		String commission = separator < 0 ? path : path.substring(separator + 1);
		return "dialogue.marshals_charge.renwald." + commission + "." + phase + ".";
	}

	private static void presentLines(ServerPlayer player, String translationPrefix) {
		// Always sends exactly three lines, with keys ending in 1, 2 and 3, whether or not each
		// key has a translation.
		for (int line = 1; line <= 3; line++) {
			player.m_213846_(Component.m_237115_(translationPrefix + line).m_130940_(ChatFormatting.GOLD));
		}
	}
}
