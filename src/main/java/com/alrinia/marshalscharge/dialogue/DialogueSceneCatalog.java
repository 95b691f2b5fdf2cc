/*
 * Builds a fixed map from scene ID to scene definition once, when the class loads, and answers
 * lookups from it. buildScenes fills an insertion-ordered map in two ways: helpers that generate
 * pages from naming patterns (Thargus and Dordrict commissions, class exchanges, silent Renwald
 * scenes) and scenes written out by hand. Every insertion goes through put, which rejects a
 * repeated ID. The filled map is then copied into an unmodifiable map, so no scene can be added or
 * replaced after loading. Any exception during the build surfaces as a failure to initialize the
 * class.
 */
package com.alrinia.marshalscharge.dialogue;

import com.alrinia.marshalscharge.dialogue.DialogueSceneDefinition.Speaker;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;

import net.minecraft.resources.ResourceLocation;

/**
 * Immutable registry of all dialogue scene definitions, keyed by scene ID. Duplicate IDs are rejected
 * while the registry is built.
 */
public final class DialogueSceneCatalog {
	/**
	 * Filled during static initialization. If buildScenes throws, for example on a duplicate ID or
	 * an empty page list, the class fails to initialize and every later use of it fails too.
	 */
	private static final Map<ResourceLocation, DialogueSceneDefinition> SCENES = buildScenes();

	private DialogueSceneCatalog() {
	}

	/**
	 * Returns empty for an unknown ID. A null sceneId makes the unmodifiable map's get throw
	 * NullPointerException rather than return empty.
	 */
	public static Optional<DialogueSceneDefinition> find(ResourceLocation sceneId) {
		return Optional.ofNullable(SCENES.get(sceneId));
	}

	/**
	 * Returns the shared unmodifiable map itself. Callers cannot change it, and its iteration
	 * order is not the order in which scenes were added.
	 */
	public static Map<ResourceLocation, DialogueSceneDefinition> scenes() {
		return SCENES;
	}

	private static Map<ResourceLocation, DialogueSceneDefinition> buildScenes() {
		// Insertion order holds only while building; it does not survive the Map.copyOf below.
		Map<ResourceLocation, DialogueSceneDefinition> scenes = new LinkedHashMap<>();
		// Each commission yields two scenes, offer and complete. iron_spear has a four-page offer
		// whose first page takes the player's name; every other offer and completion has three
		// pages.
		addCommission(scenes, "iron_spear", 1, 4, 3, true);
		addCommission(scenes, "iron_longsword", 2, 3, 3, false);
		addCommission(scenes, "stride_armor", 3, 3, 3, false);
		addCommission(scenes, "diamond_polearm", 4, 3, 3, false);
		addCommission(scenes, "diamond_longsword", 5, 3, 3, false);
		addCommission(scenes, "order_armor", 6, 3, 3, false);
		addCommission(scenes, "netherite_halberd", 7, 3, 3, false);
		addCommission(scenes, "netherite_longsword", 8, 3, 3, false);
		addCommission(scenes, "regal_armor", 9, 3, 3, false);
		addSinglePage(scenes, "thargus/idle/active_idle_one", "dialogue.marshals_charge.thargus.idle.active.1", "thargus.q0d1");
		addSinglePage(scenes, "thargus/idle/active_idle_two", "dialogue.marshals_charge.thargus.idle.active.2", "thargus.q0d2");
		addSinglePage(scenes, "thargus/idle/waiting_idle_one", "dialogue.marshals_charge.thargus.idle.waiting.1", "thargus.q0d3");
		addSinglePage(scenes, "thargus/idle/waiting_idle_two", "dialogue.marshals_charge.thargus.idle.waiting.2", "thargus.q0d4");
		// Written out by hand because finishing the intro carries its own completion action, while
		// the repeat scene below takes the default NONE.
		put(scenes, new DialogueSceneDefinition(id("chandra/intro"), Speaker.CHANDRA, List.of(
				new DialogueSceneDefinition.Page("dialogue.marshals_charge.chandra.intro.1", id("chandra.q0d1"), false),
				new DialogueSceneDefinition.Page("dialogue.marshals_charge.chandra.intro.2", id("chandra.q0d2"), false)),
				DialogueSceneDefinition.CompletionAction.MARK_CHANDRA_INTRO_SEEN));
		put(scenes, new DialogueSceneDefinition(id("chandra/repeat"), Speaker.CHANDRA, List.of(
				new DialogueSceneDefinition.Page("dialogue.marshals_charge.chandra.repeat.1", id("chandra.q0d3"), false))));
		addClassExchangeScenes(scenes);
		addDeferredDordrictDruidScenes(scenes);
		addDruidCampaignScenes(scenes);
		addRogueScenes(scenes);
		// Map.copyOf gives an unmodifiable map and rejects null keys or values; duplicate IDs were
		// already refused by put.
		return Map.copyOf(scenes);
	}

