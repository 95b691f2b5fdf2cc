/*
 * Turns one collection-profile JSON element into an RpgCollectionProfileDefinition under strict
 * checks. Each object level is first checked against a whitelist of keys, then its fields are read
 * and range-checked, and messages carry a path such as masteries[0].milestones[2].count. Errors
 * from the parse, and runtime errors from the record constructors, are rethrown as a
 * JsonParseException prefixed with the profile ID, which the reload listener collects.
 */
package com.alrinia.marshalscharge.rpg.definition;

import com.alrinia.marshalscharge.rpg.PlayerRpgDataLimits;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.GsonHelper;

public final class RpgCollectionProfileDefinitionParser {
    /**
     * The only accepted format_version; any other value rejects the file.
     */
    public static final int CURRENT_FORMAT_VERSION = 1;
    /**
     * Key whitelists for each object level; any other key fails the file.
     */
    private static final Set<String> ROOT_FIELDS = Set.of("format_version", "discoveries", "masteries");
    private static final Set<String> DISCOVERY_FIELDS = Set.of("id", "items", "experience");
    private static final Set<String> MASTERY_FIELDS = Set.of("id", "type", "blocks", "deny_silk_touch", "milestones");
    private static final Set<String> MILESTONE_FIELDS = Set.of("id", "count", "experience");

    private RpgCollectionProfileDefinitionParser() {}

    public static RpgCollectionProfileDefinition parse(ResourceLocation id, JsonElement json) {
        try {
            JsonObject root = GsonHelper.m_13918_(json, "collection profile");
            rejectUnknownFields(root, ROOT_FIELDS, "root");
            int version = GsonHelper.m_13927_(root, "format_version");
            if (version != CURRENT_FORMAT_VERSION)
                throw new JsonParseException("format_version must be " + CURRENT_FORMAT_VERSION + ", found " + version);
            List<RpgCollectionProfileDefinition.Discovery> discoveries =
                    parseDiscoveries(GsonHelper.m_13933_(root, "discoveries"));
            List<RpgCollectionProfileDefinition.Mastery> masteries =
                    parseMasteries(GsonHelper.m_13933_(root, "masteries"));
            // The array helpers accept empty arrays, so emptiness is rejected here.
            if (discoveries.isEmpty() || masteries.isEmpty())
                throw new JsonParseException("discoveries and masteries cannot be empty");
            return new RpgCollectionProfileDefinition(id, discoveries, masteries);
        } catch (JsonParseException exception) {
            throw new JsonParseException("Invalid RPG collection profile " + id + ": " + exception.getMessage(), exception);
        } catch (RuntimeException exception) {
            throw new JsonParseException("Invalid RPG collection profile " + id + ": " + exception.getMessage(), exception);
        }
    }

    private static List<RpgCollectionProfileDefinition.Discovery> parseDiscoveries(JsonArray array) {
        List<RpgCollectionProfileDefinition.Discovery> result = new ArrayList<>();
        for (int index = 0; index < array.size(); index++) {
            // The path is built per element so that messages name the failing index.
            String path = "discoveries[" + index + "]";
            JsonObject object = GsonHelper.m_13918_(array.get(index), path);
            rejectUnknownFields(object, DISCOVERY_FIELDS, path);
            result.add(new RpgCollectionProfileDefinition.Discovery(
                    parseId(GsonHelper.m_13906_(object, "id"), path + ".id"),
                    parseIdSet(GsonHelper.m_13933_(object, "items"), path + ".items"),
                    positiveInt(object, "experience", path + ".experience")));
        }
        return result;
    }

