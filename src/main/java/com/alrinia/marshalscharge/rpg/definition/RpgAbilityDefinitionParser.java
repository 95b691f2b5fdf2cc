/*
 * Turns one JSON ability definition into an RpgAbilityDefinition and rejects anything outside a
 * strict schema. parse is the only public entry point. It screens the root keys and the format
 * version, then hands each section to its own private parser. Each section parser rejects unknown
 * keys, reads its fields through GsonHelper and checks them with the shared helpers boundedInt,
 * parseEnum, parseId and nonBlank. Optional sections are parsed only when their key is present.
 * Once every section is read, validateCombination checks rules that span sections, and any runtime
 * failure is rethrown as a JsonParseException prefixed with the ability id.
 */
package com.alrinia.marshalscharge.rpg.definition;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Optional;
import java.util.OptionalInt;
import java.util.Set;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.GsonHelper;

/**
 * A stateless static utility: the private constructor prevents instances, and the only shared data
 * are the immutable limits and key sets declared below.
 */
public final class RpgAbilityDefinitionParser {
    /**
     * Only this value is accepted for format_version; parse rejects any other value, lower or
     * higher, before reading any section.
     */
    public static final int CURRENT_FORMAT_VERSION = 1;
    /**
     * Inclusive upper bound for cast time, cooldown, per-interval cost intervals, periodic healing
     * intervals, and the desperate_fury and challenge tick fields.
     */
    private static final int MAX_TIME_TICKS = 72_000;
    private static final int MAX_COST_AMOUNT = 1_000_000;
    private static final double MAX_TARGET_RANGE = 128.0d;
    private static final int MAX_TARGET_COUNT = 1024;
    /**
     * Inclusive cap for linger_ticks in attribute effects, damage reduction and periodic healing,
     * and for status effect duration_ticks; it is lower than MAX_TIME_TICKS, so effect lifetimes
     * have the tighter ceiling.
     */
    private static final int MAX_EFFECT_LINGER_TICKS = 1_200;
    /**
     * Also reused as the upper bound for desperate_fury.aura_boost_levels.
     */
    private static final int MAX_STATUS_EFFECT_AMPLIFIER = 255;
    private static final double MAX_ATTRIBUTE_EFFECT_AMOUNT = 1_000.0d;
    private static final double MAX_HEALING_AMOUNT = 1_000.0d;
    /**
     * Whitelists of allowed keys, one per JSON object; rejectUnknownFields checks an object's keys
     * against its set, so a misspelled or unsupported key fails the load instead of being silently
     * ignored. A new field must be added to the matching set as well as read in its parser, or
     * every definition using it is rejected.
     */
    private static final Set<String> ROOT_FIELDS = Set.of(
            "format_version", "display", "behavior", "activation", "costs", "targeting",
            "attribute_effects", "status_effects", "damage_reduction", "periodic_healing",
            "trade_discount", "loot_duplicate",
            "preferred_loadout_slot", "desperate_fury", "challenge");
    private static final Set<String> DISPLAY_FIELDS = Set.of("name_key", "description_key", "icon");
    private static final Set<String> ACTIVATION_FIELDS = Set.of(
            "mode", "cast_time_ticks", "cooldown_ticks", "movement", "interruptible", "cooldown_group");
    private static final Set<String> COST_FIELDS = Set.of("resource", "amount", "timing", "interval_ticks");
    private static final Set<String> TARGETING_FIELDS = Set.of(
            "shape", "filter", "range", "requires_line_of_sight", "max_targets");
    private static final Set<String> ATTRIBUTE_EFFECT_FIELDS = Set.of(
            "attribute", "operation", "amount", "linger_ticks");
    private static final Set<String> STATUS_EFFECT_FIELDS = Set.of(
            "effect", "amplifier", "duration_ticks");
    private static final Set<String> DAMAGE_REDUCTION_FIELDS = Set.of("fraction", "linger_ticks");
    private static final Set<String> PERIODIC_HEALING_FIELDS = Set.of(
            "amount", "interval_ticks", "linger_ticks");
    private static final Set<String> TRADE_DISCOUNT_FIELDS = Set.of("fraction", "minimum_price");
    private static final Set<String> LOOT_DUPLICATE_FIELDS = Set.of("chance", "bonus_count");
    private static final Set<String> DESPERATE_FURY_FIELDS = Set.of(
            "health_threshold_fraction", "duration_ticks", "aura_boost_levels", "immunity_ticks");
    private static final Set<String> CHALLENGE_FIELDS = Set.of("duration_ticks", "toughness_bonus");

