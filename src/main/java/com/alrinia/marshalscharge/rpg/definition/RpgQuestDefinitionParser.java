/*
 * Turns one quest's JSON element into an RpgQuestDefinition, rejecting anything outside a fixed
 * schema rather than ignoring it. parse hands each root section to a section parser. Each section
 * parser first checks keys against its own allowed set, then validates values through the shared
 * helpers boundedInt, parseEnum, parseId and nonBlank. Cross-field rules live in the section
 * parsers, and prerequisites are parsed before activation because activation needs the
 * completed-quest set. Every runtime failure leaves as a JsonParseException whose message starts
 * with the quest id and a dotted path such as objectives[2].amount. References to other quests,
 * classes or items are checked only for ID syntax.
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
import java.util.regex.Pattern;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.GsonHelper;

/** Strictly validates static RPG quest definitions before registry insertion. */
public final class RpgQuestDefinitionParser {
    /**
     * Only this exact value is accepted; a file declaring 2 or 0 fails with a message naming the
     * value found.
     */
    public static final int CURRENT_FORMAT_VERSION = 1;
    /**
     * Shared upper bound for activation.delay_ticks and repeatability.cooldown_ticks.
     */
    private static final int MAX_DELAY_TICKS = 2_400_000;
    /**
     * Caps objective amounts and grant_experience reward amounts; grant_item uses its own limit of
     * 64.
     */
    private static final int MAX_OBJECTIVE_AMOUNT = 1_000_000;
    /**
     * Lowercase letters, digits, underscore, dot or hyphen, 1 to 64 characters: 'kill_wolves'
     * passes, while 'Kill_Wolves' and a 65-character ID fail.
     */
    private static final Pattern OBJECTIVE_ID = Pattern.compile("[a-z0-9_.-]{1,64}");
    /**
     * Allowed keys per object; any other key fails the quest, so a misspelled field name is
     * reported instead of silently dropped.
     */
    private static final Set<String> ROOT_FIELDS = Set.of("format_version", "display", "giver", "prerequisites", "activation", "completion", "objectives", "rewards", "dialogue", "repeatability");
    private static final Set<String> DISPLAY_FIELDS = Set.of("title_key", "description_key", "icon");
    private static final Set<String> PREREQUISITE_FIELDS = Set.of("required_class", "minimum_level", "completed_quests");
    private static final Set<String> ACTIVATION_FIELDS = Set.of("trigger", "delay_ticks");
    private static final Set<String> OBJECTIVE_FIELDS = Set.of("id", "type", "target", "amount", "consume_on_complete");
    private static final Set<String> REWARD_FIELDS = Set.of("type", "target", "amount");
    private static final Set<String> DIALOGUE_FIELDS = Set.of("on_offer", "on_complete");
    private static final Set<String> REPEATABILITY_FIELDS = Set.of("mode", "cooldown_ticks", "allow_cancellation", "retry_after_failure");

    private RpgQuestDefinitionParser() { }

