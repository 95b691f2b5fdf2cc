/*
 * Turns one JSON element into an RpgResourceDefinition, failing on the first problem with a
 * message that names the field path, such as recovery.respawn_amount. parse checks the format
 * version and rejects unknown keys at each object level. It then reads every field through small
 * helpers that add range and format checks on top of the record invariants. maximum_amount is read
 * before the others because it bounds the starting amount, the decay amount and most recovery
 * amounts. Any failure, including exceptions from the record constructors, leaves as a
 * JsonParseException prefixed with the resource id.
 */
package com.alrinia.marshalscharge.rpg.definition;

import com.alrinia.marshalscharge.rpg.PlayerRpgDataLimits;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import java.util.Set;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.GsonHelper;

/** Strict, path-aware parser for versioned RPG resource JSON. */
public final class RpgResourceDefinitionParser {
    public static final int CURRENT_FORMAT_VERSION = 1;
    /**
     * This is the upper bound for every tick setting: 20 * 60 * 60 = 72000 ticks.
     */
    private static final int MAX_TIME_TICKS = 20 * 60 * 60;

    /**
     * These are the allowed key sets per object level; any other key is an error rather than being
     * ignored, so a misspelled field fails instead of silently taking no effect.
     */
    private static final Set<String> ROOT_FIELDS = Set.of(
            "format_version", "display", "maximum_amount", "starting_amount",
            "recovery", "decay");
    private static final Set<String> DISPLAY_FIELDS = Set.of(
            "name_key", "description_key", "icon");
    private static final Set<String> RECOVERY_FIELDS = Set.of(
            "out_of_combat_delay_ticks", "out_of_combat_interval_ticks",
            "out_of_combat_amount", "in_combat_interval_ticks",
            "in_combat_amount", "hostile_hit_amount",
            "hostile_hit_cooldown_ticks", "respawn_amount", "preserve_on_respawn");
    private static final Set<String> DECAY_FIELDS = Set.of("interval_ticks", "amount");

    private RpgResourceDefinitionParser() {}