	private static void addDeferredDordrictDruidScenes(Map<ResourceLocation, DialogueSceneDefinition> scenes) {
		put(scenes, new DialogueSceneDefinition(
				id("dordrict/druid/get_back_to_work"), Speaker.DORDRICT,
				List.of(new DialogueSceneDefinition.Page("dialogue.marshals_charge.dordrict.druid.get_back_to_work",
						id("dordrict.q0d1_druid_getbacktowork"), false)),
				DialogueSceneDefinition.CompletionAction.ACKNOWLEDGE_PRESENTATION));
		put(scenes, new DialogueSceneDefinition(
				id("dordrict/druid/come_back_soon"), Speaker.DORDRICT,
				List.of(new DialogueSceneDefinition.Page("dialogue.marshals_charge.dordrict.druid.come_back_soon",
						id("dordrict.q0d2_druid_comebacksoon"), false)),
				DialogueSceneDefinition.CompletionAction.ACKNOWLEDGE_PRESENTATION));
	}

	/**
	 * Same layout as the Thargus commissions: nine quests, the first with a four-page offer and
	 * all with three-page completions, but no page takes the player's name.
	 */
	private static void addDruidCampaignScenes(Map<ResourceLocation, DialogueSceneDefinition> scenes) {
		addDruidCommission(scenes, "natural_order", 1, 4, 3);
		addDruidCommission(scenes, "bountiful_harvest_iron", 2, 3, 3);
		addDruidCommission(scenes, "iron_armor", 3, 3, 3);
		addDruidCommission(scenes, "earthmother_provides", 4, 3, 3);
		addDruidCommission(scenes, "bountiful_harvest_diamond", 5, 3, 3);
		addDruidCommission(scenes, "diamond_armor", 6, 3, 3);
		addDruidCommission(scenes, "netherite_staff", 7, 3, 3);
		addDruidCommission(scenes, "bountiful_harvest_netherite", 8, 3, 3);
		addDruidCommission(scenes, "archdruid_armor", 9, 3, 3);
	}

	private static void addDruidCommission(
			Map<ResourceLocation, DialogueSceneDefinition> scenes,
			String commission,
			int questNumber,
			int offerPages,
			int completionPages) {
		addDruidScene(scenes, commission, questNumber, "offer", 1, offerPages);
		addDruidScene(scenes, commission, questNumber, "complete", offerPages + 1, completionPages);
	}

	private static void addDruidScene(
			Map<ResourceLocation, DialogueSceneDefinition> scenes,
			String commission,
			int questNumber,
			String phase,
			int firstVoiceLine,
			int pageCount) {
		List<DialogueSceneDefinition.Page> pages = new ArrayList<>();
		for (int index = 0; index < pageCount; index++) {
			pages.add(new DialogueSceneDefinition.Page(
					"dialogue.marshals_charge.dordrict." + commission + "." + phase + "." + (index + 1),
					id("dordrict.druid_q" + questNumber + "d" + (firstVoiceLine + index)),
					false));
		}
		put(scenes, new DialogueSceneDefinition(
				id("dordrict/commission/" + commission + "/" + phase), Speaker.DORDRICT, pages,
				DialogueSceneDefinition.CompletionAction.ACKNOWLEDGE_PRESENTATION));
	}

	/**
	 * Each speaker gets one single-page scene per listed class. Only Dordrict's rogue exchange
	 * passes the player's name to its text.
	 */
	private static void addClassExchangeScenes(Map<ResourceLocation, DialogueSceneDefinition> scenes) {
		addExchange(scenes, Speaker.THARGUS, "rogue", false);
		addExchange(scenes, Speaker.THARGUS, "sorcerer", false);
		addExchange(scenes, Speaker.THARGUS, "druid", false);
		addExchange(scenes, Speaker.DORDRICT, "rogue", true);
		addExchange(scenes, Speaker.DORDRICT, "marshal", false);
		addExchange(scenes, Speaker.DORDRICT, "sorcerer", false);
		addExchange(scenes, Speaker.CHANDRA, "rogue", false);
		addExchange(scenes, Speaker.CHANDRA, "marshal", false);
		addExchange(scenes, Speaker.CHANDRA, "druid", false);
	}

