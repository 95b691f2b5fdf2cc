/*
 * Game tests for LegacyDacCompatibility.hasConflictingClass, run with fake players in a live
 * world. Two tests apply only when the dacextras mod is loaded and one only when it is absent;
 * otherwise each finishes at once without any checks. Every test first clears the player's owned
 * conflict flag and DAC class id. The tests that need DAC then edit the mod's per-player record
 * map directly, because playerRecords returns the map held in the saved data and not a copy. They
 * check that inspection invents neither a conflict nor a record, and that a record seen once
 * leaves a flag that outlasts it.
 */
package com.alrinia.marshalscharge.gametest;

import com.alrinia.marshalscharge.compat.dac.LegacyDacCompatibility;
import com.mojang.authlib.GameProfile;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Map;
import java.util.UUID;

import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.common.util.FakePlayer;
import net.minecraftforge.common.util.FakePlayerFactory;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.gametest.GameTestHolder;

@GameTestHolder("marshals_charge")
public final class LegacyDacCompatibilityGameTests {
	private LegacyDacCompatibilityGameTests() {
	}

	@GameTest(m_177046_ = "empty", m_177042_ = 100)
	public static void freshInspectionDoesNotCreateADacPlayerRecord(GameTestHelper helper) {
		// Without DAC Extras the reflective helpers below could not load its classes, so the test
		// is marked done before reaching them.
		if (!ModList.get().isLoaded("dacextras")) {
			helper.m_177412_();
			return;
		}

		FakePlayer player = FakePlayerFactory.get(
				helper.m_177100_(),
				new GameProfile(UUID.fromString("c15ab95e-fd1d-46e5-94e8-17404ef607fc"), "FreshDacBridge")
		);
		clearOwnedEvidence(player);
		Map<UUID, Object> records = playerRecords(player);
		// The fixed UUID means a record from an earlier run may still exist, and removing it gives
		// a player that DAC has never seen.
		records.remove(player.m_20148_());
		helper.m_246336_(!records.containsKey(player.m_20148_()), "Could not prepare a fresh DAC player");

		helper.m_246336_(
				!LegacyDacCompatibility.hasConflictingClass(player),
				"A fresh player was incorrectly treated as a DAC class conflict"
		);
		// Reading the same live map again catches any record that hasConflictingClass added while
		// looking the player up.
		helper.m_246336_(
				!records.containsKey(player.m_20148_()),
				"The read-only bridge created a DAC player record during inspection"
		);
		helper.m_177412_();
	}

	@GameTest(m_177046_ = "empty", m_177042_ = 100)
	public static void persistedDacStatsLeaveOwnedRemovalSafeEvidence(GameTestHelper helper) {
		if (!ModList.get().isLoaded("dacextras")) {
			helper.m_177412_();
			return;
		}

		FakePlayer player = FakePlayerFactory.get(
				helper.m_177100_(),
				new GameProfile(UUID.fromString("10987d20-a664-4532-ac5a-c0301b657ab7"), "LegacyDacBridge")
		);
		clearOwnedEvidence(player);
		Map<UUID, Object> records = playerRecords(player);
		// A default Stats object with health set to 20.0 goes under the player's UUID, giving the
		// shape of a record DAC has saved for that player.
		Object stats = newDacStats();
		setPublicField(stats, "health", 20.0D);
		records.put(player.m_20148_(), stats);

		helper.m_246336_(
				LegacyDacCompatibility.hasConflictingClass(player),
				"Persisted DAC stats did not suspend Marshal progression"
		);
		helper.m_246336_(
				player.getPersistentData()
						.m_128469_("PlayerPersisted")
						.m_128471_("marshals_charge.legacy_dac_conflict"),
				"The bridge did not retain owned evidence for safe later DAC removal"
		);

		// With the record gone, only the flag written during the first call can still make the
		// answer true.
		records.remove(player.m_20148_());
		helper.m_246336_(
				LegacyDacCompatibility.hasConflictingClass(player),
				"Owned conflict evidence did not remain authoritative after the DAC record disappeared"
		);
		helper.m_177412_();
	}

	@GameTest(m_177046_ = "empty", m_177042_ = 100)
	public static void absentDacLeavesFreshMarshalProgressionAvailable(GameTestHelper helper) {
		if (ModList.get().isLoaded("dacextras")) {
			helper.m_177412_();
			return;
		}

		FakePlayer player = FakePlayerFactory.get(
				helper.m_177100_(),
				new GameProfile(UUID.fromString("2474a6c5-fd9a-4c02-8b91-bbb5b10872be"), "NoDacBridge")
		);
		clearOwnedEvidence(player);

		helper.m_246336_(
				!LegacyDacCompatibility.hasConflictingClass(player),
				"DAC Extras absence incorrectly suspended a fresh Marshal"
		);
		helper.m_177412_();
	}

	// Reads the DAC Extras per-player record map by reflection, since that mod is optional
	@SuppressWarnings("unchecked")
	private static Map<UUID, Object> playerRecords(ServerPlayer player) {
		try {
			Class<?> savedDataClass = Class.forName("com.skydude.dacextras.DacPlayerSavedData");
			Method get = savedDataClass.getMethod("get", ServerLevel.class);
			Object savedData = get.invoke(null, player.f_8924_.m_129783_());
			Field records = savedDataClass.getDeclaredField("byPlayer");
			records.setAccessible(true);
			return (Map<UUID, Object>) records.get(savedData);
		} catch (ReflectiveOperationException exception) {
			throw new AssertionError("Could not inspect the installed DAC Extras test data", exception);
		}
	}

	private static Object newDacStats() {
		try {
			// This needs a public no-argument constructor on the nested Stats class.
			return Class.forName("com.skydude.dacextras.DacPlayerSavedData$Stats")
					.getConstructor()
					.newInstance();
		} catch (ReflectiveOperationException exception) {
			throw new AssertionError("Could not construct installed DAC Extras stats", exception);
		}
	}

	private static void setPublicField(Object target, String fieldName, Object value) {
		try {
			// getField reaches only public fields, so fieldName must name a public field on the
			// target's class or its supertypes.
			target.getClass().getField(fieldName).set(target, value);
		} catch (ReflectiveOperationException exception) {
			throw new AssertionError("Could not prepare installed DAC Extras stats", exception);
		}
	}

	private static void clearOwnedEvidence(ServerPlayer player) {
		CompoundTag forgeData = player.getPersistentData();
		CompoundTag persisted = forgeData.m_128469_("PlayerPersisted");
		persisted.m_128473_("marshals_charge.legacy_dac_conflict");
		// Storing the compound back keeps the removal in the player's data even if the compound
		// read above was not the instance already held there.
		forgeData.m_128365_("PlayerPersisted", persisted);

		// The top-level DAC class id is cleared too, so neither kind of leftover carries over
		// between runs.
		forgeData.m_128473_("dacextras.class_id");
	}
}
