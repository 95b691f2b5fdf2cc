/*
 * Turns one level-curve JSON document into an RpgLevelCurveDefinition, stopping at the first
 * problem. It rejects fields outside the fixed root and formula sets, requires format_version 1,
 * and checks the level cap and coefficient bounds. It maps overflow_at_cap to a policy and then
 * lets the constructor run its own checks on the whole curve. Every runtime failure surfaces as a
 * JsonParseException whose message is prefixed with the curve ID.
 */
package com.alrinia.marshalscharge.rpg.definition;

import com.alrinia.marshalscharge.rpg.PlayerRpgDataLimits;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import java.util.Set;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.GsonHelper;

/**
 * Fail-fast parser for the quadratic level-curve schema.
 */
public final class RpgLevelCurveDefinitionParser {
    /**
     * Any other version is rejected outright; no other layout is accepted or converted.
     */
    public static final int CURRENT_FORMAT_VERSION = 1;
    private static final Set<String> ROOT_FIELDS = Set.of(
            "format_version",
            "maximum_level",
            "experience_per_level",
            "overflow_at_cap"
    );
    private static final Set<String> FORMULA_FIELDS = Set.of(
            "base",
            "linear",
            "quadratic"
    );

    private RpgLevelCurveDefinitionParser() {
    }

    public static RpgLevelCurveDefinition parse(
            final ResourceLocation id,
            final JsonElement json
    ) {
        try {
            final JsonObject root = GsonHelper.m_13918_(
                    json,
                    "level curve definition"
            );
            // Unknown keys are checked before any value is read, so an extra or misspelt key is an
            // error rather than being ignored.
            rejectUnknownFields(root, ROOT_FIELDS, "root");
            final int version = GsonHelper.m_13927_(root, "format_version");
            if (version != CURRENT_FORMAT_VERSION) {
                throw new JsonParseException(
                        "format_version must be " + CURRENT_FORMAT_VERSION
                                + ", found " + version
                );
            }
            final int maximumLevel = GsonHelper.m_13927_(root, "maximum_level");
            // Same bounds the constructor enforces, reported here as a parse error that names the
            // JSON field.
            if (maximumLevel < 2
                    || maximumLevel > PlayerRpgDataLimits.MAX_STORED_LEVEL) {
                throw new JsonParseException(
                        "maximum_level must be between 2 and 100"
                );
            }
            final JsonObject formula = GsonHelper.m_13930_(root, "experience_per_level");
            rejectUnknownFields(formula, FORMULA_FIELDS, "experience_per_level");
            // Only base must be at least 1. Each coefficient is also capped at the stored-XP
            // limit, though the constructor still checks the summed curve against that limit.
            final long base = nonNegativeLong(formula, "base", true);
            final long linear = nonNegativeLong(formula, "linear", false);
            final long quadratic = nonNegativeLong(formula, "quadratic", false);
            final RpgLevelCurveDefinition.CapOverflowPolicy overflowPolicy;
            try {
                overflowPolicy = RpgLevelCurveDefinition.CapOverflowPolicy.fromSerializedName(
                        GsonHelper.m_13906_(root, "overflow_at_cap")
                );
            } catch (final IllegalArgumentException exception) {
                // Converted so that an unknown policy name is reported like any other parse error.
                throw new JsonParseException(exception.getMessage());
            }
            return new RpgLevelCurveDefinition(
                    id,
                    maximumLevel,
                    base,
                    linear,
                    quadratic,
                    overflowPolicy
            );
        } catch (final JsonParseException exception) {
            // Rewraps the message with the curve ID. JsonParseException is itself a
            // RuntimeException, so this clause must come before the general one to be chosen.
            throw new JsonParseException(
                    "Invalid RPG level curve " + id + ": " + exception.getMessage(),
                    exception
            );
        } catch (final RuntimeException exception) {
            // Catches other runtime failures, including the constructor's IllegalArgumentException
            // for a curve that is too large or overflows, so callers see a JsonParseException for
            // them too.
            throw new JsonParseException(
                    "Invalid RPG level curve " + id + ": " + exception.getMessage(),
                    exception
            );
        }
    }

    private static long nonNegativeLong(
            final JsonObject object,
            final String field,
            final boolean positive
    ) {
        final long value = GsonHelper.m_13921_(object, field);
        // The positive flag raises the minimum from 0 to 1.
        if (value < (positive ? 1 : 0)
                || value > PlayerRpgDataLimits.MAX_STORED_EXPERIENCE) {
            throw new JsonParseException("experience_per_level." + field
                    + " must be " + (positive ? "positive" : "non-negative")
                    + " and within the stored-XP limit");
        }
        return value;
    }

    private static void rejectUnknownFields(
            final JsonObject object,
            final Set<String> allowed,
            final String path
    ) {
        // Throws on the first unknown key in the object's key order, so each failure names only
        // one unknown field.
        object.keySet().forEach(field -> {
            if (!allowed.contains(field)) {
                throw new JsonParseException(
                        path + " contains unknown field '" + field + "'"
                );
            }
        });
    }
}
