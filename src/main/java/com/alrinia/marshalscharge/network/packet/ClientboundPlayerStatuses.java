/*
 * Lists the RPG statuses on one entity, up to MAX_STATUSES, each with optional remaining ticks.
 * The constructor copies the ids in their given order and keeps only positive timings, and only
 * for ids in that set. Encode writes each id followed by its ticks, using 0 for an id with no
 * timing, and decode turns 0 back into no map entry. Status ids and timings therefore travel as
 * one list of pairs.
 */
package com.alrinia.marshalscharge.network.packet;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;

/** The bounded set of RPG statuses carried by one player, with their remaining ticks. */
public record ClientboundPlayerStatuses(
	int entityId,
	Set<ResourceLocation> statusIds,
	Map<ResourceLocation, Integer> remainingTicks
) {
	public static final int MAX_STATUSES = 32;
	public static final int MAX_REMAINING_TICKS = 72_000;

	/**
	 * Builds a message with no timings, so every status encodes with 0 ticks.
	 */
	public ClientboundPlayerStatuses(int entityId, Set<ResourceLocation> statusIds) {
		this(entityId, statusIds, Map.of());
	}

	public ClientboundPlayerStatuses {
		if (entityId < 0) throw new IllegalArgumentException("Invalid status subject entity ID " + entityId);
		Objects.requireNonNull(statusIds, "statusIds");
		if (statusIds.size() > MAX_STATUSES) throw new IllegalArgumentException("Too many player statuses");
		LinkedHashSet<ResourceLocation> copy = new LinkedHashSet<>();
		statusIds.forEach(id -> copy.add(Objects.requireNonNull(id, "statusId")));
		statusIds = Collections.unmodifiableSet(copy);
		Objects.requireNonNull(remainingTicks, "remainingTicks");
		LinkedHashMap<ResourceLocation, Integer> timingCopy = new LinkedHashMap<>();
		remainingTicks.forEach((id, ticks) -> {
			// A timing for an id outside the status set, a null value, or a value outside 0 to
			// MAX_REMAINING_TICKS fails the whole message.
			if (!copy.contains(id) || ticks == null || ticks < 0 || ticks > MAX_REMAINING_TICKS) {
				throw new IllegalArgumentException("Invalid player status timing");
			}
			// Zero means untimed and is dropped, so {a=0, b=40} keeps only b=40, while a still
			// travels as a status.
			if (ticks > 0) timingCopy.put(id, ticks);
		});
		remainingTicks = Collections.unmodifiableMap(timingCopy);
	}

	public static void encode(ClientboundPlayerStatuses message, FriendlyByteBuf buffer) {
		buffer.m_130130_(message.entityId);
		buffer.m_130130_(message.statusIds.size());
		message.statusIds.forEach(id -> {
			buffer.m_130085_(id);
			buffer.m_130130_(message.remainingTicks.getOrDefault(id, 0));
		});
	}

	public static ClientboundPlayerStatuses decode(FriendlyByteBuf buffer) {
		int entityId = buffer.m_130242_();
		int count = buffer.m_130242_();
		if (count < 0 || count > MAX_STATUSES) throw new IllegalArgumentException("Invalid player status count " + count);
		LinkedHashSet<ResourceLocation> statuses = new LinkedHashSet<>();
		LinkedHashMap<ResourceLocation, Integer> remainingTicks = new LinkedHashMap<>();
		for (int index = 0; index < count; index++) {
			ResourceLocation id = buffer.m_130281_();
			int ticks = buffer.m_130242_();
			if (ticks < 0 || ticks > MAX_REMAINING_TICKS) {
				throw new IllegalArgumentException("Invalid player status duration " + ticks);
			}
			// A repeated id keeps its first position in the set, while a later positive ticks
			// value replaces the earlier one.
			statuses.add(id);
			if (ticks > 0) remainingTicks.put(id, ticks);
		}
		return new ClientboundPlayerStatuses(entityId, statuses, remainingTicks);
	}
}
