/*
 * Builds the persisted id of one objective's progress by keeping the quest's namespace and
 * appending "/objectives/" plus the objective id to its path; quest a:b with objective c gives
 * a:b/objectives/c.
 */
package com.alrinia.marshalscharge.rpg.quest;

import java.util.Objects;

import net.minecraft.resources.ResourceLocation;

/** Stable persisted identifiers for objective progress. */
public final class RpgQuestObjectiveIds {
    private RpgQuestObjectiveIds() {
    }

    public static ResourceLocation progressId(ResourceLocation questId, String objectiveId) {
        Objects.requireNonNull(questId, "questId");
        Objects.requireNonNull(objectiveId, "objectiveId");
        return Objects.requireNonNull(ResourceLocation.m_214293_(questId.m_135827_(),
                questId.m_135815_() + "/objectives/" + objectiveId));
    }
}