    /** Parses and accepts a quest without resolving cross-file registry references. */
    public static RpgQuestDefinition parse(ResourceLocation id, JsonElement json) {
        try {
            JsonObject root = GsonHelper.m_13918_(json, "quest definition");
            rejectUnknownFields(root, ROOT_FIELDS, "root");
            // The version is checked before any section is read, so a file of another version
            // fails on that alone.
            int version = GsonHelper.m_13927_(root, "format_version");
            if (version != CURRENT_FORMAT_VERSION) {
                throw new JsonParseException("format_version must be 1, found " + version);
            }
            RpgQuestDefinition.DisplayData display = parseDisplay(GsonHelper.m_13930_(root, "display"));
            ResourceLocation giverId = parseId(GsonHelper.m_13906_(root, "giver"), "giver");
            RpgQuestDefinition.Prerequisites prerequisites = parsePrerequisites(GsonHelper.m_13930_(root, "prerequisites"));
            // Relies on prerequisites already being parsed, since after_prerequisites is validated
            // against the completed-quest set.
            RpgQuestDefinition.ActivationData activation = parseActivation(GsonHelper.m_13930_(root, "activation"), prerequisites.completedQuestIds());
            RpgQuestDefinition.CompletionMode completionMode = parseEnum(RpgQuestDefinition.CompletionMode.values(), GsonHelper.m_13906_(root, "completion"), "completion");
            List<RpgQuestDefinition.Objective> objectives = parseObjectives(GsonHelper.m_13933_(root, "objectives"));
            // An empty JsonArray is passed as the fallback argument, so a quest may have zero
            // rewards, while objectives must be non-empty.
            List<RpgQuestDefinition.Reward> rewards = parseRewards(GsonHelper.m_13832_(root, "rewards", new JsonArray()));
            RpgQuestDefinition.DialogueHooks dialogue = parseDialogue(GsonHelper.m_13930_(root, "dialogue"));
            RpgQuestDefinition.Repeatability repeatability = parseRepeatability(GsonHelper.m_13930_(root, "repeatability"));
            return new RpgQuestDefinition(id, display, giverId, prerequisites, activation, completionMode, objectives, rewards, dialogue, repeatability);
        } catch (JsonParseException exception) {
            throw new JsonParseException("Invalid RPG quest " + id + ": " + exception.getMessage(), exception);
        } catch (RuntimeException exception) {
            throw new JsonParseException("Invalid RPG quest " + id + ": " + exception.getMessage(), exception);
        }
    }

    private static RpgQuestDefinition.DisplayData parseDisplay(JsonObject json) {
        rejectUnknownFields(json, DISPLAY_FIELDS, "display");
        return new RpgQuestDefinition.DisplayData(nonBlank(json, "title_key", "display.title_key"), nonBlank(json, "description_key", "display.description_key"), parseId(GsonHelper.m_13906_(json, "icon"), "display.icon"));
    }

    private static RpgQuestDefinition.Prerequisites parsePrerequisites(JsonObject json) {
        rejectUnknownFields(json, PREREQUISITE_FIELDS, "prerequisites");
        ResourceLocation classId = parseId(GsonHelper.m_13906_(json, "required_class"), "prerequisites.required_class");
        // With minimum 1, a minimum_level of 0 fails with a message giving 1 and the stored-level
        // cap as bounds.
        int minimumLevel = boundedInt(json, "minimum_level", 1, PlayerRpgDataLimits.MAX_STORED_LEVEL,
                "prerequisites.minimum_level");
        Set<ResourceLocation> quests = parseUniqueIds(GsonHelper.m_13832_(json, "completed_quests", new JsonArray()), "prerequisites.completed_quests");
        return new RpgQuestDefinition.Prerequisites(classId, minimumLevel, quests);
    }

    private static RpgQuestDefinition.ActivationData parseActivation(JsonObject json, Set<ResourceLocation> completedQuests) {
        rejectUnknownFields(json, ACTIVATION_FIELDS, "activation");
        RpgQuestDefinition.StartTrigger trigger = parseEnum(RpgQuestDefinition.StartTrigger.values(), GsonHelper.m_13906_(json, "trigger"), "activation.trigger");
        int delay = boundedInt(json, "delay_ticks", 0, MAX_DELAY_TICKS, "activation.delay_ticks");
        // An empty completed_quests list, including the empty fallback, makes after_prerequisites
        // invalid.
        if (trigger == RpgQuestDefinition.StartTrigger.AFTER_PREREQUISITES && completedQuests.isEmpty()) {
            throw new JsonParseException("after_prerequisites activation requires at least one completed quest");
        }
        // Any trigger other than after_prerequisites must use 0, so npc_interaction with
        // delay_ticks 100 fails.
        if (trigger != RpgQuestDefinition.StartTrigger.AFTER_PREREQUISITES && delay != 0) {
            throw new JsonParseException("activation.delay_ticks is only valid for after_prerequisites");
        }
        return new RpgQuestDefinition.ActivationData(trigger, delay);
    }

