/*
 * Picks at most one page of a scene on which DialogueScreen plays the chitter sound. Candidates
 * are pages with no voice event whose effective speaker is RENWALD, and with fewer than two
 * candidates no page is picked.
 */
package com.alrinia.marshalscharge.client.dialogue;

import com.alrinia.marshalscharge.dialogue.DialogueSceneDefinition;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.ThreadLocalRandom;

import net.minecraft.resources.ResourceLocation;

final class RenwaldDialogueChitterPolicy {
    static final ResourceLocation CHITTER_EVENT =
            Objects.requireNonNull(ResourceLocation.m_214293_(
                    "marshals_charge", "renwald.q1d3_rogue"));
    /**
     * Page indices are never negative, so this value never matches a page.
     */
    static final int NO_CHITTER_PAGE = -1;

    private RenwaldDialogueChitterPolicy() {
    }

    static int selectPage(DialogueSceneDefinition scene) {
        List<Integer> candidates = candidatePages(scene);
        if (candidates.size() < 2) {
            return NO_CHITTER_PAGE;
        }
        // Each new screen draws uniformly among the candidate pages.
        return candidates.get(ThreadLocalRandom.current().nextInt(candidates.size()));
    }

    static int selectPage(DialogueSceneDefinition scene, int selectionIndex) {
        List<Integer> candidates = candidatePages(scene);
        if (candidates.size() < 2) {
            return NO_CHITTER_PAGE;
        }
        // floorMod wraps any index; for example, candidates [1, 3, 4] with index -1 pick page 4.
        return candidates.get(Math.floorMod(selectionIndex, candidates.size()));
    }

    static List<Integer> candidatePages(DialogueSceneDefinition scene) {
        Objects.requireNonNull(scene, "scene");
        List<Integer> candidates = new ArrayList<>();
        for (int index = 0; index < scene.pages().size(); index++) {
            DialogueSceneDefinition.Page page = scene.pages().get(index);
            if (page.voiceEvent() == null
                    && page.effectiveSpeaker(scene.speaker())
                            == DialogueSceneDefinition.Speaker.RENWALD) {
                candidates.add(index);
            }
        }
        // The returned list is unmodifiable.
        return List.copyOf(candidates);
    }
}