	/**
	 * The speaker's asset folder is used in the scene ID, the translation key and the voice path
	 * alike. For example, THARGUS with rogue gives scene exchange/thargus/rogue, key
	 * dialogue.marshals_charge.exchange.thargus.rogue and voice thargus.exchange_rogue. These
	 * scenes take the default NONE completion action.
	 */
	private static void addExchange(
			Map<ResourceLocation, DialogueSceneDefinition> scenes,
			Speaker speaker,
			String classPath,
			boolean usesPlayerName) {
		String speakerPath = speaker.assetFolder();
		put(scenes, new DialogueSceneDefinition(
				id("exchange/" + speakerPath + "/" + classPath),
				speaker,
				List.of(new DialogueSceneDefinition.Page(
						"dialogue.marshals_charge.exchange." + speakerPath + "." + classPath,
						id(speakerPath + ".exchange_" + classPath),
						usesPlayerName))));
	}

	private static void addRogueScenes(Map<ResourceLocation, DialogueSceneDefinition> scenes) {
		// The scene speaker is Dordrict, but the third page is attributed to Renwald through its
		// speaker override. Finishing the scene carries the OPEN_ROGUE_RENWALD_INTRO action.
		put(scenes, new DialogueSceneDefinition(id("rogue/lodge/dordrict_intro"), Speaker.DORDRICT, List.of(
				new DialogueSceneDefinition.Page("dialogue.marshals_charge.rogue.lodge.dordrict.1",
						id("dordrict.q1d1_rogue"), false),
				new DialogueSceneDefinition.Page("dialogue.marshals_charge.rogue.lodge.dordrict.2",
						id("dordrict.q1d2_rogue"), false),
				new DialogueSceneDefinition.Page("dialogue.marshals_charge.rogue.lodge.renwald.interjection",
						id("renwald.q1d3_rogue"), false, Speaker.RENWALD),
				new DialogueSceneDefinition.Page("dialogue.marshals_charge.rogue.lodge.dordrict.4",
						id("dordrict.q1d4_rogue"), false)),
				DialogueSceneDefinition.CompletionAction.OPEN_ROGUE_RENWALD_INTRO));
		// From here on, Renwald's scenes have no voice lines; every page is built by silent.
		put(scenes, new DialogueSceneDefinition(id("rogue/lodge/renwald_intro"), Speaker.RENWALD, List.of(
				silent("dialogue.marshals_charge.rogue.lodge.renwald.1"),
				silent("dialogue.marshals_charge.rogue.lodge.renwald.2"),
				silent("dialogue.marshals_charge.rogue.lodge.renwald.3")),
				DialogueSceneDefinition.CompletionAction.COMPLETE_ROGUE_LODGE_INTRO));
		put(scenes, new DialogueSceneDefinition(id("renwald/commission/iron_dagger/offer"), Speaker.RENWALD, List.of(
				silent("dialogue.marshals_charge.renwald.iron_dagger.offer.1"),
				silent("dialogue.marshals_charge.renwald.iron_dagger.offer.2"),
				silent("dialogue.marshals_charge.renwald.iron_dagger.offer.3")),
				DialogueSceneDefinition.CompletionAction.ACKNOWLEDGE_PRESENTATION));
		put(scenes, new DialogueSceneDefinition(id("renwald/commission/iron_dagger/complete"), Speaker.RENWALD, List.of(
				silent("dialogue.marshals_charge.renwald.iron_dagger.complete.1"),
				silent("dialogue.marshals_charge.renwald.iron_dagger.complete.2"),
				silent("dialogue.marshals_charge.renwald.iron_dagger.complete.3")),
				DialogueSceneDefinition.CompletionAction.ACKNOWLEDGE_PRESENTATION));
		addSilentRenwaldCommission(scenes, "iron_sword");
		addSilentRenwaldCommission(scenes, "iron_armor");
		addSilentRenwaldCommission(scenes, "diamond_dagger");
		addSilentRenwaldCommission(scenes, "diamond_sword");
		addSilentRenwaldCommission(scenes, "diamond_armor");
		addSilentRenwaldCommission(scenes, "netherite_dagger");
		addSilentRenwaldCommission(scenes, "netherite_sword");
		addSilentRenwaldCommission(scenes, "netherite_armor");
	}

	/**
	 * Builds a page with a null voice event and no player-name argument.
	 */
	private static DialogueSceneDefinition.Page silent(String translationKey) {
		return new DialogueSceneDefinition.Page(translationKey, null, false);
	}

