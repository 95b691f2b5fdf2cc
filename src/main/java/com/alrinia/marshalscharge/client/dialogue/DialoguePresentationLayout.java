/*
 * Holds fixed design-unit positions for the dialogue artwork and maps each speaker to a portrait
 * box, its source texture size and whether it is sampled smoothly.
 */
package com.alrinia.marshalscharge.client.dialogue;

import com.alrinia.marshalscharge.dialogue.DialogueSceneDefinition;

/**
 * Artwork-specific metrics for the dialogue screens, in 1000×760 design units.
 */
final class DialoguePresentationLayout {
    /**
     * DialogueChoiceScreen keeps its own constants with these same values, so changing one here
     * does not move that screen.
     */
    static final int BOX_Y = 440;
    static final int SPEAKER_Y = 479;
    static final int BODY_TEXT_Y = 511;
    static final int CHOICE_PROMPT_Y = 525;
    static final int CHOICE_BUTTON_Y = 576;
    static final int FINAL_NAV_Y = 660;
    static final int FINAL_DONE_Y = 654;

    private DialoguePresentationLayout() {
    }

    record Portrait(
        int x,
        int y,
        int width,
        int height,
        int textureWidth,
        int textureHeight,
        boolean smoothSampling
    ) {
    }

    static Portrait portrait(DialogueSceneDefinition.Speaker speaker) {
        // The switch has no default, so a new Speaker constant will not compile until it gets a
        // case here; only CHANDRA is sampled smoothly.
        return switch (speaker) {
            case CHANDRA -> new Portrait(454, 47, 438, 673, 876, 1346, true);
            case RENWALD -> new Portrait(457, 95, 506, 434, 1600, 1372, false);
            case DORDRICT -> new Portrait(400, 27, 513, 508, 1449, 1435, false);
            case THARGUS -> new Portrait(430, 15, 500, 500, 1322, 1322, false);
        };
    }
}
