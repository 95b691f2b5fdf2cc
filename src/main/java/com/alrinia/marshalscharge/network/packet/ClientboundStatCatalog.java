/*
 * Sends the stat catalogue for one class: its id and name key, up to MAX_ENTRIES stat entries, and
 * the class's starting points per stat. The constructor checks every key and count, rejects
 * duplicate entry ids, requires each starting stat to name a catalogue entry, and orders starting
 * stats by id. Encode writes the class, then the entries, then the starting stats; decode reads
 * them in the same order and leaves the final checks to the constructor.
 */
package com.alrinia.marshalscharge.network.packet;

import com.alrinia.marshalscharge.rpg.PlayerRpgDataLimits;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.TreeMap;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;

public record ClientboundStatCatalog(
	ResourceLocation classId,
	String classNameKey,
	List<ClientboundStatCatalog.Entry> entries,
	Map<ResourceLocation, Integer> classStartingStats
) {
	public static final int MAX_ENTRIES = 256;
	public static final int MAX_TRANSLATION_KEY_LENGTH = 256;

	public ClientboundStatCatalog {
		Objects.requireNonNull(classId, "classId");
		classNameKey = validatedKey(classNameKey, "classNameKey");
		// List.copyOf rejects null elements, and the size check runs on the copy.
		entries = List.copyOf(Objects.requireNonNull(entries, "entries"));
		if (entries.size() > MAX_ENTRIES) throw new IllegalArgumentException("Stat catalogue has too many entries");
		Set<ResourceLocation> entryIds = new HashSet<>();
		for (Entry entry : entries) {
			// Set.add returns false for an id already seen, which turns a repeated entry into an
			// exception; the filled set is used again below to check starting stats.
			if (!entryIds.add(entry.id())) {
				throw new IllegalArgumentException("Duplicate stat catalogue entry " + entry.id());
			}
		}
		Map<ResourceLocation, Integer> sortedStartingStats = new TreeMap<>();
		Objects.requireNonNull(classStartingStats, "classStartingStats").forEach((statId, points) -> {
			Objects.requireNonNull(statId, "starting stat ID");
			Objects.requireNonNull(points, "starting stat points");
			if (!entryIds.contains(statId)) {
				throw new IllegalArgumentException("Class starting stat is absent from catalogue: " + statId);
			}
			// Each starting stat must hold 1 to PlayerRpgDataLimits.MAX_POINTS_PER_STAT points; 0
			// is rejected rather than treated as absent.
			if (points < 1 || points > PlayerRpgDataLimits.MAX_POINTS_PER_STAT) {
				throw new IllegalArgumentException("Class starting stat points are outside the safe range: " + points);
			}
			sortedStartingStats.put(statId, points);
		});
		// The TreeMap sorts by stat id and the LinkedHashMap keeps that order, so encode writes
		// starting stats in sorted order whatever order they were given in.
		classStartingStats = Collections.unmodifiableMap(new LinkedHashMap<>(sortedStartingStats));
	}

	public static void encode(ClientboundStatCatalog message, FriendlyByteBuf buffer) {
		buffer.m_130085_(message.classId);
		buffer.m_130072_(message.classNameKey, MAX_TRANSLATION_KEY_LENGTH);
		buffer.m_130130_(message.entries.size());
		for (Entry entry : message.entries) {
			buffer.m_130085_(entry.id);
			buffer.m_130072_(entry.nameKey, MAX_TRANSLATION_KEY_LENGTH);
			buffer.m_130072_(entry.descriptionKey, MAX_TRANSLATION_KEY_LENGTH);
			buffer.m_130130_(entry.maximumUsefulPoints);
		}
		buffer.m_130130_(message.classStartingStats.size());
		message.classStartingStats.forEach((statId, points) -> {
			buffer.m_130085_(statId);
			buffer.m_130130_(points);
		});
	}

	public static ClientboundStatCatalog decode(FriendlyByteBuf buffer) {
		ResourceLocation classId = buffer.m_130281_();
		String className = buffer.m_130136_(MAX_TRANSLATION_KEY_LENGTH);
		int count = boundedCount(buffer.m_130242_(), "stat catalogue");
		List<Entry> entries = new ArrayList<>(count);
		for (int index = 0; index < count; index++) {
			entries.add(new Entry(
				buffer.m_130281_(),
				buffer.m_130136_(MAX_TRANSLATION_KEY_LENGTH),
				buffer.m_130136_(MAX_TRANSLATION_KEY_LENGTH),
				buffer.m_130242_()
			));
		}
		// Both counts share the MAX_ENTRIES bound, which also holds for starting stats because
		// each one must match a distinct entry.
		int startingCount = boundedCount(buffer.m_130242_(), "class starting stat");
		Map<ResourceLocation, Integer> startingStats = new LinkedHashMap<>();
		for (int index = 0; index < startingCount; index++) {
			ResourceLocation statId = buffer.m_130281_();
			int points = buffer.m_130242_();
			// A plain put would silently keep the last value for a repeated id, so putIfAbsent
			// detects the repeat and the decode fails instead.
			if (startingStats.putIfAbsent(statId, points) != null) {
				throw new IllegalArgumentException("Duplicate class starting stat " + statId);
			}
		}
		return new ClientboundStatCatalog(classId, className, entries, startingStats);
	}

	private static int boundedCount(int count, String name) {
		if (count < 0 || count > MAX_ENTRIES) {
			throw new IllegalArgumentException(name + " entry count is outside the safe range: " + count);
		}
		return count;
	}

	/**
	 * Shared by the catalogue and Entry: a null key throws NullPointerException carrying the field
	 * name, and a blank key or one over 256 characters throws IllegalArgumentException.
	 */
	private static String validatedKey(String key, String name) {
		Objects.requireNonNull(key, name);
		if (key.isBlank() || key.length() > MAX_TRANSLATION_KEY_LENGTH) {
			throw new IllegalArgumentException(name + " is blank or too long");
		}
		return key;
	}

	/**
	 * One stat in the catalogue: its id, its name and description keys, and a useful-points cap of
	 * 1 to 1,000,000.
	 */
	public record Entry(
		ResourceLocation id,
		String nameKey,
		String descriptionKey,
		int maximumUsefulPoints
	) {
		public Entry {
			Objects.requireNonNull(id, "id");
			nameKey = validatedKey(nameKey, "nameKey");
			descriptionKey = validatedKey(descriptionKey, "descriptionKey");
			if (maximumUsefulPoints < 1 || maximumUsefulPoints > 1_000_000) {
				throw new IllegalArgumentException("Useful stat-point cap is outside the safe range");
			}
		}
	}
}
