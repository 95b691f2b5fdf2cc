/*
 * Describes one NPC dialogue scene: an ID, a default speaker, an ordered list of pages, and an
 * action tied to finishing the scene. Each page holds a translation key, an optional voice event,
 * a flag for passing the player's name to the text, and an optional speaker of its own. The
 * constructors check their inputs, so any built definition has a non-null ID, speaker and action
 * and at least one page.
 */
package com.alrinia.marshalscharge.dialogue;

import java.util.List;
import java.util.Objects;

import net.minecraft.resources.ResourceLocation;

/** Immutable definition of an authored NPC dialogue scene. */
public record DialogueSceneDefinition(
		ResourceLocation id,
		Speaker speaker,
		List<Page> pages,
		CompletionAction completionAction) {
	/**
	 * List.copyOf stores an unmodifiable copy and throws NullPointerException on a null list or a
	 * null page, so later changes to the caller's list do not reach the scene.
	 */
	public DialogueSceneDefinition {
		id = Objects.requireNonNull(id, "id");
		speaker = Objects.requireNonNull(speaker, "speaker");
		pages = List.copyOf(pages);
		completionAction = Objects.requireNonNull(completionAction, "completionAction");
		if (pages.isEmpty()) throw new IllegalArgumentException("Dialogue scene must contain at least one page: " + id);
	}

	/**
	 * Scenes built with this constructor carry NONE, which DialogueSessionService.begin treats as
	 * needing no completion session.
	 */
	public DialogueSceneDefinition(ResourceLocation id, Speaker speaker, List<Page> pages) {
		this(id, speaker, pages, CompletionAction.NONE);
	}

	public enum CompletionAction {
		NONE,
		ACKNOWLEDGE_PRESENTATION,
		MARK_CHANDRA_INTRO_SEEN,
		OPEN_ROGUE_RENWALD_INTRO,
		COMPLETE_ROGUE_LODGE_INTRO
	}

	public enum Speaker {
		THARGUS("entity.marshals_charge.thargus", "thargus"),
		CHANDRA("entity.marshals_charge.chandra", "chandra"),
		DORDRICT("entity.marshals_charge.dordrict", "dordrict"),
		RENWALD("entity.marshals_charge.renwald", "renwald");

		private final String nameKey;
		private final String assetFolder;

		Speaker(String nameKey, String assetFolder) {
			this.nameKey = nameKey;
			this.assetFolder = assetFolder;
		}

		public String nameKey() {
			return nameKey;
		}

		public String assetFolder() {
			return assetFolder;
		}
	}

	/**
	 * voiceEvent is null for a page without voice, and a null speakerOverride means the scene's
	 * speaker speaks the page.
	 */
	public record Page(
			String translationKey, ResourceLocation voiceEvent, boolean playerNameArgument,
			Speaker speakerOverride) {
		public Page(String translationKey, ResourceLocation voiceEvent, boolean playerNameArgument) {
			this(translationKey, voiceEvent, playerNameArgument, null);
		}

		/**
		 * Only the key is checked; voiceEvent and speakerOverride may be null.
		 */
		public Page {
			translationKey = Objects.requireNonNull(translationKey, "translationKey");
			if (translationKey.isBlank()) {
				throw new IllegalArgumentException("Dialogue translation key cannot be blank");
			}
		}

		/**
		 * Returns the override when set, otherwise the scene speaker. A null sceneSpeaker throws
		 * only when there is no override.
		 */
		public Speaker effectiveSpeaker(Speaker sceneSpeaker) {
			return speakerOverride == null ? Objects.requireNonNull(sceneSpeaker, "sceneSpeaker") : speakerOverride;
		}
	}
}
