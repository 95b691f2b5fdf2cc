/*
 * Holds one quest's static data as nested immutable records, built by the parser in this package
 * and handed to the registry by the reload listener. Compact constructors reject null for every
 * reference component except Reward.targetId. The objective, reward and completed-quest
 * collections are copied, so later changes to the caller's collections do not reach the
 * definition. Numeric ranges and cross-field rules are not checked here; the parser enforces them.
 */
package com.alrinia.marshalscharge.rpg.definition;

import java.util.List;
import java.util.Objects;
import java.util.Set;

import net.minecraft.resources.ResourceLocation;

/** Immutable quest graph description independent of world, player, and server state. */
public record RpgQuestDefinition(
        ResourceLocation id, DisplayData display, ResourceLocation giverId,
        Prerequisites prerequisites, ActivationData activation,
        CompletionMode completionMode, List<Objective> objectives,
        List<Reward> rewards, DialogueHooks dialogue, Repeatability repeatability) {
    /**
     * List.copyOf also throws NullPointerException for a null element, so a list holding null is
     * rejected here as well, and the stored lists are unmodifiable.
     */
    public RpgQuestDefinition {
        id = Objects.requireNonNull(id, "id");
        display = Objects.requireNonNull(display, "display");
        giverId = Objects.requireNonNull(giverId, "giverId");
        prerequisites = Objects.requireNonNull(prerequisites, "prerequisites");
        activation = Objects.requireNonNull(activation, "activation");
        completionMode = Objects.requireNonNull(completionMode, "completionMode");
        objectives = List.copyOf(Objects.requireNonNull(objectives, "objectives"));
        rewards = List.copyOf(Objects.requireNonNull(rewards, "rewards"));
        dialogue = Objects.requireNonNull(dialogue, "dialogue");
        repeatability = Objects.requireNonNull(repeatability, "repeatability");
    }

    /** Enum value that is read from JSON by its serialized name. */
    public interface SerializedValue {
        /** Stable English snake_case serialized name independent of Java ordinal. */
        String serializedName();
    }

    /** Accepted event mechanisms for activating a quest. */
    public enum StartTrigger implements SerializedValue {
        NPC_INTERACTION("npc_interaction"),
        AFTER_PREREQUISITES("after_prerequisites"),
        AUTOMATIC("automatic");

        private final String serializedName;

        StartTrigger(String serializedName) { this.serializedName = serializedName; }

        @Override public String serializedName() { return serializedName; }
    }

    /** Supported quest completion handling. */
    public enum CompletionMode implements SerializedValue {
        AUTOMATIC("automatic"),
        TURN_IN("turn_in");

        private final String serializedName;

        CompletionMode(String serializedName) { this.serializedName = serializedName; }

        @Override public String serializedName() { return serializedName; }
    }

    /** Objective families defined without contacting the world, player, or server state. */
    public enum ObjectiveType implements SerializedValue {
        COLLECT_ITEM("collect_item"),
        COLLECT_ITEM_SINGLE_VARIANT("collect_item_single_variant"),
        KILL_ENTITY("kill_entity");

        private final String serializedName;

        ObjectiveType(String serializedName) { this.serializedName = serializedName; }

        @Override public String serializedName() { return serializedName; }
    }

    /**
     * The parser fixes each type's shape: grant_experience has amount 1 to 1,000,000 and no
     * target, grant_item has a target and amount 1 to 64, and unlock_recipe has a target and
     * amount 0.
     */
    public enum RewardType implements SerializedValue {
        UNLOCK_RECIPE("unlock_recipe"),
        GRANT_ITEM("grant_item"),
        GRANT_EXPERIENCE("grant_experience");

        private final String serializedName;

        RewardType(String serializedName) { this.serializedName = serializedName; }

        @Override public String serializedName() { return serializedName; }
    }

    /**
     * The parser accepts ONCE only with a cooldown of 0 ticks, so a non-zero cooldownTicks implies
     * REPEATABLE.
     */
    public enum RepeatMode implements SerializedValue {
        ONCE("once"),
        REPEATABLE("repeatable");

        private final String serializedName;

        RepeatMode(String serializedName) { this.serializedName = serializedName; }

        @Override public String serializedName() { return serializedName; }
    }

    /**
     * The parser stores both keys trimmed, each 1 to 256 characters long.
     */
    public record DisplayData(String titleKey, String descriptionKey, ResourceLocation icon) {
        public DisplayData {
            titleKey = Objects.requireNonNull(titleKey, "titleKey");
            descriptionKey = Objects.requireNonNull(descriptionKey, "descriptionKey");
            icon = Objects.requireNonNull(icon, "icon");
        }
    }

    /**
     * minimumLevel is unchecked here; the parser bounds it to 1 through
     * PlayerRpgDataLimits.MAX_STORED_LEVEL. Set.copyOf also rejects null entries.
     */
    public record Prerequisites(
            ResourceLocation requiredClassId, int minimumLevel,
            Set<ResourceLocation> completedQuestIds) {
        public Prerequisites {
            requiredClassId = Objects.requireNonNull(requiredClassId, "requiredClassId");
            completedQuestIds = Set.copyOf(Objects.requireNonNull(completedQuestIds, "completedQuestIds"));
        }
    }

    /**
     * delayTicks is unchecked here; the parser allows a non-zero value, up to 2,400,000, only for
     * AFTER_PREREQUISITES, which also needs at least one completed-quest prerequisite.
     */
    public record ActivationData(StartTrigger trigger, int delayTicks) {
        public ActivationData { trigger = Objects.requireNonNull(trigger, "trigger"); }
    }

    /**
     * When built by the parser, id is unique within the quest and matches [a-z0-9_.-]{1,64},
     * amount lies in 1 to 1,000,000, and consumeOnComplete can be true only for the two collect
     * types.
     */
    public record Objective(
            String id, ObjectiveType type, ResourceLocation targetId, int amount,
            boolean consumeOnComplete) {
        public Objective {
            id = Objects.requireNonNull(id, "id");
            type = Objects.requireNonNull(type, "type");
            targetId = Objects.requireNonNull(targetId, "targetId");
        }
    }

    /**
     * targetId stays nullable because the parser sets it to null for grant_experience rewards.
     */
    public record Reward(RewardType type, ResourceLocation targetId, int amount) {
        public Reward { type = Objects.requireNonNull(type, "type"); }
    }

    public record DialogueHooks(ResourceLocation onOffer, ResourceLocation onComplete) {
        public DialogueHooks {
            onOffer = Objects.requireNonNull(onOffer, "onOffer");
            onComplete = Objects.requireNonNull(onComplete, "onComplete");
        }
    }

    public record Repeatability(
            RepeatMode mode, int cooldownTicks,
            boolean allowCancellation, boolean retryAfterFailure) {
        public Repeatability { mode = Objects.requireNonNull(mode, "mode"); }

        /** Creates non-cancelable, non-retryable repeatability. */
        public Repeatability(RepeatMode mode, int cooldownTicks) {
            this(mode, cooldownTicks, false, false);
        }
    }
}