    private RpgAbilityDefinitionParser() {
    }

    /**
     * Wraps all parsing in one try block, so a failure at any depth reaches the caller as a single
     * JsonParseException that names the ability id and, through the nested path strings, the
     * offending field.
     */
    public static RpgAbilityDefinition parse(ResourceLocation id, JsonElement json) {
        try {
            JsonObject root = GsonHelper.m_13918_(json, "ability definition");
            // Root keys are screened before anything is read, so an unknown root key is reported
            // ahead of a wrong version or any field error.
            rejectUnknownFields(root, ROOT_FIELDS, "root");

            // The version check comes before the sections, so a definition in another format fails
            // on its version rather than on whichever section changed shape.
            int version = GsonHelper.m_13927_(root, "format_version");
            if (version != CURRENT_FORMAT_VERSION) {
                throw new JsonParseException("format_version must be " + CURRENT_FORMAT_VERSION + ", found " + version);
            }

            RpgAbilityDefinition.DisplayData display = parseDisplay(GsonHelper.m_13930_(root, "display"));
            ResourceLocation behaviorId = parseId(GsonHelper.m_13906_(root, "behavior"), "behavior");
            RpgAbilityDefinition.ActivationData activation = parseActivation(
                    GsonHelper.m_13930_(root, "activation"));
            List<RpgAbilityDefinition.ResourceCost> costs = parseCosts(
                    GsonHelper.m_13832_(root, "costs", new JsonArray()));
            RpgAbilityDefinition.TargetingData targeting = parseTargeting(
                    GsonHelper.m_13930_(root, "targeting"));
            List<RpgAbilityDefinition.AttributeEffect> attributeEffects =
                    parseAttributeEffects(GsonHelper.m_13832_(root, "attribute_effects", new JsonArray()));
            List<RpgAbilityDefinition.StatusEffect> statusEffects =
                    parseStatusEffects(GsonHelper.m_13832_(root, "status_effects", new JsonArray()));
            // Each optional object section is parsed only when its key exists, and otherwise
            // stored as an empty Optional; a present but malformed section still fails rather than
            // being treated as absent.
            Optional<RpgAbilityDefinition.DamageReduction> damageReduction =
                    root.has("damage_reduction")
                            ? Optional.of(parseDamageReduction(GsonHelper.m_13930_(root, "damage_reduction")))
                            : Optional.empty();
            Optional<RpgAbilityDefinition.PeriodicHealing> periodicHealing =
                    root.has("periodic_healing")
                            ? Optional.of(parsePeriodicHealing(GsonHelper.m_13930_(root, "periodic_healing")))
                            : Optional.empty();
            Optional<RpgAbilityDefinition.TradeDiscount> tradeDiscount =
                    root.has("trade_discount")
                            ? Optional.of(parseTradeDiscount(GsonHelper.m_13930_(root, "trade_discount")))
                            : Optional.empty();
            Optional<RpgAbilityDefinition.LootDuplicate> lootDuplicate =
                    root.has("loot_duplicate")
                            ? Optional.of(parseLootDuplicate(GsonHelper.m_13930_(root, "loot_duplicate")))
                            : Optional.empty();
            // Slot is checked inclusively from 0 to 3: for example 3 is accepted and 4 is
            // rejected.
            OptionalInt preferredLoadoutSlot = root.has("preferred_loadout_slot")
                    ? OptionalInt.of(boundedInt(root, "preferred_loadout_slot", 0, 3,
                    "preferred_loadout_slot"))
                    : OptionalInt.empty();
            Optional<RpgAbilityDefinition.DesperateFury> desperateFury =
                    root.has("desperate_fury")
                            ? Optional.of(parseDesperateFury(GsonHelper.m_13930_(root, "desperate_fury")))
                            : Optional.empty();
            Optional<RpgAbilityDefinition.Challenge> challenge =
                    root.has("challenge")
                            ? Optional.of(parseChallenge(GsonHelper.m_13930_(root, "challenge")))
                            : Optional.empty();
            // Cross-section rules run only after every section has parsed, so a bad individual
            // field is always reported before a combination conflict.
            validateCombination(activation, costs, targeting);
            return new RpgAbilityDefinition(id, display, behaviorId, activation, costs, targeting, attributeEffects,
                    statusEffects, damageReduction, periodicHealing, tradeDiscount, lootDuplicate,
                    preferredLoadoutSlot, desperateFury, challenge);
        } catch (JsonParseException exception) {
            // Re-wraps with the id prepended while keeping the original as cause; nested messages
            // already carry paths such as costs[2].amount.
            throw new JsonParseException("Invalid RPG ability " + id + ": " + exception.getMessage(), exception);
        } catch (RuntimeException exception) {
            // Any other runtime exception, including one from a record constructor, is converted
            // as well, so callers only need to handle JsonParseException.
            throw new JsonParseException("Invalid RPG ability " + id + ": " + exception.getMessage(), exception);
        }
    }