    private static List<RpgQuestDefinition.Objective> parseObjectives(JsonArray json) {
        // Checked before the loop so every accepted quest has at least one objective.
        if (json.isEmpty()) throw new JsonParseException("objectives cannot be empty");
        List<RpgQuestDefinition.Objective> objectives = new ArrayList<>();
        // A false result from add marks a repeat, which is reported before the repeated
        // objective's other fields are read.
        Set<String> ids = new LinkedHashSet<>();
        for (int index = 0; index < json.size(); index++) {
            String path = "objectives[" + index + "]";
            JsonObject objectiveJson = GsonHelper.m_13918_(json.get(index), path);
            rejectUnknownFields(objectiveJson, OBJECTIVE_FIELDS, path);
            String objectiveId = nonBlank(objectiveJson, "id", path + ".id");
            if (!OBJECTIVE_ID.matcher(objectiveId).matches()) throw new JsonParseException(path + ".id must match " + OBJECTIVE_ID.pattern());
            if (!ids.add(objectiveId)) throw new JsonParseException("objectives contains duplicate ID " + objectiveId);
            RpgQuestDefinition.ObjectiveType type = parseEnum(RpgQuestDefinition.ObjectiveType.values(), GsonHelper.m_13906_(objectiveJson, "type"), path + ".type");
            ResourceLocation target = parseId(GsonHelper.m_13906_(objectiveJson, "target"), path + ".target");
            int amount = boundedInt(objectiveJson, "amount", 1, MAX_OBJECTIVE_AMOUNT, path + ".amount");
            boolean consume = GsonHelper.m_13855_(objectiveJson, "consume_on_complete", false);
            // Tests key presence, not value, so even 'consume_on_complete': false on a kill_entity
            // objective fails.
            if (type != RpgQuestDefinition.ObjectiveType.COLLECT_ITEM && type != RpgQuestDefinition.ObjectiveType.COLLECT_ITEM_SINGLE_VARIANT && objectiveJson.has("consume_on_complete")) {
                throw new JsonParseException(path + ".consume_on_complete is only valid for collection objectives");
            }
            objectives.add(new RpgQuestDefinition.Objective(objectiveId, type, target, amount, consume));
        }
        return objectives;
    }

    private static List<RpgQuestDefinition.Reward> parseRewards(JsonArray json) {
        List<RpgQuestDefinition.Reward> rewards = new ArrayList<>();
        for (int index = 0; index < json.size(); index++) {
            String path = "rewards[" + index + "]";
            JsonObject rewardJson = GsonHelper.m_13918_(json.get(index), path);
            rejectUnknownFields(rewardJson, REWARD_FIELDS, path);
            RpgQuestDefinition.RewardType type = parseEnum(RpgQuestDefinition.RewardType.values(), GsonHelper.m_13906_(rewardJson, "type"), path + ".type");
            // A missing target stays null so the per-type checks below can tell absent from
            // present.
            ResourceLocation target = rewardJson.has("target") ? parseId(GsonHelper.m_13906_(rewardJson, "target"), path + ".target") : null;
            // The fallback 0 is the only amount unlock_recipe accepts.
            int amount = GsonHelper.m_13824_(rewardJson, "amount", 0);
            if (type == RpgQuestDefinition.RewardType.GRANT_EXPERIENCE) {
                if (target != null || amount < 1 || amount > MAX_OBJECTIVE_AMOUNT) throw new JsonParseException(path + " grant_experience requires amount 1..1000000 and no target");
            } else if (type == RpgQuestDefinition.RewardType.GRANT_ITEM) {
                if (target == null || amount < 1 || amount > 64) throw new JsonParseException(path + " grant_item requires target and amount 1..64");
            } else if (target == null || amount != 0) throw new JsonParseException(path + " unlock_recipe requires target and no amount");
            rewards.add(new RpgQuestDefinition.Reward(type, target, amount));
        }
        return rewards;
    }

