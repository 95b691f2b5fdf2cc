/*
 * Turns one class JSON document into an RpgClassDefinition. It rejects the reserved class ID, any
 * field not in the allow-list of each object level, and any format_version other than the current
 * one. Section helpers throw JsonParseException messages carrying a JSON path such as
 * "starting_gear[2].count". Abilities are parsed first because the unlock schedule and the
 * selection signature are checked against them. parse catches every failure from the helpers or
 * the record constructors and rewraps it with the class ID.
 */
package com.alrinia.marshalscharge.rpg.definition;

import com.alrinia.marshalscharge.rpg.PlayerRpgDataLimits;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.alrinia.marshalscharge.rpg.PlayerRpgData;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.GsonHelper;

/**
 * Strictly parses one class definition document and validates it locally.
 */
public final class RpgClassDefinitionParser {

    /**
     * format_version must equal this value exactly; older and newer numbers are both rejected.
     */
    public static final int CURRENT_FORMAT_VERSION = 1;

    /**
     * Allowed root keys; anything else fails through rejectUnknownFields, so a misspelled field is
     * an error instead of being silently ignored.
     */
    private static final Set<String> ROOT_FIELDS = Set.of(
            "format_version", "display", "starting_stats", "starting_gear", "resource",
            "abilities", "unlocks", "selection_signature_ability",
            "selection_ability_previews", "weapon_families", "player_selectable");
    private static final Set<String> DISPLAY_FIELDS = Set.of("name_key", "description_key", "icon");
    private static final Set<String> GEAR_FIELDS = Set.of("slot", "item", "count");
    private static final Set<String> UNLOCK_FIELDS = Set.of("level", "abilities");
    private static final Set<String> SELECTION_PREVIEW_FIELDS = Set.of(
            "slot", "ability", "name_key", "description_key", "preview_description_key", "icon");

    private RpgClassDefinitionParser() {}

    public static RpgClassDefinition parse(ResourceLocation id, JsonElement json) {
        try {
            // The ID held in PlayerRpgData.NO_CLASS_ID is refused before the JSON is even read.
            if (PlayerRpgData.NO_CLASS_ID.equals(id)) {
                throw new JsonParseException("the reserved class ID cannot be defined");
            }
            JsonObject root = GsonHelper.m_13918_(json, "class definition");
            // Unknown fields are rejected before any value is read, so a typo is reported ahead of
            // later value errors.
            rejectUnknownFields(root, ROOT_FIELDS, "root");

            int formatVersion = GsonHelper.m_13927_(root, "format_version");
            if (formatVersion != CURRENT_FORMAT_VERSION) {
                throw new JsonParseException(
                        "format_version must be " + CURRENT_FORMAT_VERSION + ", found " + formatVersion);
            }

            // display is required, while starting_stats and starting_gear are read with an empty
            // object and an empty array supplied as their fallbacks.
            RpgClassDefinition.DisplayData display = parseDisplay(GsonHelper.m_13930_(root, "display"));
            Map<ResourceLocation, Integer> startingStats = parseStartingStats(
                    GsonHelper.m_13841_(root, "starting_stats", new JsonObject()));
            List<RpgClassDefinition.StartingGearEntry> startingGear = parseStartingGear(
                    GsonHelper.m_13832_(root, "starting_gear", new JsonArray()));
            ResourceLocation resourceId = parseId(GsonHelper.m_13906_(root, "resource"), "resource");
            // Parsed before unlocks because parseUnlocks and the signature check need the declared
            // ability set.
            Set<ResourceLocation> abilities = parseUniqueIdArray(
                    GsonHelper.m_13933_(root, "abilities"), "abilities");
            List<RpgClassDefinition.UnlockMilestone> unlocks = parseUnlocks(
                    GsonHelper.m_13933_(root, "unlocks"), abilities);
            // The signature is optional; when present it must name an ability listed under
            // "abilities", checked here so the message names the JSON field.
            Optional<ResourceLocation> selectionSignatureAbilityId = root.has("selection_signature_ability")
                    ? Optional.of(parseId(GsonHelper.m_13906_(root, "selection_signature_ability"),
                    "selection_signature_ability"))
                    : Optional.empty();
            selectionSignatureAbilityId.ifPresent(signatureId -> {
                if (!abilities.contains(signatureId)) {
                    throw new JsonParseException(
                            "selection_signature_ability references undeclared ability " + signatureId);
                }
            });
            // Preview entries are not cross-checked against the declared abilities here or in the
            // record constructor.
            List<RpgClassDefinition.SelectionAbilityPreview> selectionAbilityPreviews =
                    parseSelectionAbilityPreviews(GsonHelper.m_13832_(root, "selection_ability_previews", new JsonArray()));
            Set<ResourceLocation> weaponFamilies = parseUniqueIdArray(
                    GsonHelper.m_13832_(root, "weapon_families", new JsonArray()), "weapon_families");
            // true is passed as the fallback for player_selectable.
            return new RpgClassDefinition(id, display, startingStats, startingGear, resourceId,
                    abilities, unlocks, selectionSignatureAbilityId, selectionAbilityPreviews, weaponFamilies,
                    GsonHelper.m_13855_(root, "player_selectable", true));
        } catch (JsonParseException exception) {
            throw new JsonParseException("Invalid RPG class " + id + ": " + exception.getMessage(), exception);
        } catch (RuntimeException exception) {
            throw new JsonParseException("Invalid RPG class " + id + ": " + exception.getMessage(), exception);
        }
    }