    /**
     * Both text keys go through nonBlank, so they are stored trimmed; the icon must parse as a
     * resource id.
     */
    private static RpgAbilityDefinition.DisplayData parseDisplay(JsonObject json) {
        rejectUnknownFields(json, DISPLAY_FIELDS, "display");
        return new RpgAbilityDefinition.DisplayData(
                nonBlank(json, "name_key", "display.name_key"),
                nonBlank(json, "description_key", "display.description_key"),
                parseId(GsonHelper.m_13906_(json, "icon"), "display.icon"));
    }

    /**
     * Parses the activation block and enforces the rules that involve only activation fields; the
     * rule that ties mode to costs lives in validateCombination, because costs are parsed
     * separately.
     */
    private static RpgAbilityDefinition.ActivationData parseActivation(JsonObject json) {
        rejectUnknownFields(json, ACTIVATION_FIELDS, "activation");
        RpgAbilityDefinition.ActivationMode mode = parseEnum(RpgAbilityDefinition.ActivationMode.values(),
                GsonHelper.m_13906_(json, "mode"), "activation.mode");
        int castTime = boundedInt(json, "cast_time_ticks", 0, MAX_TIME_TICKS, "activation.cast_time_ticks");
        int cooldown = boundedInt(json, "cooldown_ticks", 0, MAX_TIME_TICKS, "activation.cooldown_ticks");
        RpgAbilityDefinition.MovementRule movement = parseEnum(RpgAbilityDefinition.MovementRule.values(),
                GsonHelper.m_13906_(json, "movement"), "activation.movement");
        boolean interruptible = GsonHelper.m_13912_(json, "interruptible");
        // Interruptibility only makes sense with a cast phase: interruptible true with
        // cast_time_ticks 0 is rejected, while 0 with interruptible false passes.
        if (interruptible && castTime == 0) {
            throw new JsonParseException("activation.interruptible requires cast_time_ticks greater than zero");
        }
        // Automatic and passive modes must have zero cast time, zero cooldown and movement
        // ALLOWED; for example, PASSIVE with cooldown_ticks 20 fails here.
        if ((mode == RpgAbilityDefinition.ActivationMode.AUTOMATIC
                || mode == RpgAbilityDefinition.ActivationMode.PASSIVE)
                && (castTime != 0 || cooldown != 0
                || movement != RpgAbilityDefinition.MovementRule.ALLOWED)) {
            throw new JsonParseException("automatic and passive abilities cannot cast, cooldown, or root movement");
        }
        // A missing or whitespace-only cooldown_group becomes an empty Optional; any other trimmed
        // text must parse as a resource id.
        String cooldownGroup = GsonHelper.m_13851_(json, "cooldown_group", "").trim();
        return new RpgAbilityDefinition.ActivationData(mode, castTime, cooldown, movement, interruptible,
                cooldownGroup.isEmpty()
                        ? Optional.empty()
                        : Optional.of(parseId(cooldownGroup, "activation.cooldown_group")));
    }

