/*
 * Immutable description of one choice menu and its choices. The compact constructors validate
 * every instance: non-null parts, non-blank text keys, at least one choice and unique choice ids
 * within the menu. requireChoice resolves a client-supplied choice id against this list.
 */
package com.alrinia.marshalscharge.dialogue;

import java.util.List;
import java.util.Objects;

import net.minecraft.resources.ResourceLocation;

/**
 * Ordered list of dialogue choices.  Menus and opaque choice IDs are
 * resources; actions/conditions are server-defined enums rather than executable client data.
 */
public record DialogueChoiceMenuDefinition(
        ResourceLocation id,
        DialogueSceneDefinition.Speaker speaker,
        String titleKey,
        List<Choice> choices) {

    public DialogueChoiceMenuDefinition {
        id = Objects.requireNonNull(id, "id");
        speaker = Objects.requireNonNull(speaker, "speaker");
        titleKey = requireKey(titleKey, "titleKey");
        // List.copyOf detaches the stored list from the caller's list. It also throws
        // NullPointerException for a null list or a null element, before the emptiness and
        // uniqueness checks run.
        choices = List.copyOf(choices);
        if (choices.isEmpty()) {
            throw new IllegalArgumentException("Dialogue choice menu must contain at least one choice: " + id);
        }
        // Example: choice ids [a, b, a] give a distinct count of 2 against a size of 3, so
        // construction fails.
        long uniqueChoiceIds = choices.stream().map(Choice::id).distinct().count();
        if (uniqueChoiceIds != choices.size()) {
            throw new IllegalArgumentException("Dialogue choice IDs must be unique within " + id);
        }
    }

    /** Finds a choice of this menu by id, or throws {@link IllegalArgumentException}. */
    public Choice requireChoice(ResourceLocation choiceId) {
        // Linear scan in list order; since ids are unique, the first match is the only one.
        return choices.stream()
                .filter(choice -> choice.id().equals(choiceId))
                .findFirst()
                .orElseThrow(() -> new IllegalArgumentException("Unknown dialogue choice " + choiceId + " for menu " + id));
    }

    public enum Condition {
        ALWAYS
    }

    public enum Action {
        OPEN_CHANDRA_TRADES,
        OPEN_CHANDRA_RESPEC_CONFIRMATION,
        CONFIRM_CHANDRA_RESPEC,
        OPEN_CHANDRA_COMMISSION,
        OPEN_DORDRICT_TRADES,
        OPEN_DORDRICT_COMMISSION,
        CLOSE_MENU
    }

    public record Choice(ResourceLocation id, String labelKey, Condition condition, Action action) {
        public Choice {
            id = Objects.requireNonNull(id, "id");
            labelKey = requireKey(labelKey, "labelKey");
            condition = Objects.requireNonNull(condition, "condition");
            action = Objects.requireNonNull(action, "action");
        }
    }

    /**
     * A null key throws NullPointerException carrying the field name, and a whitespace-only key
     * such as "  " is rejected as blank.
     */
    private static String requireKey(String value, String name) {
        Objects.requireNonNull(value, name);
        if (value.isBlank()) {
            throw new IllegalArgumentException(name + " cannot be blank");
        }
        return value;
    }
}
