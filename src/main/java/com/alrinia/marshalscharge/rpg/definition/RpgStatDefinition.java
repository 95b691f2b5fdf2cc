/*
 * Describes one RPG stat as a validated, immutable list of effects, each of which turns a point
 * count into a capped value. The constructors enforce that a stat has at least one effect and that
 * only attribute effects name an attribute and an operation. They also require perPoint and cap to
 * be finite and positive, with cap at least perPoint. valueAt delegates the linear-then-capped
 * arithmetic to RpgStatMath, and maxUsefulPoints reports how many points the slowest effect needs
 * to reach its cap.
 */
package com.alrinia.marshalscharge.rpg.definition;

import java.util.List;
import java.util.Objects;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;

/** Immutable definition for an RPG stat. */
public record RpgStatDefinition(ResourceLocation id, DisplayData display, List<Effect> effects) {
    public RpgStatDefinition {
        id = Objects.requireNonNull(id, "id");
        display = Objects.requireNonNull(display, "display");
        // List.copyOf stores an unmodifiable copy, so later changes to the caller's list do not
        // reach the record; it also rejects null elements.
        effects = List.copyOf(Objects.requireNonNull(effects, "effects"));
        if (effects.isEmpty()) throw new IllegalArgumentException("effects cannot be empty");
    }

    /**
     * Takes the largest point count needed by any effect, since points beyond that change no
     * effect. orElse(0) is never reached because effects cannot be empty.
     */
    public int maxUsefulPoints() {
        return effects.stream().mapToInt(Effect::maxUsefulPoints).max().orElse(0);
    }

    public record DisplayData(String nameKey, String descriptionKey) {
        public DisplayData {
            nameKey = Objects.requireNonNull(nameKey, "nameKey");
            descriptionKey = Objects.requireNonNull(descriptionKey, "descriptionKey");
        }
    }

    /** One stat effect; its value grows linearly per point up to the cap. */
    public record Effect(EffectType type, ResourceLocation attributeId,
                         AttributeModifier.Operation operation, double perPoint, double cap) {
        public Effect {
            type = Objects.requireNonNull(type, "type");
            // Attribute effects require both an attribute id and an operation; every other type
            // must leave both null.
            if (type == EffectType.ATTRIBUTE) {
                attributeId = Objects.requireNonNull(attributeId, "attributeId");
                operation = Objects.requireNonNull(operation, "operation");
            } else if (attributeId != null || operation != null) {
                throw new IllegalArgumentException("custom effects cannot declare an attribute or operation");
            }
            // cap must cover at least one point's worth, so perPoint 0.5 with cap 0.3 fails while
            // perPoint 0.5 with cap 0.5 passes.
            if (!Double.isFinite(perPoint) || !Double.isFinite(cap) || perPoint <= 0.0
                    || cap < perPoint)
                throw new IllegalArgumentException("perPoint and cap must be finite, positive, and cap >= perPoint");
        }

        public double valueAt(int points) {
            return RpgStatMath.scaledValue(points, perPoint, cap);
        }

        /**
         * Gives the points needed to reach the cap, rounded up: perPoint 0.4 and cap 1.0 give 2.5,
         * so the result is 3. Subtracting EPSILON keeps a ratio that floating point leaves a hair
         * above a whole number from rounding up to one extra point.
         */
        public int maxUsefulPoints() {
            return (int) Math.ceil(cap / perPoint - RpgStatMath.EPSILON);
        }
    }

    public enum EffectType {
        ATTRIBUTE("attribute"),
        COOLDOWN_REDUCTION("cooldown_reduction"),
        MORALE_COST_REDUCTION("morale_cost_reduction"),
        HEALTH_REGENERATION("health_regeneration");

        private final String serializedName;

        EffectType(String serializedName) {
            this.serializedName = serializedName;
        }

        public String serializedName() {
            return serializedName;
        }

        /**
         * Only an exact, case-sensitive serialized name matches. Anything else throws
         * IllegalArgumentException, which the parser reports under effects[index].type.
         */
        public static EffectType fromSerializedName(String value) {
            for (EffectType type : values()) if (type.serializedName.equals(value)) return type;
            throw new IllegalArgumentException("Unknown stat effect type '" + value + "'");
        }
    }
}