    /**
     * Builds the cost list in array order and rejects a second entry with the same resource and
     * timing; the same resource under two different timings is allowed.
     */
    private static List<RpgAbilityDefinition.ResourceCost> parseCosts(JsonArray json) {
        List<RpgAbilityDefinition.ResourceCost> costs = new ArrayList<>();
        Set<String> uniqueCosts = new HashSet<>();
        for (int index = 0; index < json.size(); index++) {
            String path = "costs[" + index + "]";
            // The index-based path is threaded into every nested check, so an error names the
            // exact array element.
            JsonObject costJson = GsonHelper.m_13918_(json.get(index), path);
            rejectUnknownFields(costJson, COST_FIELDS, path);
            ResourceLocation resourceId = parseId(GsonHelper.m_13906_(costJson, "resource"), path + ".resource");
            int amount = boundedInt(costJson, "amount", 1, MAX_COST_AMOUNT, path + ".amount");
            RpgAbilityDefinition.CostTiming timing = parseEnum(RpgAbilityDefinition.CostTiming.values(),
                    GsonHelper.m_13906_(costJson, "timing"), path + ".timing");
            // Read with 0 as the fallback, so omitting interval_ticks behaves the same as writing
            // 0.
            int intervalTicks = GsonHelper.m_13824_(costJson, "interval_ticks", 0);
            // PER_INTERVAL costs need an interval from 1 to MAX_TIME_TICKS, and every other timing
            // must leave it at 0. For example, PER_INTERVAL with 20 passes, PER_INTERVAL with 0
            // fails, and any other timing with 20 fails.
            if (timing == RpgAbilityDefinition.CostTiming.PER_INTERVAL) {
                if (intervalTicks < 1 || intervalTicks > MAX_TIME_TICKS) {
                    throw new JsonParseException(path + ".interval_ticks must be between 1 and " + MAX_TIME_TICKS);
                }
            } else if (intervalTicks != 0) {
                throw new JsonParseException(path + ".interval_ticks is only valid for per_interval costs");
            }
            // The duplicate key joins the resource id and the timing's serialized name, and is
            // checked only after the entry's own fields are valid.
            String key = resourceId + ":" + timing.serializedName();
            if (!uniqueCosts.add(key)) {
                throw new JsonParseException("costs contains duplicate resource/timing pair " + key);
            }
            costs.add(new RpgAbilityDefinition.ResourceCost(resourceId, amount, timing, intervalTicks));
        }
        return costs;
    }

    /**
     * Checks only per-field bounds here, with range 0 to 128 inclusive and max_targets 0 to 1024;
     * the shape-specific requirements are applied later in validateCombination.
     */
    private static RpgAbilityDefinition.TargetingData parseTargeting(JsonObject json) {
        rejectUnknownFields(json, TARGETING_FIELDS, "targeting");
        RpgAbilityDefinition.TargetShape shape = parseEnum(RpgAbilityDefinition.TargetShape.values(),
                GsonHelper.m_13906_(json, "shape"), "targeting.shape");
        RpgAbilityDefinition.TargetFilter filter = parseEnum(RpgAbilityDefinition.TargetFilter.values(),
                GsonHelper.m_13906_(json, "filter"), "targeting.filter");
        double range = GsonHelper.m_144784_(json, "range");
        // Double.isFinite rejects NaN and both infinities, which would otherwise slip past the
        // plain comparisons below.
        if (!Double.isFinite(range) || range < 0.0d || range > MAX_TARGET_RANGE) {
            throw new JsonParseException("targeting.range must be finite and between 0 and "
                    + MAX_TARGET_RANGE);
        }
        boolean lineOfSight = GsonHelper.m_13912_(json, "requires_line_of_sight");
        int maxTargets = boundedInt(json, "max_targets", 0, MAX_TARGET_COUNT, "targeting.max_targets");
        return new RpgAbilityDefinition.TargetingData(shape, filter, range, lineOfSight, maxTargets);
    }