    private static RpgClassDefinition.DisplayData parseDisplay(JsonObject display) {
        rejectUnknownFields(display, DISPLAY_FIELDS, "display");
        String nameKey = requiredNonBlank(display, "name_key", "display.name_key");
        String descriptionKey = requiredNonBlank(display, "description_key", "display.description_key");
        ResourceLocation icon = parseId(GsonHelper.m_13906_(display, "icon"), "display.icon");
        return new RpgClassDefinition.DisplayData(nameKey, descriptionKey, icon);
    }

    /**
     * Each key must be a valid resource ID and each value an integer from 1 to
     * PlayerRpgDataLimits.MAX_POINTS_PER_STAT; the entry cap is checked only after the whole
     * object has been read.
     */
    private static Map<ResourceLocation, Integer> parseStartingStats(JsonObject stats) {
        Map<ResourceLocation, Integer> result = new LinkedHashMap<>();
        stats.entrySet().forEach(entry -> {
            ResourceLocation statId = parseId(entry.getKey(), "starting_stats key");
            int points = GsonHelper.m_13897_(entry.getValue(), "starting_stats." + entry.getKey());
            if (points <= 0 || points > PlayerRpgDataLimits.MAX_POINTS_PER_STAT) {
                throw new JsonParseException("starting_stats." + entry.getKey()
                        + " must be between 1 and 1000000");
            }
            result.put(statId, points);
        });
        if (result.size() > PlayerRpgDataLimits.MAX_STAT_ENTRIES) {
            throw new JsonParseException("starting_stats exceeds 256 entries");
        }
        return result;
    }