    private static RpgQuestDefinition.DialogueHooks parseDialogue(JsonObject json) {
        rejectUnknownFields(json, DIALOGUE_FIELDS, "dialogue");
        return new RpgQuestDefinition.DialogueHooks(parseId(GsonHelper.m_13906_(json, "on_offer"), "dialogue.on_offer"), parseId(GsonHelper.m_13906_(json, "on_complete"), "dialogue.on_complete"));
    }

    private static RpgQuestDefinition.Repeatability parseRepeatability(JsonObject json) {
        rejectUnknownFields(json, REPEATABILITY_FIELDS, "repeatability");
        RpgQuestDefinition.RepeatMode mode = parseEnum(RpgQuestDefinition.RepeatMode.values(), GsonHelper.m_13906_(json, "mode"), "repeatability.mode");
        // Bounded like delay_ticks to 0 through 2,400,000, then narrowed to exactly 0 for ONCE
        // below.
        int cooldown = boundedInt(json, "cooldown_ticks", 0, MAX_DELAY_TICKS, "repeatability.cooldown_ticks");
        if (mode == RpgQuestDefinition.RepeatMode.ONCE && cooldown != 0) {
            throw new JsonParseException("once-only quests must have repeatability.cooldown_ticks 0");
        }
        return new RpgQuestDefinition.Repeatability(
                mode,
                cooldown,
                GsonHelper.m_13855_(json, "allow_cancellation", false),
                GsonHelper.m_13855_(json, "retry_after_failure", false));
    }

    /**
     * Keeps first-seen order and fails on the first repeat; each entry's path reads like
     * prerequisites.completed_quests[1].
     */
    private static Set<ResourceLocation> parseUniqueIds(JsonArray json, String path) {
        Set<ResourceLocation> ids = new LinkedHashSet<>();
        for (int index = 0; index < json.size(); index++) {
            ResourceLocation id = parseId(GsonHelper.m_13805_(json.get(index), path), path + "[" + index + "]");
            if (!ids.add(id)) throw new JsonParseException(path + " contains duplicate ID " + id);
        }
        return ids;
    }

    /**
     * Both bounds are inclusive and appear in the message; an objective amount of 0 against 1 to
     * 1000000 fails.
     */
    private static int boundedInt(JsonObject json, String field, int minimum, int maximum, String path) {
        int value = GsonHelper.m_13927_(json, field);
        if (value < minimum || value > maximum) throw new JsonParseException(path + " must be between " + minimum + " and " + maximum);
        return value;
    }

    /**
     * Linear, case-sensitive scan over each constant's serializedName, so 'turn_in' yields TURN_IN
     * while 'TURN_IN' fails with the bad text quoted.
     */
    private static <T extends Enum<T> & RpgQuestDefinition.SerializedValue> T parseEnum(T[] values, String serialized, String path) {
        for (T value : values) {
            if (value.serializedName().equals(serialized)) return value;
        }
        throw new JsonParseException(path + " has unknown value '" + serialized + "'");
    }

    /**
     * A null result from ResourceLocation.m_135820_ is reported with the offending text in quotes.
     */
    private static ResourceLocation parseId(String value, String path) {
        ResourceLocation id = ResourceLocation.m_135820_(value);
        if (id == null) throw new JsonParseException(path + " is not a valid resource ID: '" + value + "'");
        return id;
    }

    /**
     * Length is checked after trimming, so '   ' counts as empty and ' a ' is stored as 'a'.
     */
    private static String nonBlank(JsonObject json, String field, String path) {
        String value = GsonHelper.m_13906_(json, field).trim();
        if (value.isEmpty() || value.length() > 256) throw new JsonParseException(path + " must contain between 1 and 256 characters");
        return value;
    }

    /**
     * Throws on the first key outside the allowed set; it does not check that required keys are
     * present.
     */
    private static void rejectUnknownFields(JsonObject json, Set<String> allowed, String path) {
        json.keySet().forEach(field -> {
            if (!allowed.contains(field)) throw new JsonParseException(path + " contains unknown field '" + field + "'");
        });
    }
}