    public static RpgResourceDefinition parse(ResourceLocation id, JsonElement json) {
        try {
            JsonObject root = GsonHelper.m_13918_(json, "resource definition");
            // Unknown keys are checked before any value is read, so a stray key is reported even
            // when a required field is also missing.
            rejectUnknownFields(root, ROOT_FIELDS, "root");

            // Only version 1 is accepted; any lower or higher number fails rather than being read
            // with these rules.
            int version = GsonHelper.m_13927_(root, "format_version");
            if (version != CURRENT_FORMAT_VERSION)
                throw new JsonParseException("format_version must be " + CURRENT_FORMAT_VERSION
                        + ", found " + version);

            JsonObject display = GsonHelper.m_13930_(root, "display");
            rejectUnknownFields(display, DISPLAY_FIELDS, "display");
            JsonObject recovery = GsonHelper.m_13930_(root, "recovery");
            rejectUnknownFields(recovery, RECOVERY_FIELDS, "recovery");

            // maximum_amount must be read before the fields it bounds. It is itself capped by
            // PlayerRpgDataLimits.MAX_CLASS_RESOURCE_AMOUNT.
            int maximum = boundedInt(root, "maximum_amount", 1, PlayerRpgDataLimits.MAX_CLASS_RESOURCE_AMOUNT,
                    "maximum_amount");
            // starting_amount is limited to 0 through maximum, the same range the record
            // constructor enforces.
            int starting = boundedInt(root, "starting_amount", 0, maximum, "starting_amount");
            RpgResourceDefinition.DecayRules decay = RpgResourceDefinition.DecayRules.none();
            // decay is optional, and DecayRules.none() is kept when it is absent. When present,
            // both fields are required and must be at least 1, so JSON cannot spell out a disabled
            // decay as two zeros.
            if (root.has("decay")) {
                JsonObject decayJson = GsonHelper.m_13930_(root, "decay");
                rejectUnknownFields(decayJson, DECAY_FIELDS, "decay");
                decay = new RpgResourceDefinition.DecayRules(
                        boundedInt(decayJson, "interval_ticks", 1, MAX_TIME_TICKS, "decay.interval_ticks"),
                        boundedInt(decayJson, "amount", 1, maximum, "decay.amount"));
            }

            // The display keys are trimmed and length-checked, and the icon must parse as a
            // resource ID. preserve_on_respawn is read with false passed as its default, while
            // every other recovery field goes through boundedInt.
            return new RpgResourceDefinition(id,
                    new RpgResourceDefinition.DisplayData(
                            nonBlank(display, "name_key", "display.name_key"),
                            nonBlank(display, "description_key", "display.description_key"),
                            parseId(GsonHelper.m_13906_(display, "icon"), "display.icon")),
                    maximum, starting,
                    new RpgResourceDefinition.RecoveryRules(
                            boundedInt(recovery, "out_of_combat_delay_ticks", 0, MAX_TIME_TICKS,
                                    "recovery.out_of_combat_delay_ticks"),
                            boundedInt(recovery, "out_of_combat_interval_ticks", 1, MAX_TIME_TICKS,
                                    "recovery.out_of_combat_interval_ticks"),
                            boundedInt(recovery, "out_of_combat_amount", 0, maximum,
                                    "recovery.out_of_combat_amount"),
                            boundedInt(recovery, "in_combat_interval_ticks", 1, MAX_TIME_TICKS,
                                    "recovery.in_combat_interval_ticks"),
                            boundedInt(recovery, "in_combat_amount", 0, maximum,
                                    "recovery.in_combat_amount"),
                            boundedInt(recovery, "hostile_hit_amount", 0, maximum,
                                    "recovery.hostile_hit_amount"),
                            boundedInt(recovery, "hostile_hit_cooldown_ticks", 1, MAX_TIME_TICKS,
                                    "recovery.hostile_hit_cooldown_ticks"),
                            boundedInt(recovery, "respawn_amount", 0, maximum,
                                    "recovery.respawn_amount"),
                            GsonHelper.m_13855_(recovery, "preserve_on_respawn", false)),
                    decay);
        } catch (JsonParseException exception) {
            // The nested message is prefixed with the resource id, so a failure reads like:
            // Invalid RPG resource <id>: recovery.respawn_amount must be between 0 and 50.
            throw new JsonParseException("Invalid RPG resource " + id + ": "
                    + exception.getMessage(), exception);
        } catch (RuntimeException exception) {
            // This catch turns IllegalArgumentException from the record constructors, and any
            // other runtime failure, into the same JsonParseException form. That lets the reload
            // listener collect it alongside the other errors.
            throw new JsonParseException("Invalid RPG resource " + id + ": "
                    + exception.getMessage(), exception);
        }
    }

    /**
     * Reads an integer and checks it against an inclusive range: with minimum 1 and maximum 72000,
     * 0 and 72001 fail while 1 and 72000 pass. path is used only in the message.
     */
    private static int boundedInt(JsonObject json, String field, int minimum, int maximum,
                                  String path) {
        int value = GsonHelper.m_13927_(json, field);
        if (value < minimum || value > maximum)
            throw new JsonParseException(path + " must be between " + minimum + " and " + maximum);
        return value;
    }

    private static String nonBlank(JsonObject json, String field, String path) {
        // The value is trimmed before the check, and the trimmed value is what gets stored, so "
        // key " becomes "key" and a value of only spaces counts as empty.
        String value = GsonHelper.m_13906_(json, field).trim();
        if (value.isEmpty() || value.length() > 256)
            throw new JsonParseException(path + " must contain between 1 and 256 characters");
        return value;
    }

    private static ResourceLocation parseId(String value, String path) {
        // A null result means the text is not a valid resource ID, and it is reported with the raw
        // text included.
        ResourceLocation id = ResourceLocation.m_135820_(value);
        if (id == null) throw new JsonParseException(path + " is not a valid resource ID: '" + value + "'");
        return id;
    }

    /**
     * Throws on the first key outside the allowed set; when several unknown keys are present, the
     * key-set iteration order decides which one is named.
     */
    private static void rejectUnknownFields(JsonObject json, Set<String> allowed, String path) {
        json.keySet().forEach(field -> {
            if (!allowed.contains(field))
                throw new JsonParseException(path + " contains unknown field '" + field + "'");
        });
    }
}