    /**
     * Equipment slots may appear at most once and must have count 1, while INVENTORY may repeat
     * with counts 1 to 64. A missing count is read with a fallback of 1. Example: two "head"
     * entries fail on the second; three inventory entries of 16 each are accepted.
     */
    private static List<RpgClassDefinition.StartingGearEntry> parseStartingGear(JsonArray gear) {
        List<RpgClassDefinition.StartingGearEntry> result = new ArrayList<>();
        EnumSet<RpgClassDefinition.StartingGearSlot> occupiedSlots = EnumSet.noneOf(
                RpgClassDefinition.StartingGearSlot.class);
        for (int index = 0; index < gear.size(); index++) {
            JsonObject entry = GsonHelper.m_13918_(gear.get(index), "starting_gear[" + index + "]");
            rejectUnknownFields(entry, GEAR_FIELDS, "starting_gear[" + index + "]");
            RpgClassDefinition.StartingGearSlot slot;
            try {
                slot = RpgClassDefinition.StartingGearSlot.fromSerializedName(
                        GsonHelper.m_13906_(entry, "slot"));
            } catch (IllegalArgumentException exception) {
                throw new JsonParseException("starting_gear[" + index + "].slot: " + exception.getMessage());
            }
            // EnumSet.add returns false for a slot already taken; INVENTORY skips this check so
            // several inventory items can be given.
            if (slot != RpgClassDefinition.StartingGearSlot.INVENTORY && !occupiedSlots.add(slot)) {
                throw new JsonParseException("starting_gear contains more than one entry for slot "
                        + slot.serializedName());
            }
            ResourceLocation itemId = parseId(GsonHelper.m_13906_(entry, "item"),
                    "starting_gear[" + index + "].item");
            int count = GsonHelper.m_13824_(entry, "count", 1);
            if (count < 1 || count > 64) {
                throw new JsonParseException(
                        "starting_gear[" + index + "].count must be between 1 and 64");
            }
            if (slot != RpgClassDefinition.StartingGearSlot.INVENTORY && count != 1) {
                throw new JsonParseException("equipped starting gear must have count 1");
            }
            result.add(new RpgClassDefinition.StartingGearEntry(slot, itemId, count));
        }
        return result;
    }

    /**
     * Each element must be a string holding a valid ID; order is kept and the first repeat fails.
     * An empty array gives an empty set.
     */
    private static Set<ResourceLocation> parseUniqueIdArray(JsonArray array, String field) {
        Set<ResourceLocation> result = new LinkedHashSet<>();
        for (int index = 0; index < array.size(); index++) {
            ResourceLocation id = parseId(GsonHelper.m_13805_(array.get(index), field + "[" + index + "]"),
                    field + "[" + index + "]");
            if (!result.add(id)) {
                throw new JsonParseException(field + " contains duplicate ID " + id);
            }
        }
        return result;
    }

    /**
     * Milestones must have levels from 1 to PlayerRpgDataLimits.MAX_STORED_LEVEL in strictly
     * ascending order, and each must list at least one ability. Every declared ability must appear
     * in exactly one milestone. Example: abilities [a, b] with unlocks [{level 1, [a]}] fails with
     * "abilities missing an unlock milestone: [b]".
     */
    private static List<RpgClassDefinition.UnlockMilestone> parseUnlocks(
            JsonArray array, Set<ResourceLocation> declaredAbilities) {
        List<RpgClassDefinition.UnlockMilestone> result = new ArrayList<>();
        Set<Integer> levels = new HashSet<>();
        Set<ResourceLocation> scheduledAbilities = new HashSet<>();
        int previousLevel = 0;
        for (int index = 0; index < array.size(); index++) {
            JsonObject unlock = GsonHelper.m_13918_(array.get(index), "unlocks[" + index + "]");
            rejectUnknownFields(unlock, UNLOCK_FIELDS, "unlocks[" + index + "]");
            int level = GsonHelper.m_13927_(unlock, "level");
            if (level < 1 || level > PlayerRpgDataLimits.MAX_STORED_LEVEL) {
                throw new JsonParseException("unlocks[" + index + "].level must be between 1 and 100");
            }
            // The duplicate check runs before the ordering check, so a repeated level reports
            // "duplicate level" rather than an ordering error.
            if (!levels.add(level)) {
                throw new JsonParseException("unlocks contains duplicate level " + level);
            }
            if (level <= previousLevel) {
                throw new JsonParseException("unlocks must be ordered by ascending level");
            }
            previousLevel = level;
            Set<ResourceLocation> milestoneAbilities = parseUniqueIdArray(
                    GsonHelper.m_13933_(unlock, "abilities"), "unlocks[" + index + "].abilities");
            if (milestoneAbilities.isEmpty()) {
                throw new JsonParseException("unlocks[" + index + "].abilities cannot be empty");
            }
            for (ResourceLocation abilityId : milestoneAbilities) {
                if (!declaredAbilities.contains(abilityId)) {
                    throw new JsonParseException("unlocks[" + index
                            + "] references undeclared ability " + abilityId);
                }
                if (!scheduledAbilities.add(abilityId)) {
                    throw new JsonParseException("ability " + abilityId + " is unlocked more than once");
                }
            }
            result.add(new RpgClassDefinition.UnlockMilestone(level, List.copyOf(milestoneAbilities)));
        }
        // The loop already guarantees every scheduled ability is declared, so inequality here can
        // only mean some declared abilities were never scheduled.
        if (!scheduledAbilities.equals(declaredAbilities)) {
            Set<ResourceLocation> missing = new LinkedHashSet<>(declaredAbilities);
            missing.removeAll(scheduledAbilities);
            throw new JsonParseException("abilities missing an unlock milestone: " + missing);
        }
        return result;
    }

