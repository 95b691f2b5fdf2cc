/*
 * Turns one JSON resource into an RpgMobScalingProfile and validates it strictly along the way.
 * parse checks the root keys, the format version, the optional settings, the entity type list and
 * four attribute curves. Each check runs through helpers that throw JsonParseException on the
 * first problem they find. A failure of any kind, whether a JsonParseException or another
 * RuntimeException, leaves parse as a JsonParseException prefixed with the profile id, so a caller
 * that catches only that type still sees every bad input.
 */
package com.alrinia.marshalscharge.rpg.mob;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import java.util.LinkedHashSet;
import java.util.Set;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.GsonHelper;

public final class RpgMobScalingProfileParser {
    /**
     * Files must declare exactly this value in format_version; any other number, lower or higher,
     * is rejected rather than migrated.
     */
    public static final int CURRENT_FORMAT_VERSION = 1;

    /**
     * Keys allowed at the top level; rejectUnknownFields fails on anything else, so a misspelt key
     * such as levelcap raises an error instead of being ignored.
     */
    private static final Set<String> ROOT_FIELDS = Set.of(
            "format_version", "priority", "default", "entity_types", "mode",
            "level_floor", "level_cap", "fixed_level", "attributes"
    );
    private static final Set<String> ATTRIBUTE_FIELDS = Set.of(
            "maximum_health", "attack_damage", "armor", "knockback_resistance"
    );
    /**
     * Keys allowed inside each attribute curve object.
     */
    private static final Set<String> CURVE_FIELDS = Set.of("type", "per_level", "cap");

    private RpgMobScalingProfileParser() {
    }

    public static RpgMobScalingProfile parse(ResourceLocation id, JsonElement json) {
        try {
            JsonObject root = GsonHelper.m_13918_(json, "mob scaling profile");
            // Unknown keys are checked before any value is read, so a typo is reported even when a
            // required field is also missing.
            rejectUnknownFields(root, ROOT_FIELDS, "root");

            int version = GsonHelper.m_13927_(root, "format_version");
            if (version != CURRENT_FORMAT_VERSION) {
                throw new JsonParseException("format_version must be " + CURRENT_FORMAT_VERSION
                        + ", found " + version);
            }

            int priority = GsonHelper.m_13824_(root, "priority", 0);
            boolean defaultProfile = GsonHelper.m_13855_(root, "default", false);
            Set<ResourceLocation> entityTypes = parseEntityTypes(
                    GsonHelper.m_13832_(root, "entity_types", new JsonArray())
            );

            RpgMobScalingProfile.Mode mode;
            try {
                // An unknown mode name comes out of fromSerializedName as
                // IllegalArgumentException; it is rethrown as JsonParseException so it gets the
                // same id prefix as every other parse error.
                mode = RpgMobScalingProfile.Mode.fromSerializedName(GsonHelper.m_13906_(root, "mode"));
            } catch (IllegalArgumentException exception) {
                throw new JsonParseException(exception.getMessage());
            }

            int floor = GsonHelper.m_13824_(root, "level_floor", 1);
            int cap = GsonHelper.m_13824_(root, "level_cap", 50);
            // fixed_level is read only when the key exists; when it is absent the value is 0.
            int fixed = root.has("fixed_level") ? GsonHelper.m_13927_(root, "fixed_level") : 0;

            JsonObject attributes = GsonHelper.m_13930_(root, "attributes");
            // The four curves below are each read from this object after its keys have passed the
            // check.
            rejectUnknownFields(attributes, ATTRIBUTE_FIELDS, "attributes");

            // Health and damage curves must be multipliers, and armor and knockback resistance
            // must be additions; parseCurve rejects a file that swaps these types.
            return new RpgMobScalingProfile(
                    id,
                    priority,
                    defaultProfile,
                    entityTypes,
                    mode,
                    floor,
                    cap,
                    fixed,
                    parseCurve(attributes, "maximum_health", RpgMobScalingProfile.CurveType.MULTIPLIER),
                    parseCurve(attributes, "attack_damage", RpgMobScalingProfile.CurveType.MULTIPLIER),
                    parseCurve(attributes, "armor", RpgMobScalingProfile.CurveType.ADDITION),
                    parseCurve(attributes, "knockback_resistance", RpgMobScalingProfile.CurveType.ADDITION)
            );
        } catch (JsonParseException exception) {
            // The id prefix shows which file failed once the reload listener collects the messages
            // together.
            throw new JsonParseException(
                    "Invalid RPG mob scaling profile " + id + ": " + exception.getMessage(),
                    exception
            );
        } catch (RuntimeException exception) {
            // Any other RuntimeException raised while reading values or building the profile is
            // converted as well, so callers only need to catch JsonParseException.
            throw new JsonParseException(
                    "Invalid RPG mob scaling profile " + id + ": " + exception.getMessage(),
                    exception
            );
        }
    }

    /**
     * Builds the entity type set in file order. An entry for which m_135820_ yields null fails
     * with its index, and so does an id already seen, e.g. ["a:b","a:b"] fails at entity_types[1].
     */
    private static Set<ResourceLocation> parseEntityTypes(JsonArray array) {
        Set<ResourceLocation> ids = new LinkedHashSet<>();
        for (int index = 0; index < array.size(); index++) {
            String value = GsonHelper.m_13805_(array.get(index), "entity_types[" + index + "]");
            ResourceLocation id = ResourceLocation.m_135820_(value);
            if (id == null || !ids.add(id)) {
                throw new JsonParseException("entity_types[" + index
                        + "] is invalid or duplicated: '" + value + "'");
            }
        }
        return ids;
    }

    /**
     * Reads one named curve, checks its keys and requires its declared type to equal requiredType;
     * per_level and cap are passed straight to AttributeCurve.
     */
    private static RpgMobScalingProfile.AttributeCurve parseCurve(
            JsonObject attributes,
            String name,
            RpgMobScalingProfile.CurveType requiredType
    ) {
        JsonObject curve = GsonHelper.m_13930_(attributes, name);
        rejectUnknownFields(curve, CURVE_FIELDS, "attributes." + name);
        RpgMobScalingProfile.CurveType type;
        try {
            type = RpgMobScalingProfile.CurveType.fromSerializedName(GsonHelper.m_13906_(curve, "type"));
        } catch (IllegalArgumentException exception) {
            throw new JsonParseException(exception.getMessage());
        }
        if (type != requiredType) {
            throw new JsonParseException("attributes." + name + ".type must be "
                    + requiredType.serializedName());
        }
        return new RpgMobScalingProfile.AttributeCurve(
                type,
                GsonHelper.m_144784_(curve, "per_level"),
                GsonHelper.m_144784_(curve, "cap")
        );
    }

    /**
     * Throws on the first key that is not in allowed and names it with path, such as
     * attributes.armor; an empty object passes.
     */
    private static void rejectUnknownFields(JsonObject object, Set<String> allowed, String path) {
        object.keySet().forEach(field -> {
            if (!allowed.contains(field)) {
                throw new JsonParseException(path + " contains unknown field '" + field + "'");
            }
        });
    }
}