    private static List<RpgCollectionProfileDefinition.Mastery> parseMasteries(JsonArray array) {
        List<RpgCollectionProfileDefinition.Mastery> result = new ArrayList<>();
        for (int index = 0; index < array.size(); index++) {
            String path = "masteries[" + index + "]";
            JsonObject object = GsonHelper.m_13918_(array.get(index), path);
            rejectUnknownFields(object, MASTERY_FIELDS, path);
            RpgCollectionProfileDefinition.MasteryType type;
            // An unknown type name becomes a JsonParseException that carries the field path.
            try { type = RpgCollectionProfileDefinition.MasteryType.fromSerializedName(GsonHelper.m_13906_(object, "type")); }
            catch (IllegalArgumentException exception) { throw new JsonParseException(path + ".type: " + exception.getMessage()); }
            // A missing blocks field gives an empty set, and parseIdSet rejects an empty array, so
            // a fishing mastery must leave out blocks entirely rather than give [].
            Set<ResourceLocation> blocks = object.has("blocks")
                    ? parseIdSet(GsonHelper.m_13933_(object, "blocks"), path + ".blocks") : Set.of();
            if (type != RpgCollectionProfileDefinition.MasteryType.FISHING && blocks.isEmpty())
                throw new JsonParseException(path + ".blocks cannot be empty for " + type.serializedName());
            if (type == RpgCollectionProfileDefinition.MasteryType.FISHING && !blocks.isEmpty())
                throw new JsonParseException(path + ".blocks must be empty for fishing");
            JsonArray milestoneArray = GsonHelper.m_13933_(object, "milestones");
            List<RpgCollectionProfileDefinition.Milestone> milestones = new ArrayList<>();
            // Starting at 0 forces the first count to be at least 1 and each later count to be
            // strictly larger; 10 then 50 passes, while 10 then 10, 50 then 10, or any count above
            // MAX_GATHERING_COUNT fails.
            long previousCount = 0L;
            for (int milestoneIndex = 0; milestoneIndex < milestoneArray.size(); milestoneIndex++) {
                String milestonePath = path + ".milestones[" + milestoneIndex + "]";
                JsonObject milestone = GsonHelper.m_13918_(milestoneArray.get(milestoneIndex), milestonePath);
                rejectUnknownFields(milestone, MILESTONE_FIELDS, milestonePath);
                long count = GsonHelper.m_13921_(milestone, "count");
                if (count <= previousCount || count > PlayerRpgDataLimits.MAX_GATHERING_COUNT)
                    throw new JsonParseException(milestonePath + ".count must increase and stay bounded");
                previousCount = count;
                milestones.add(new RpgCollectionProfileDefinition.Milestone(
                        parseId(GsonHelper.m_13906_(milestone, "id"), milestonePath + ".id"),
                        count, positiveInt(milestone, "experience", milestonePath + ".experience")));
            }
            // The mastery ID is read after the milestones, so milestone errors are reported first;
            // an empty milestones array gets through the loop and is rejected by the Mastery
            // constructor.
            result.add(new RpgCollectionProfileDefinition.Mastery(
                    parseId(GsonHelper.m_13906_(object, "id"), path + ".id"), type, blocks,
                    GsonHelper.m_13855_(object, "deny_silk_touch", false), milestones));
        }
        return result;
    }

    private static Set<ResourceLocation> parseIdSet(JsonArray array, String path) {
        Set<ResourceLocation> ids = new LinkedHashSet<>();
        for (int index = 0; index < array.size(); index++) {
            ResourceLocation id = parseId(GsonHelper.m_13805_(array.get(index), path + "[" + index + "]"), path + "[" + index + "]");
            // Set.add returns false for a repeated ID.
            if (!ids.add(id)) throw new JsonParseException(path + " contains duplicate ID " + id);
        }
        // Rejecting empty arrays here also applies to optional blocks that are present.
        if (ids.isEmpty()) throw new JsonParseException(path + " cannot be empty");
        return ids;
    }

    private static int positiveInt(JsonObject object, String field, String path) {
        int value = GsonHelper.m_13927_(object, field);
        // Accepts 1 to 1,000,000 inclusive.
        if (value <= 0 || value > 1_000_000) throw new JsonParseException(path + " must be between 1 and 1000000");
        return value;
    }

    private static ResourceLocation parseId(String value, String path) {
        ResourceLocation id = ResourceLocation.m_135820_(value);
        // A null result from m_135820_ is reported as an invalid ID.
        if (id == null) throw new JsonParseException(path + " is not a valid resource ID: '" + value + "'");
        return id;
    }

    private static void rejectUnknownFields(JsonObject object, Set<String> allowed, String path) {
        // The exception thrown inside the lambda leaves forEach at the first unknown key.
        object.keySet().forEach(field -> {
            if (!allowed.contains(field)) throw new JsonParseException(path + " contains unknown field '" + field + "'");
        });
    }
}