    /**
     * The size cap is checked before any entry is read. Each entry needs a slot from 0 to 3 and an
     * ability, neither repeated across entries, plus three non-blank keys and an icon ID.
     */
    private static List<RpgClassDefinition.SelectionAbilityPreview> parseSelectionAbilityPreviews(
            JsonArray array) {
        if (array.size() > RpgClassDefinition.MAX_SELECTION_ABILITY_PREVIEWS) {
            throw new JsonParseException(
                    "selection_ability_previews cannot contain more than four entries");
        }
        List<RpgClassDefinition.SelectionAbilityPreview> result = new ArrayList<>();
        Set<ResourceLocation> abilityIds = new HashSet<>();
        Set<Integer> slots = new HashSet<>();
        for (int index = 0; index < array.size(); index++) {
            String path = "selection_ability_previews[" + index + "]";
            JsonObject entry = GsonHelper.m_13918_(array.get(index), path);
            rejectUnknownFields(entry, SELECTION_PREVIEW_FIELDS, path);
            int slot = GsonHelper.m_13927_(entry, "slot");
            if (slot < 0 || slot >= RpgClassDefinition.MAX_SELECTION_ABILITY_PREVIEWS) {
                throw new JsonParseException(path + ".slot must be between 0 and 3");
            }
            if (!slots.add(slot)) {
                throw new JsonParseException(
                        "selection_ability_previews contains duplicate slot " + slot);
            }
            ResourceLocation abilityId = parseId(
                    GsonHelper.m_13906_(entry, "ability"), path + ".ability");
            if (!abilityIds.add(abilityId)) {
                throw new JsonParseException(
                        "selection_ability_previews contains duplicate ability " + abilityId);
            }
            result.add(new RpgClassDefinition.SelectionAbilityPreview(
                    abilityId,
                    requiredNonBlank(entry, "name_key", path + ".name_key"),
                    requiredNonBlank(entry, "description_key", path + ".description_key"),
                    requiredNonBlank(entry, "preview_description_key",
                            path + ".preview_description_key"),
                    parseId(GsonHelper.m_13906_(entry, "icon"), path + ".icon"),
                    slot));
        }
        return result;
    }

    /**
     * Trims the string and requires 1 to 256 characters, the same limit SelectionAbilityPreview
     * enforces, so values accepted here pass the record's own check.
     */
    private static String requiredNonBlank(JsonObject object, String field, String path) {
        String value = GsonHelper.m_13906_(object, field).trim();
        if (value.isEmpty()) {
            throw new JsonParseException(path + " cannot be blank");
        }
        if (value.length() > 256) {
            throw new JsonParseException(path + " cannot exceed 256 characters");
        }
        return value;
    }

    /**
     * A null result from ResourceLocation parsing is treated as an invalid ID, and the raw string
     * is quoted in the message.
     */
    private static ResourceLocation parseId(String value, String path) {
        ResourceLocation id = ResourceLocation.m_135820_(value);
        if (id == null) {
            throw new JsonParseException(path + " is not a valid resource ID: '" + value + "'");
        }
        return id;
    }

    /**
     * Throws on the first key, in the object's iteration order, that is not in the allowed set; an
     * empty object passes.
     */
    private static void rejectUnknownFields(JsonObject object, Set<String> allowed, String path) {
        object.keySet().forEach(field -> {
            if (!allowed.contains(field)) {
                throw new JsonParseException(path + " contains unknown field '" + field + "'");
            }
        });
    }
}