    /**
     * Parses attribute modifiers in array order; uniqueness is per attribute and operation pair,
     * so one attribute may appear once per operation.
     */
    private static List<RpgAbilityDefinition.AttributeEffect> parseAttributeEffects(JsonArray json) {
        List<RpgAbilityDefinition.AttributeEffect> effects = new ArrayList<>();
        Set<String> uniqueEffects = new HashSet<>();
        for (int index = 0; index < json.size(); index++) {
            String path = "attribute_effects[" + index + "]";
            JsonObject effectJson = GsonHelper.m_13918_(json.get(index), path);
            rejectUnknownFields(effectJson, ATTRIBUTE_EFFECT_FIELDS, path);
            ResourceLocation attributeId = parseId(
                    GsonHelper.m_13906_(effectJson, "attribute"), path + ".attribute");
            RpgAbilityDefinition.AttributeOperation operation = parseEnum(
                    RpgAbilityDefinition.AttributeOperation.values(),
                    GsonHelper.m_13906_(effectJson, "operation"), path + ".operation");
            double amount = GsonHelper.m_144784_(effectJson, "amount");
            // The allowed amount is the closed range from -1 to MAX_ATTRIBUTE_EFFECT_AMOUNT,
            // excluding zero. For example, -0.5 and 2.0 pass, while -1.5, 0.0 and 1000.5 fail.
            if (!Double.isFinite(amount) || amount == 0.0d
                    || amount < -1.0d || amount > MAX_ATTRIBUTE_EFFECT_AMOUNT) {
                throw new JsonParseException(path
                        + ".amount must be finite, non-zero, and between -1 and "
                        + MAX_ATTRIBUTE_EFFECT_AMOUNT);
            }
            int lingerTicks = boundedInt(effectJson, "linger_ticks", 1,
                    MAX_EFFECT_LINGER_TICKS, path + ".linger_ticks");
            // Two entries for the same attribute with different operations produce different keys
            // and are both kept.
            String key = attributeId + ":" + operation.serializedName();
            if (!uniqueEffects.add(key)) {
                throw new JsonParseException("attribute_effects contains duplicate attribute/operation pair "
                        + key);
            }
            effects.add(new RpgAbilityDefinition.AttributeEffect(attributeId, operation, amount, lingerTicks));
        }
        return effects;
    }

    /**
     * Uniqueness here is keyed by the effect id alone, so the same effect listed twice with
     * different amplifiers is still rejected.
     */
    private static List<RpgAbilityDefinition.StatusEffect> parseStatusEffects(JsonArray json) {
        List<RpgAbilityDefinition.StatusEffect> effects = new ArrayList<>();
        Set<ResourceLocation> uniqueEffects = new HashSet<>();
        for (int index = 0; index < json.size(); index++) {
            String path = "status_effects[" + index + "]";
            JsonObject effectJson = GsonHelper.m_13918_(json.get(index), path);
            rejectUnknownFields(effectJson, STATUS_EFFECT_FIELDS, path);
            ResourceLocation effectId = parseId(GsonHelper.m_13906_(effectJson, "effect"), path + ".effect");
            int amplifier = boundedInt(effectJson, "amplifier", 0,
                    MAX_STATUS_EFFECT_AMPLIFIER, path + ".amplifier");
            int durationTicks = boundedInt(effectJson, "duration_ticks", 1,
                    MAX_EFFECT_LINGER_TICKS, path + ".duration_ticks");
            // The duplicate test runs after the entry's fields validate, so a malformed duplicate
            // reports its field error first.
            if (!uniqueEffects.add(effectId)) {
                throw new JsonParseException("status_effects contains duplicate effect " + effectId);
            }
            effects.add(new RpgAbilityDefinition.StatusEffect(effectId, amplifier, durationTicks));
        }
        return effects;
    }