	/**
	 * Adds the offer and complete scenes for one Renwald commission, three silent pages each. For
	 * iron_sword, the offer scene is renwald/commission/iron_sword/offer with keys
	 * dialogue.marshals_charge.renwald.iron_sword.offer.1 to .3.
	 */
	private static void addSilentRenwaldCommission(
			Map<ResourceLocation, DialogueSceneDefinition> scenes, String commission) {
		put(scenes, new DialogueSceneDefinition(id("renwald/commission/" + commission + "/offer"),
				Speaker.RENWALD, List.of(
				silent("dialogue.marshals_charge.renwald." + commission + ".offer.1"),
				silent("dialogue.marshals_charge.renwald." + commission + ".offer.2"),
				silent("dialogue.marshals_charge.renwald." + commission + ".offer.3")),
				DialogueSceneDefinition.CompletionAction.ACKNOWLEDGE_PRESENTATION));
		put(scenes, new DialogueSceneDefinition(id("renwald/commission/" + commission + "/complete"),
				Speaker.RENWALD, List.of(
				silent("dialogue.marshals_charge.renwald." + commission + ".complete.1"),
				silent("dialogue.marshals_charge.renwald." + commission + ".complete.2"),
				silent("dialogue.marshals_charge.renwald." + commission + ".complete.3")),
				DialogueSceneDefinition.CompletionAction.ACKNOWLEDGE_PRESENTATION));
	}

	/**
	 * Example: iron_spear (quest 1, four offer pages, three completion pages) gets voices
	 * thargus.q1d1 to thargus.q1d4 for the offer and thargus.q1d5 to thargus.q1d7 for the
	 * completion. The player-name flag is passed to the offer only.
	 */
	private static void addCommission(
			Map<ResourceLocation, DialogueSceneDefinition> scenes,
			String commission,
			int questNumber,
			int offerPages,
			int completionPages,
			boolean firstPageUsesPlayerName) {
		addScene(scenes, commission, questNumber, "offer", 1, offerPages, firstPageUsesPlayerName);
		addScene(scenes, commission, questNumber, "complete", offerPages + 1, completionPages, false);
	}

	/**
	 * Only page index 0 can carry the player-name argument, and only when firstPageUsesPlayerName
	 * is true. Every page is Thargus's, and the scene completes with ACKNOWLEDGE_PRESENTATION.
	 */
	private static void addScene(
			Map<ResourceLocation, DialogueSceneDefinition> scenes,
			String commission,
			int questNumber,
			String phase,
			int firstVoiceLine,
			int pageCount,
			boolean firstPageUsesPlayerName) {
		List<DialogueSceneDefinition.Page> pages = new ArrayList<>();
		for (int i = 0; i < pageCount; i++) {
			pages.add(new DialogueSceneDefinition.Page(
					"dialogue.marshals_charge.thargus." + commission + "." + phase + "." + (i + 1),
					id("thargus.q" + questNumber + "d" + (firstVoiceLine + i)),
					firstPageUsesPlayerName && i == 0));
		}
		put(scenes, new DialogueSceneDefinition(
				id("thargus/commission/" + commission + "/" + phase), Speaker.THARGUS, pages,
				DialogueSceneDefinition.CompletionAction.ACKNOWLEDGE_PRESENTATION));
	}

	/**
	 * Builds a one-page Thargus scene with the default NONE completion action. The scene path, key
	 * and voice path are passed in directly rather than derived.
	 */
	private static void addSinglePage(
			Map<ResourceLocation, DialogueSceneDefinition> scenes,
			String scenePath,
			String translationKey,
			String voicePath) {
		put(scenes, new DialogueSceneDefinition(
				id(scenePath), Speaker.THARGUS,
				List.of(new DialogueSceneDefinition.Page(translationKey, id(voicePath), false))));
	}

	/**
	 * Map.put returns the previous value, so a non-null result means the ID was already
	 * registered. The later scene has already replaced the earlier one in the working map, but the
	 * exception abandons the whole build.
	 */
	private static void put(Map<ResourceLocation, DialogueSceneDefinition> scenes, DialogueSceneDefinition scene) {
		if (scenes.put(scene.id(), scene) != null) {
			throw new IllegalStateException("Duplicate dialogue scene ID: " + scene.id());
		}
	}

	/**
	 * Every scene and voice ID is in the marshals_charge namespace. requireNonNull turns a null
	 * result into a NullPointerException during the build.
	 */
	private static ResourceLocation id(String path) {
		return Objects.requireNonNull(ResourceLocation.m_214293_("marshals_charge", path));
	}
}
