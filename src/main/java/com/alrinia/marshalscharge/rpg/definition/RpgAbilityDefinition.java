/*
 * Holds one ability's metadata as nested records, each of which rejects null reference components
 * when it is built. Lists are stored as List.copyOf copies, and optional features use Optional or
 * OptionalInt objects that must themselves be non-null, with empty meaning that the feature is
 * absent. Every nested enum gives a lowercase serialized name through SerializedValue. Numeric
 * fields such as ticks, amounts, fractions and ranges are not range-checked anywhere in this
 * record.
 */
package com.alrinia.marshalscharge.rpg.definition;

import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.OptionalInt;

import net.minecraft.resources.ResourceLocation;

/**
 * Validated ability metadata.
 */
public record RpgAbilityDefinition(
        ResourceLocation id,
        DisplayData display,
        ResourceLocation behaviorId,
        ActivationData activation,
        List<ResourceCost> costs,
        TargetingData targeting,
        List<AttributeEffect> attributeEffects,
        List<StatusEffect> statusEffects,
        Optional<DamageReduction> damageReduction,
        Optional<PeriodicHealing> periodicHealing,
        Optional<TradeDiscount> tradeDiscount,
        Optional<LootDuplicate> lootDuplicate,
        OptionalInt preferredLoadoutSlot,
        Optional<DesperateFury> desperateFury,
        Optional<Challenge> challenge
) {
    /**
     * List.copyOf makes unmodifiable copies and also throws on null elements, so a later change to
     * the caller's lists does not reach the definition.
     */
    public RpgAbilityDefinition {
        id = Objects.requireNonNull(id, "id");
        display = Objects.requireNonNull(display, "display");
        behaviorId = Objects.requireNonNull(behaviorId, "behaviorId");
        activation = Objects.requireNonNull(activation, "activation");
        costs = List.copyOf(Objects.requireNonNull(costs, "costs"));
        targeting = Objects.requireNonNull(targeting, "targeting");
        attributeEffects = List.copyOf(Objects.requireNonNull(attributeEffects, "attributeEffects"));
        statusEffects = List.copyOf(Objects.requireNonNull(statusEffects, "statusEffects"));
        damageReduction = Objects.requireNonNull(damageReduction, "damageReduction");
        periodicHealing = Objects.requireNonNull(periodicHealing, "periodicHealing");
        tradeDiscount = Objects.requireNonNull(tradeDiscount, "tradeDiscount");
        lootDuplicate = Objects.requireNonNull(lootDuplicate, "lootDuplicate");
        // The class-selection preview uses this slot when it is set and still free; otherwise the
        // ability goes to the lowest free slot from 0 to 3.
        preferredLoadoutSlot = Objects.requireNonNull(preferredLoadoutSlot, "preferredLoadoutSlot");
        desperateFury = Objects.requireNonNull(desperateFury, "desperateFury");
        challenge = Objects.requireNonNull(challenge, "challenge");
    }

    /**
     * All three display fields are required. The class-selection preview reads the name key, the
     * description key and the icon from here.
     */
    public record DisplayData(String nameKey, String descriptionKey, ResourceLocation icon) {
        public DisplayData {
            nameKey = Objects.requireNonNull(nameKey, "nameKey");
            descriptionKey = Objects.requireNonNull(descriptionKey, "descriptionKey");
            icon = Objects.requireNonNull(icon, "icon");
        }
    }

    /**
     * Of these modes, only ACTIVE and TOGGLE abilities appear in the derived class-selection
     * ability previews.
     */
    public enum ActivationMode implements SerializedValue {
        AUTOMATIC("automatic"),
        ACTIVE("active"),
        TOGGLE("toggle"),
        PASSIVE("passive");

        /**
         * Lowercase text form of the constant, returned unchanged by serializedName.
         */
        private final String serializedName;

        ActivationMode(String serializedName) {
            this.serializedName = serializedName;
        }

        @Override
        public String serializedName() {
            return serializedName;
        }
    }

    public enum MovementRule implements SerializedValue {
        ALLOWED("allowed"),
        ROOTED("rooted");

        private final String serializedName;

        MovementRule(String serializedName) {
            this.serializedName = serializedName;
        }

        @Override
        public String serializedName() {
            return serializedName;
        }
    }

    public enum CostTiming implements SerializedValue {
        ON_ACTIVATE("on_activate"),
        PER_INTERVAL("per_interval");

        private final String serializedName;

        CostTiming(String serializedName) {
            this.serializedName = serializedName;
        }

        @Override
        public String serializedName() {
            return serializedName;
        }
    }

    public enum TargetShape implements SerializedValue {
        NONE("none"),
        SELF("self"),
        LOOK_TARGET("look_target"),
        FORWARD_SWEEP("forward_sweep"),
        SELF_AURA("self_aura"),
        DIRECTION("direction"),
        LOOK_POSITION("look_position");

        private final String serializedName;

        TargetShape(String serializedName) {
            this.serializedName = serializedName;
        }

        @Override
        public String serializedName() {
            return serializedName;
        }
    }

    public enum TargetFilter implements SerializedValue {
        NONE("none"),
        SELF("self"),
        HOSTILE_CREATURES("hostile_creatures"),
        ALLIES("allies");

        private final String serializedName;

        TargetFilter(String serializedName) {
            this.serializedName = serializedName;
        }

        @Override
        public String serializedName() {
            return serializedName;
        }
    }

    public enum AttributeOperation implements SerializedValue {
        ADDITION("addition"),
        MULTIPLY_BASE("multiply_base"),
        MULTIPLY_TOTAL("multiply_total");

        private final String serializedName;

        AttributeOperation(String serializedName) {
            this.serializedName = serializedName;
        }

        @Override
        public String serializedName() {
            return serializedName;
        }
    }

    /**
     * Shared by the nested enums so that each constant exposes its lowercase text name in the same
     * way.
     */
    public interface SerializedValue {
        String serializedName();
    }

    /**
     * The cast time, cooldown and interruptible flag are stored as given. Only the mode, movement
     * rule and optional group are checked for null.
     */
    public record ActivationData(
            ActivationMode mode,
            int castTimeTicks,
            int cooldownTicks,
            MovementRule movement,
            boolean interruptible,
            Optional<ResourceLocation> cooldownGroupId
    ) {
        public ActivationData {
            mode = Objects.requireNonNull(mode, "mode");
            movement = Objects.requireNonNull(movement, "movement");
            cooldownGroupId = Objects.requireNonNull(cooldownGroupId, "cooldownGroupId");
        }

        /** Returns the cooldown group if one is set, otherwise the ability's own id. */
        public ResourceLocation cooldownKey(ResourceLocation abilityId) {
            // orElse evaluates its argument first, so a null abilityId throws even when a cooldown
            // group is set. For example, an ability in a group returns the group id, so abilities
            // sharing that group share one cooldown key, while an ungrouped ability gets its own
            // id.
            return cooldownGroupId.orElse(Objects.requireNonNull(abilityId, "abilityId"));
        }
    }

    /**
     * amount and intervalTicks are not validated here. intervalTicks is stored whatever the timing
     * is.
     */
    public record ResourceCost(
            ResourceLocation resourceId,
            int amount,
            CostTiming timing,
            int intervalTicks
    ) {
        public ResourceCost {
            resourceId = Objects.requireNonNull(resourceId, "resourceId");
            timing = Objects.requireNonNull(timing, "timing");
        }
    }

    /**
     * range and maxTargets are stored as given; only the shape and filter must be non-null.
     */
    public record TargetingData(
            TargetShape shape,
            TargetFilter filter,
            double range,
            boolean requiresLineOfSight,
            int maxTargets
    ) {
        public TargetingData {
            shape = Objects.requireNonNull(shape, "shape");
            filter = Objects.requireNonNull(filter, "filter");
        }
    }

    /**
     * The operation selects one of addition, multiply_base or multiply_total for amount.
     * lingerTicks is stored unchecked.
     */
    public record AttributeEffect(
            ResourceLocation attributeId,
            AttributeOperation operation,
            double amount,
            int lingerTicks
    ) {
        public AttributeEffect {
            attributeId = Objects.requireNonNull(attributeId, "attributeId");
            operation = Objects.requireNonNull(operation, "operation");
        }
    }

    /**
     * Only effectId is required; amplifier and durationTicks are taken as given.
     */
    public record StatusEffect(
            ResourceLocation effectId,
            int amplifier,
            int durationTicks
    ) {
        public StatusEffect {
            effectId = Objects.requireNonNull(effectId, "effectId");
        }
    }

    /**
     * Holds primitives only, so there is no constructor check. The fraction is not clamped.
     */
    public record DamageReduction(
            double fraction,
            int lingerTicks
    ) {
    }

    /**
     * The amount, interval and linger values are all stored exactly as given, with no checks.
     */
    public record PeriodicHealing(
            double amount,
            int intervalTicks,
            int lingerTicks
    ) {
    }

    /**
     * Holds a discount fraction and a minimum price, neither of which is range-checked.
     */
    public record TradeDiscount(
            double fraction,
            int minimumPrice
    ) {
    }

    /**
     * The chance is not limited to any range here.
     */
    public record LootDuplicate(
            double chance,
            int bonusCount
    ) {
    }

    /**
     * The health threshold is a fraction, and the durations are in ticks; none of them are
     * validated.
     */
    public record DesperateFury(
            double healthThresholdFraction,
            int durationTicks,
            int auraBoostLevels,
            int immunityTicks
    ) {
    }

    /**
     * Holds a duration in ticks and a toughness bonus, both stored exactly as given.
     */
    public record Challenge(
            int durationTicks,
            double toughnessBonus
    ) {
    }
}
