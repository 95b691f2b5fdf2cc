/*
 * Builds an RpgStatDefinition from one JSON element, with error messages that name the failing
 * path, such as effects[2].operation. parse validates the version and display block, then walks
 * the effects array in order. For each entry it resolves the type, reads an attribute and an
 * operation only for attribute effects, and checks per_point and cap. A set of type:attribute keys
 * stops the same effect from being declared twice in one stat. All failures, including those from
 * the record constructors, leave as a JsonParseException prefixed with the stat id.
 */
package com.alrinia.marshalscharge.rpg.definition;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.GsonHelper;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;

/** Strict, path-aware parser for versioned RPG stat JSON. */
public final class RpgStatDefinitionParser {
    public static final int CURRENT_FORMAT_VERSION = 1;

    private static final Set<String> ROOT_FIELDS = Set.of("format_version", "display", "effects");
    private static final Set<String> DISPLAY_FIELDS = Set.of("name_key", "description_key");
    /**
     * Each effect entry may use only these keys; attribute and operation are further rejected for
     * non-attribute types below.
     */
    private static final Set<String> EFFECT_FIELDS = Set.of(
            "type", "attribute", "operation", "per_point", "cap");

    private RpgStatDefinitionParser() {}

    public static RpgStatDefinition parse(ResourceLocation id, JsonElement json) {
        try {
            JsonObject root = GsonHelper.m_13918_(json, "stat definition");
            rejectUnknownFields(root, ROOT_FIELDS, "root");
            int version = GsonHelper.m_13927_(root, "format_version");
            if (version != CURRENT_FORMAT_VERSION)
                throw new JsonParseException("format_version must be " + CURRENT_FORMAT_VERSION
                        + ", found " + version);

            JsonObject displayJson = GsonHelper.m_13930_(root, "display");
            rejectUnknownFields(displayJson, DISPLAY_FIELDS, "display");
            RpgStatDefinition.DisplayData display = new RpgStatDefinition.DisplayData(
                    nonBlank(displayJson, "name_key", "display.name_key"),
                    nonBlank(displayJson, "description_key", "display.description_key"));

            JsonArray effectsJson = GsonHelper.m_13933_(root, "effects");
            // An empty array is rejected here with its own message, before the record constructor
            // would reject it.
            if (effectsJson.isEmpty()) throw new JsonParseException("effects cannot be empty");
            List<RpgStatDefinition.Effect> effects = new ArrayList<>();
            // Holds the keys seen so far, in the form type:attribute. For non-attribute types the
            // attribute part is the text "null", so each such type can appear at most once per
            // stat.
            Set<String> effectKeys = new HashSet<>();
            for (int index = 0; index < effectsJson.size(); index++) {
                // Each entry must be an object, and the index is part of every path so errors
                // point at the exact element.
                JsonObject effectJson = GsonHelper.m_13918_(
                        effectsJson.get(index), "effects[" + index + "]");
                rejectUnknownFields(effectJson, EFFECT_FIELDS, "effects[" + index + "]");
                RpgStatDefinition.EffectType type;
                // fromSerializedName signals an unknown type with IllegalArgumentException, which
                // is rewrapped so the message carries the effects[index].type path.
                try {
                    type = RpgStatDefinition.EffectType.fromSerializedName(
                            GsonHelper.m_13906_(effectJson, "type"));
                } catch (IllegalArgumentException exception) {
                    throw new JsonParseException("effects[" + index + "].type: "
                            + exception.getMessage());
                }

                ResourceLocation attributeId = null;
                AttributeModifier.Operation operation = null;
                // Only attribute effects read attribute and operation, and both are validated.
                // Other types must omit both keys, matching the rule in Effect's constructor.
                if (type == RpgStatDefinition.EffectType.ATTRIBUTE) {
                    attributeId = parseId(GsonHelper.m_13906_(effectJson, "attribute"),
                            "effects[" + index + "].attribute");
                    operation = parseOperation(GsonHelper.m_13906_(effectJson, "operation"),
                            "effects[" + index + "].operation");
                } else if (effectJson.has("attribute") || effectJson.has("operation")) {
                    throw new JsonParseException("effects[" + index
                            + "] custom effect cannot declare attribute or operation");
                }

                double perPoint = GsonHelper.m_144784_(effectJson, "per_point");
                double cap = GsonHelper.m_144784_(effectJson, "cap");
                // This repeats Effect's constructor rule so the error can name the entry index:
                // per_point 2 with cap 1 fails, per_point 2 with cap 2 passes.
                if (!Double.isFinite(perPoint) || !Double.isFinite(cap)
                        || perPoint <= 0.0 || cap < perPoint)
                    throw new JsonParseException("effects[" + index
                            + "] requires finite per_point > 0 and cap >= per_point");
                // Two attribute effects on different attributes get different keys and are
                // allowed. The same type with the same attribute id twice fails.
                String effectKey = type.serializedName() + ":" + attributeId;
                if (!effectKeys.add(effectKey))
                    throw new JsonParseException("effects contains duplicate effect " + effectKey);
                effects.add(new RpgStatDefinition.Effect(type, attributeId, operation, perPoint, cap));
            }
            return new RpgStatDefinition(id, display, effects);
        } catch (JsonParseException exception) {
            // Prefixes the stat id to the nested message, for example: Invalid RPG stat <id>:
            // effects[0] requires finite per_point > 0 and cap >= per_point.
            throw new JsonParseException("Invalid RPG stat " + id + ": "
                    + exception.getMessage(), exception);
        } catch (RuntimeException exception) {
            // Runtime failures, including IllegalArgumentException from the record constructors,
            // become the same JsonParseException form so the reload listener collects them.
            throw new JsonParseException("Invalid RPG stat " + id + ": "
                    + exception.getMessage(), exception);
        }
    }

    /**
     * Maps the three accepted names onto the AttributeModifier.Operation constants. The match is
     * exact, so "Addition" or "multiply" fails with the path in the message.
     */
    private static AttributeModifier.Operation parseOperation(String value, String path) {
        return switch (value) {
            case "addition" -> AttributeModifier.Operation.ADDITION;
            case "multiply_base" -> AttributeModifier.Operation.MULTIPLY_BASE;
            case "multiply_total" -> AttributeModifier.Operation.MULTIPLY_TOTAL;
            default -> throw new JsonParseException(path + " has unknown operation '" + value + "'");
        };
    }

    private static ResourceLocation parseId(String value, String path) {
        // A null result means the text is not a valid resource ID.
        ResourceLocation id = ResourceLocation.m_135820_(value);
        if (id == null) throw new JsonParseException(path + " is not a valid resource ID: '" + value + "'");
        return id;
    }

    private static String nonBlank(JsonObject object, String field, String path) {
        // The trimmed text is both checked and stored; 1 to 256 characters after trimming are
        // allowed.
        String value = GsonHelper.m_13906_(object, field).trim();
        if (value.isEmpty() || value.length() > 256)
            throw new JsonParseException(path + " must contain between 1 and 256 characters");
        return value;
    }

    /**
     * Stops at the first key not in the allowed set.
     */
    private static void rejectUnknownFields(JsonObject object, Set<String> allowed, String path) {
        object.keySet().forEach(field -> {
            if (!allowed.contains(field))
                throw new JsonParseException(path + " contains unknown field '" + field + "'");
        });
    }
}