    /**
     * Both fields are required when the section is present, and linger_ticks shares the effect
     * lifetime cap.
     */
    private static RpgAbilityDefinition.DamageReduction parseDamageReduction(JsonObject json) {
        rejectUnknownFields(json, DAMAGE_REDUCTION_FIELDS, "damage_reduction");
        double fraction = GsonHelper.m_144784_(json, "fraction");
        // The fraction is open at zero and closed at one: 1.0 passes, while 0.0 and 1.01 fail.
        if (!Double.isFinite(fraction) || fraction <= 0.0d || fraction > 1.0d) {
            throw new JsonParseException("damage_reduction.fraction must be finite and greater than 0 through 1");
        }
        int lingerTicks = boundedInt(json, "linger_ticks", 1, MAX_EFFECT_LINGER_TICKS,
                "damage_reduction.linger_ticks");
        return new RpgAbilityDefinition.DamageReduction(fraction, lingerTicks);
    }

    private static RpgAbilityDefinition.PeriodicHealing parsePeriodicHealing(JsonObject json) {
        rejectUnknownFields(json, PERIODIC_HEALING_FIELDS, "periodic_healing");
        double amount = GsonHelper.m_144784_(json, "amount");
        // Amount must lie in (0, MAX_HEALING_AMOUNT]; the interval uses the general time cap,
        // while the linger uses the shorter effect cap.
        if (!Double.isFinite(amount) || amount <= 0.0d || amount > MAX_HEALING_AMOUNT) {
            throw new JsonParseException("periodic_healing.amount must be finite and greater than 0 through "
                    + MAX_HEALING_AMOUNT);
        }
        int intervalTicks = boundedInt(json, "interval_ticks", 1, MAX_TIME_TICKS,
                "periodic_healing.interval_ticks");
        int lingerTicks = boundedInt(json, "linger_ticks", 1, MAX_EFFECT_LINGER_TICKS,
                "periodic_healing.linger_ticks");
        return new RpgAbilityDefinition.PeriodicHealing(amount, intervalTicks, lingerTicks);
    }


    /**
     * Same fraction rule as damage reduction; minimum_price is an inclusive 1 to 64.
     */
    private static RpgAbilityDefinition.TradeDiscount parseTradeDiscount(JsonObject json) {
        rejectUnknownFields(json, TRADE_DISCOUNT_FIELDS, "trade_discount");
        double fraction = GsonHelper.m_144784_(json, "fraction");
        if (!Double.isFinite(fraction) || fraction <= 0.0d || fraction > 1.0d) {
            throw new JsonParseException("trade_discount.fraction must be finite and greater than 0 through 1");
        }
        int minimumPrice = boundedInt(json, "minimum_price", 1, 64, "trade_discount.minimum_price");
        return new RpgAbilityDefinition.TradeDiscount(fraction, minimumPrice);
    }

    /**
     * Chance is in (0, 1], and bonus_count is an inclusive 1 to 64.
     */
    private static RpgAbilityDefinition.LootDuplicate parseLootDuplicate(JsonObject json) {
        rejectUnknownFields(json, LOOT_DUPLICATE_FIELDS, "loot_duplicate");
        double chance = GsonHelper.m_144784_(json, "chance");
        if (!Double.isFinite(chance) || chance <= 0.0d || chance > 1.0d) {
            throw new JsonParseException("loot_duplicate.chance must be finite and greater than 0 through 1");
        }
        int bonusCount = boundedInt(json, "bonus_count", 1, 64, "loot_duplicate.bonus_count");
        return new RpgAbilityDefinition.LootDuplicate(chance, bonusCount);
    }

    private static RpgAbilityDefinition.DesperateFury parseDesperateFury(JsonObject json) {
        rejectUnknownFields(json, DESPERATE_FURY_FIELDS, "desperate_fury");
        double threshold = GsonHelper.m_144784_(json, "health_threshold_fraction");
        // Unlike the other fractions, this threshold is open at both ends: 0.5 passes, while 0.0
        // and 1.0 both fail.
        if (!Double.isFinite(threshold) || threshold <= 0.0d || threshold >= 1.0d) {
            throw new JsonParseException(
                    "desperate_fury.health_threshold_fraction must be finite and greater than 0 through less than 1");
        }
        // The three integer fields are checked in constructor-argument order, so when several are
        // out of range, duration_ticks is reported first.
        return new RpgAbilityDefinition.DesperateFury(threshold,
                boundedInt(json, "duration_ticks", 1, MAX_TIME_TICKS, "desperate_fury.duration_ticks"),
                boundedInt(json, "aura_boost_levels", 1, MAX_STATUS_EFFECT_AMPLIFIER,
                        "desperate_fury.aura_boost_levels"),
                boundedInt(json, "immunity_ticks", 1, MAX_TIME_TICKS,
                        "desperate_fury.immunity_ticks"));
    }

