/*
 * Gives each player at most one pending dialogue completion. begin creates it for scenes whose
 * completion action is not NONE; claim, either cancel, clear, clearAll or expiry ends it. begin
 * returns a random token, and claim accepts the entry only when that token comes back with the
 * same scene ID and NPC entity ID. When the NPC is a DordrictEntity, begin asks it to hold for the
 * dialogue, and every path that removes the entry releases that hold through releaseMovementHold.
 * Removals use the map's conditional remove, so only one of two racing calls ends a given entry.
 */
package com.alrinia.marshalscharge.dialogue;

import com.alrinia.marshalscharge.content.entity.dordrict.DordrictEntity;

import java.util.Map;
import java.util.Objects;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ThreadLocalRandom;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;

/**
 * Tracks at most one pending dialogue completion per player. A completion is only accepted when the
 * scene, NPC entity ID and token all match and the session has not expired.
 */
public final class DialogueSessionService {
	/**
	 * 6,000 ticks, five minutes at the standard 20 ticks per second, counted from the server tick
	 * when begin runs.
	 */
	static final int SESSION_LIFETIME_TICKS = 6_000;
	/**
	 * Keyed by player UUID. ConcurrentHashMap's two-argument remove deletes an entry only if it is
	 * still the same object.
	 */
	private static final Map<UUID, PendingCompletion> PENDING = new ConcurrentHashMap<>();

	private DialogueSessionService() {
	}

	public static int begin(ServerPlayer player, DialogueSceneDefinition scene, int npcEntityId) {
		Objects.requireNonNull(player, "player");
		Objects.requireNonNull(scene, "scene");
		// When finishing the scene does nothing, no session is needed and 0 is returned. Real
		// tokens are never 0, because they are drawn from 1 to Integer.MAX_VALUE - 1.
		if (scene.completionAction() == DialogueSceneDefinition.CompletionAction.NONE) return 0;
		// -1 is the lowest accepted entity ID; anything below it throws before any state changes.
		if (npcEntityId < -1) throw new IllegalArgumentException("Dialogue NPC entity ID cannot be below -1");
		int token = ThreadLocalRandom.current().nextInt(1, Integer.MAX_VALUE);
		int expiresAtTick = player.f_8924_.m_129921_() + SESSION_LIFETIME_TICKS;
		// The Dordrict reference is kept in the entry so its hold can be released later without
		// looking the entity up again. Any other entity, or none, stores null.
		DordrictEntity dordrict = player.m_9236_().m_6815_(npcEntityId) instanceof DordrictEntity found
				? found : null;
		PendingCompletion pending = new PendingCompletion(scene.id(), npcEntityId, token, expiresAtTick, dordrict);
		// A new begin replaces the player's earlier entry, and that entry's hold is released
		// before the new hold is placed. For the same Dordrict, this releases the old token and
		// then holds with the new one.
		PendingCompletion replaced = PENDING.put(player.m_20148_(), pending);
		releaseMovementHold(player.m_20148_(), replaced);
		if (dordrict != null) dordrict.holdForDialogue(player.m_20148_(), token, expiresAtTick);
		return token;
	}

	public static boolean claim(ServerPlayer player, ResourceLocation sceneId, int npcEntityId, int token) {
		Objects.requireNonNull(player, "player");
		Objects.requireNonNull(sceneId, "sceneId");
		PendingCompletion pending = PENDING.get(player.m_20148_());
		if (pending == null) return false;
		// Expiry is strict, so a claim at exactly expiresAtTick still passes. An expired entry is
		// removed here, and its hold released, even when the request would not have matched.
		if (player.f_8924_.m_129921_() > pending.expiresAtTick()) {
			if (PENDING.remove(player.m_20148_(), pending)) releaseMovementHold(player.m_20148_(), pending);
			return false;
		}
		// A mismatch leaves the entry in place, so a request with the wrong scene, NPC or token
		// does not end the valid session.
		if (!pending.matches(sceneId, npcEntityId, token)) return false;
		// Only the call that actually removes this same entry returns true, so two claims of one
		// session cannot both succeed.
		boolean claimed = PENDING.remove(player.m_20148_(), pending);
		if (claimed) releaseMovementHold(player.m_20148_(), pending);
		return claimed;
	}

	/**
	 * Cancels by token alone: it checks neither scene, NPC nor expiry. A token of 0 never matches.
	 */
	public static void cancel(ServerPlayer player, int token) {
		PendingCompletion pending = PENDING.get(Objects.requireNonNull(player, "player").m_20148_());
		if (pending != null && pending.token() == token && PENDING.remove(player.m_20148_(), pending)) {
			releaseMovementHold(player.m_20148_(), pending);
		}
	}

	/**
	 * Unlike claim, this does not check expiry, so a matching expired entry is still removed and
	 * reported as canceled.
	 */
	public static boolean cancel(ServerPlayer player, ResourceLocation sceneId, int npcEntityId, int token) {
		Objects.requireNonNull(player, "player");
		Objects.requireNonNull(sceneId, "sceneId");
		PendingCompletion pending = PENDING.get(player.m_20148_());
		boolean canceled = pending != null
				&& pending.matches(sceneId, npcEntityId, token)
				&& PENDING.remove(player.m_20148_(), pending);
		if (canceled) releaseMovementHold(player.m_20148_(), pending);
		return canceled;
	}

	/**
	 * Removes the entry whatever its state; releaseMovementHold ignores the null result when
	 * nothing was pending.
	 */
	public static void clear(ServerPlayer player) {
		UUID playerId = Objects.requireNonNull(player, "player").m_20148_();
		releaseMovementHold(playerId, PENDING.remove(playerId));
	}

	/**
	 * As a side effect, drops an expired entry and releases its hold, using the same strict
	 * comparison as claim.
	 */
	public static boolean hasPending(ServerPlayer player) {
		PendingCompletion pending = PENDING.get(Objects.requireNonNull(player, "player").m_20148_());
		if (pending == null) return false;
		if (player.f_8924_.m_129921_() > pending.expiresAtTick()) {
			if (PENDING.remove(player.m_20148_(), pending)) releaseMovementHold(player.m_20148_(), pending);
			return false;
		}
		return true;
	}

	/**
	 * Releases every stored hold first, then empties the map.
	 */
	static void clearAll() {
		PENDING.forEach(DialogueSessionService::releaseMovementHold);
		PENDING.clear();
	}

	/**
	 * Returns 0 when nothing is pending, a value no real token takes.
	 */
	static int pendingTokenForTests(ServerPlayer player) {
		PendingCompletion pending = PENDING.get(player.m_20148_());
		return pending == null ? 0 : pending.token();
	}

	/**
	 * dordrict is null unless the NPC entity was a DordrictEntity when begin ran.
	 */
	private record PendingCompletion(
			ResourceLocation sceneId, int npcEntityId, int token, int expiresAtTick,
			DordrictEntity dordrict) {
		private boolean matches(ResourceLocation requestedSceneId, int requestedNpcEntityId, int requestedToken) {
			return sceneId.equals(requestedSceneId)
					&& npcEntityId == requestedNpcEntityId
					&& token == requestedToken;
		}
	}

	/**
	 * Passes the player ID and the entry's token to the Dordrict. Does nothing for a null entry or
	 * one without a Dordrict.
	 */
	private static void releaseMovementHold(UUID playerId, PendingCompletion pending) {
		if (pending != null && pending.dordrict() != null) {
			pending.dordrict().releaseDialogueHold(playerId, pending.token());
		}
	}
}
