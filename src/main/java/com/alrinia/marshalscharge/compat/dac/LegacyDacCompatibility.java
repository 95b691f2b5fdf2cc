/*
 * Decides whether a player already carries DAC Extras class stats and so must not progress here as
 * well. hasConflictingClass checks, in order, a legacy class id string, a flag this code stored
 * earlier, and then, only if that mod is loaded, its saved player data read by reflection. Each
 * reflective answer is cached per UUID for 20 server ticks. A positive reflective answer is
 * written back as the persistent flag, and a reflection failure counts as a conflict.
 */
package com.alrinia.marshalscharge.compat.dac;

import com.alrinia.marshalscharge.MarshalsCharge;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.fml.ModList;

/**
 * Reads DAC Extras data without depending on it at compile time. Any saved stat stored for the
 * player's {@code UUID} counts as a conflict.
 */
public final class LegacyDacCompatibility {
    public static final String DAC_EXTRAS_MOD_ID = "dacextras";
    public static final String LEGACY_CUSTOM_CLASS_KEY = "dacextras.class_id";
    /**
     * Boolean kept inside the player's "PlayerPersisted" compound; once set, the player reports a
     * conflict without the other mod being consulted or even loaded.
     */
    public static final String OWNED_CONFLICT_EVIDENCE_KEY = "marshals_charge.legacy_dac_conflict";

    private static final String SAVED_DATA_CLASS = "com.skydude.dacextras.DacPlayerSavedData";
    private static final String SAVED_PLAYER_MAP_FIELD = "byPlayer";
    private static final List<String> SAVED_STAT_FIELDS = List.of(
            "toughness", "luck", "strength", "speed", "attackSpeed", "health", "armor");
    private static final int EXTERNAL_RECHECK_INTERVAL_TICKS = 20;
    /**
     * Holds the last reflective answer per player together with the server tick it was taken at;
     * only clear and resetAll remove entries.
     */
    private static final Map<UUID, CachedExternalResult> EXTERNAL_RESULTS = new ConcurrentHashMap<>();
    /**
     * Set on the first reflection failure and never reset, so the error is logged at most once per
     * run, even after resetAll.
     */
    private static final AtomicBoolean REFLECTION_WARNING_LOGGED = new AtomicBoolean();

    private LegacyDacCompatibility() {
    }

    public static boolean hasConflictingClass(ServerPlayer player) {
        CompoundTag forgeData = player.getPersistentData();
        String legacyCustomClassId = forgeData.m_128461_(LEGACY_CUSTOM_CLASS_KEY).trim();
        if (!legacyCustomClassId.isEmpty()) {
            return true;
        }
        if (hasOwnedConflictEvidence(player)) {
            return true;
        }

        if (!ModList.get().isLoaded(DAC_EXTRAS_MOD_ID)) {
            return false;
        }

        long currentTick = player.f_8924_.m_129921_();
        CachedExternalResult cached = EXTERNAL_RESULTS.get(player.m_20148_());
        // A cached answer is reused only within 20 ticks: if checked at tick 100, ticks 100 to 119
        // hit the cache and tick 120 rereads. A current tick below the stored one also forces a
        // reread.
        if (cached != null
                && currentTick >= cached.checkedAtTick()
                && currentTick - cached.checkedAtTick() < EXTERNAL_RECHECK_INTERVAL_TICKS) {
            return cached.conflict();
        }

        try {
            boolean conflict = hasAnySavedStat(readExistingStats(player));
            if (conflict) {
                // Storing the flag makes later calls return at the earlier persistent-data check,
                // before the mod-loaded test and the cache.
                rememberOwnedConflictEvidence(player);
            }
            EXTERNAL_RESULTS.put(player.m_20148_(), new CachedExternalResult(currentTick, conflict));
            return conflict;
        } catch (ReflectiveOperationException | LinkageError exception) {
            if (REFLECTION_WARNING_LOGGED.compareAndSet(false, true)) {
                MarshalsCharge.LOGGER.error(
                        "Could not inspect DAC Extras class data; Marshal class progression is suspended to prevent stacked stats",
                        exception);
            }
            // A failure is cached as a conflict for the same 20-tick window, so progression stays
            // suspended instead of letting stats from both mods stack.
            EXTERNAL_RESULTS.put(player.m_20148_(), new CachedExternalResult(currentTick, true));
            return true;
        }
    }

    static void clear(ServerPlayer player) {
        EXTERNAL_RESULTS.remove(player.m_20148_());
    }

    static void resetAll() {
        EXTERNAL_RESULTS.clear();
    }

    /**
     * Loads the other mod's class by name and calls its static get with a server level. It then
     * opens the private byPlayer field and returns this player's entry, which is null when the map
     * has none. Any missing class, method or field surfaces as an exception for the caller to
     * treat as a conflict.
     */
    static Object readExistingStats(ServerPlayer player) throws ReflectiveOperationException {
        Class<?> savedDataClass = Class.forName(SAVED_DATA_CLASS);
        Method get = savedDataClass.getMethod("get", ServerLevel.class);
        Object savedData = get.invoke(null, player.f_8924_.m_129783_());
        Field playerMapField = savedDataClass.getDeclaredField(SAVED_PLAYER_MAP_FIELD);
        playerMapField.setAccessible(true);
        Object playerMap = playerMapField.get(savedData);
        if (playerMap instanceof Map<?, ?> map) {
            return map.get(player.m_20148_());
        }
        throw new ReflectiveOperationException("DAC Extras byPlayer field is not a Map");
    }

    static boolean hasOwnedConflictEvidence(ServerPlayer player) {
        CompoundTag forgeData = player.getPersistentData();
        CompoundTag persisted = forgeData.m_128469_("PlayerPersisted");
        return persisted.m_128471_(OWNED_CONFLICT_EVIDENCE_KEY);
    }

    private static void rememberOwnedConflictEvidence(ServerPlayer player) {
        CompoundTag forgeData = player.getPersistentData();
        CompoundTag persisted = forgeData.m_128469_("PlayerPersisted");
        if (!persisted.m_128471_(OWNED_CONFLICT_EVIDENCE_KEY)) {
            persisted.m_128379_(OWNED_CONFLICT_EVIDENCE_KEY, true);
            // The compound is put back under the same key so the flag is stored whether or not the
            // read returned the instance held in the player data.
            forgeData.m_128365_("PlayerPersisted", persisted);
        }
    }

    /**
     * Null, meaning no entry for the player, is no conflict. Otherwise, the first of the seven
     * named public fields holding a Number decides the result.
     */
    static boolean hasAnySavedStat(Object stats) throws ReflectiveOperationException {
        if (stats == null) {
            return false;
        }
        Class<?> statsClass = stats.getClass();
        for (String fieldName : SAVED_STAT_FIELDS) {
            // A field missing from the stats class throws NoSuchFieldException, which
            // hasConflictingClass turns into a cached conflict.
            Field field = statsClass.getField(fieldName);
            // Field.get boxes primitive values, so a primitive numeric field counts whatever its
            // value; only a null object field is passed over.
            if (field.get(stats) instanceof Number) {
                return true;
            }
        }
        return false;
    }

    private record CachedExternalResult(long checkedAtTick, boolean conflict) {
    }
}