    private static RpgAbilityDefinition.Challenge parseChallenge(JsonObject json) {
        rejectUnknownFields(json, CHALLENGE_FIELDS, "challenge");
        // toughness_bonus must lie in (0, 1000]. It is read before duration_ticks, so a bad bonus
        // is reported first, even though the record takes the duration as its first argument.
        double toughnessBonus = GsonHelper.m_144784_(json, "toughness_bonus");
        if (!Double.isFinite(toughnessBonus) || toughnessBonus <= 0.0d
                || toughnessBonus > 1_000.0d) {
            throw new JsonParseException(
                    "challenge.toughness_bonus must be finite and greater than 0 through 1000.0");
        }
        return new RpgAbilityDefinition.Challenge(
                boundedInt(json, "duration_ticks", 1, MAX_TIME_TICKS, "challenge.duration_ticks"),
                toughnessBonus);
    }

    /**
     * Enforces rules between activation, costs and targeting that single-section parsers cannot
     * see; it throws on the first rule broken and returns nothing on success.
     */
    private static void validateCombination(
            RpgAbilityDefinition.ActivationData activation,
            List<RpgAbilityDefinition.ResourceCost> costs,
            RpgAbilityDefinition.TargetingData targeting) {
        // Automatic and passive abilities may not carry any cost, which complements the cast,
        // cooldown and movement check in parseActivation.
        if ((activation.mode() == RpgAbilityDefinition.ActivationMode.AUTOMATIC
                || activation.mode() == RpgAbilityDefinition.ActivationMode.PASSIVE)
                && !costs.isEmpty()) {
            throw new JsonParseException("automatic and passive abilities cannot declare resource costs");
        }
        // NONE demands filter NONE, range exactly 0.0, no line of sight and max_targets 0; SELF
        // demands filter SELF, range 0.0, no line of sight and exactly one target.
        if (targeting.shape() == RpgAbilityDefinition.TargetShape.NONE) {
            if (targeting.filter() != RpgAbilityDefinition.TargetFilter.NONE
                    || targeting.range() != 0.0d
                    || targeting.requiresLineOfSight()
                    || targeting.maxTargets() != 0) {
                throw new JsonParseException(
                        "targeting shape none requires filter none and all other values zero/false");
            }
        } else if (targeting.shape() == RpgAbilityDefinition.TargetShape.SELF) {
            if (targeting.filter() != RpgAbilityDefinition.TargetFilter.SELF
                    || targeting.range() != 0.0d
                    || targeting.requiresLineOfSight()
                    || targeting.maxTargets() != 1) {
                throw new JsonParseException(
                        "targeting shape self requires filter self, range 0, no line of sight, and max_targets 1");
            }
        } else if (targeting.range() <= 0.0d) {
            // Reached for every shape other than NONE and SELF, such as DIRECTION or SELF_AURA, so
            // they all need a positive range. For example, DIRECTION with range 0.0 fails here
            // before its own rule below is checked.
            throw new JsonParseException("non-self targeting requires range greater than zero");
        }
        // These two shapes hit exactly one target; a LOOK_TARGET with max_targets 3 fails even
        // though 3 is within the general bound.
        if ((targeting.shape() == RpgAbilityDefinition.TargetShape.LOOK_TARGET
                || targeting.shape() == RpgAbilityDefinition.TargetShape.FORWARD_SWEEP)
                && targeting.maxTargets() != 1) {
            throw new JsonParseException("look_target and forward_sweep require max_targets 1");
        }
        // They also need a real creature filter, so filters NONE and SELF are excluded; a valid
        // example is LOOK_TARGET, range 16, filter hostile creatures, max_targets 1.
        if ((targeting.shape() == RpgAbilityDefinition.TargetShape.LOOK_TARGET
                || targeting.shape() == RpgAbilityDefinition.TargetShape.FORWARD_SWEEP)
                && (targeting.filter() == RpgAbilityDefinition.TargetFilter.NONE
                || targeting.filter() == RpgAbilityDefinition.TargetFilter.SELF)) {
            throw new JsonParseException(
                    "look_target and forward_sweep require hostile_creatures or allies filter");
        }
        // SELF_AURA only restricts the filter; its max_targets may be anything from 0 to 1024.
        if (targeting.shape() == RpgAbilityDefinition.TargetShape.SELF_AURA
                && (targeting.filter() == RpgAbilityDefinition.TargetFilter.NONE
                || targeting.filter() == RpgAbilityDefinition.TargetFilter.SELF)) {
            throw new JsonParseException("self_aura requires hostile_creatures or allies filter");
        }
        // DIRECTION selects no entities, so it takes filter NONE, no line of sight and max_targets
        // 0, while still needing the positive range checked above.
        if (targeting.shape() == RpgAbilityDefinition.TargetShape.DIRECTION
                && (targeting.filter() != RpgAbilityDefinition.TargetFilter.NONE
                || targeting.requiresLineOfSight()
                || targeting.maxTargets() != 0)) {
            throw new JsonParseException(
                    "direction requires filter none, no line of sight, and max_targets 0");
        }
        // LOOK_POSITION also selects no entities, but unlike DIRECTION it may require line of
        // sight.
        if (targeting.shape() == RpgAbilityDefinition.TargetShape.LOOK_POSITION
                && (targeting.filter() != RpgAbilityDefinition.TargetFilter.NONE
                || targeting.maxTargets() != 0)) {
            throw new JsonParseException(
                    "look_position requires filter none and max_targets 0");
        }
    }

    /**
     * Both bounds are inclusive: with bounds 1 and 64, the values 1 and 64 pass while 0 and 65
     * fail. The path argument is used only in the error message.
     */
    private static int boundedInt(JsonObject json, String field, int minimum, int maximum, String path) {
        int value = GsonHelper.m_13927_(json, field);
        if (value < minimum || value > maximum) {
            throw new JsonParseException(path + " must be between " + minimum + " and " + maximum);
        }
        return value;
    }

    /**
     * Scans the constants in declaration order and returns the first whose serialized name equals
     * the input exactly; the match is case-sensitive, so a differently cased value is reported as
     * unknown.
     */
    private static <T extends Enum<T> & RpgAbilityDefinition.SerializedValue> T parseEnum(
            T[] values, String serialized, String path) {
        for (T value : values) {
            if (value.serializedName().equals(serialized)) {
                return value;
            }
        }
        throw new JsonParseException(path + " has unknown value '" + serialized + "'");
    }

    /**
     * A null result from the parse call is treated as an invalid id and turned into a
     * JsonParseException that quotes the original text.
     */
    private static ResourceLocation parseId(String value, String path) {
        ResourceLocation id = ResourceLocation.m_135820_(value);
        if (id == null) {
            throw new JsonParseException(path + " is not a valid resource ID: '" + value + "'");
        }
        return id;
    }

    /**
     * Trims before measuring and returns the trimmed text. For example, "  abc  " is stored as
     * "abc", a whitespace-only value fails, and 257 characters after trimming fail.
     */
    private static String nonBlank(JsonObject json, String field, String path) {
        String value = GsonHelper.m_13906_(json, field).trim();
        if (value.isEmpty() || value.length() > 256) {
            throw new JsonParseException(path + " must contain between 1 and 256 characters");
        }
        return value;
    }

    /**
     * Checks only for extra keys, not missing ones; required fields are enforced by the later
     * reads. The exception is thrown from inside the lambda, so the first unknown key in iteration
     * order is the one reported.
     */
    private static void rejectUnknownFields(JsonObject json, Set<String> allowed, String path) {
        json.keySet().forEach(field -> {
            if (!allowed.contains(field)) {
                throw new JsonParseException(path + " contains unknown field '" + field + "'");
            }
        });
    }
}
