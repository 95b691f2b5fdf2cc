/*
 * Builds the class-book workbook sent to the client. It makes one page per quest whose required
 * class equals the player's class, and each page carries the quest's translation keys, a derived
 * status, stored objective counts and its rewards. from filters and sorts the definitions, page
 * assembles each entry from its definition and the player's QuestProgress, and status picks the
 * page state. The nested records validate themselves when constructed, so a size or value outside
 * the caps throws IllegalArgumentException instead of yielding an oversized snapshot.
 */
package com.alrinia.marshalscharge.rpg.quest;

import com.alrinia.marshalscharge.rpg.PlayerRpgData;
import com.alrinia.marshalscharge.rpg.QuestProgress;
import com.alrinia.marshalscharge.rpg.definition.RpgQuestDefinition;

import java.util.Collection;
import java.util.Comparator;
import java.util.List;
import java.util.Objects;

import net.minecraft.resources.ResourceLocation;

/**
 * Immutable networking DTO for the class-book quest workbook. It exposes only the selected
 * branch's quest pages—never every branch—and uses translation keys plus server-resolved counts,
 * with bounded page, objective and reward counts.
 */
public record ClassBookQuestSnapshot(List<Page> pages) {
    /**
     * These caps are enforced by the record constructors below and bound how much a single
     * snapshot can carry when it is sent to the client.
     */
    public static final int MAX_PAGES = 64;
    public static final int MAX_OBJECTIVES = 16;
    public static final int MAX_REWARDS = 16;

    public ClassBookQuestSnapshot {
        // The list is copied into an unmodifiable one, so later changes to the caller's list
        // cannot alter the snapshot, and a null list throws NullPointerException.
        pages = List.copyOf(Objects.requireNonNull(pages, "pages"));
        if (pages.size() > MAX_PAGES) {
            throw new IllegalArgumentException("Too many class-book quest pages: " + pages.size());
        }
    }

    /**
     * Builds pages for every quest of the player's selected class, ordered by minimum level and
     * then id. Players without a selected class get an empty book.
     */
    public static ClassBookQuestSnapshot from(
            PlayerRpgData data,
            Collection<RpgQuestDefinition> definitions) {
        Objects.requireNonNull(data, "data");
        Objects.requireNonNull(definitions, "definitions");
        // Without a selected class no page is built, whatever quests are registered.
        if (!data.hasSelectedClass()) {
            return new ClassBookQuestSnapshot(List.of());
        }
        // Quests are sorted by minimum level, then by id, and cut to MAX_PAGES before mapping.
        // With 70 matching quests, the first 64 in that order become pages, so the constructor's
        // page check cannot fail on this path.
        List<Page> pages = definitions.stream()
                .filter(definition -> definition.prerequisites().requiredClassId()
                        .equals(data.classId()))
                .sorted(Comparator
                        .comparingInt((RpgQuestDefinition definition) ->
                                definition.prerequisites().minimumLevel())
                        .thenComparing(RpgQuestDefinition::id))
                .limit(MAX_PAGES)
                .map(definition -> page(data, definition))
                .toList();
        return new ClassBookQuestSnapshot(pages);
    }

    private static Page page(PlayerRpgData data, RpgQuestDefinition definition) {
        // Without a progress entry, every objective shows 0 and status falls back to the level and
        // prerequisite test.
        QuestProgress progress = data.quest(definition.id()).orElse(null);
        PageStatus status = status(data, definition, progress);
        // Counts are looked up under the key built from the quest id and objective id, and a
        // missing key reads as 0. A definition with more than MAX_OBJECTIVES objectives or more
        // than MAX_REWARDS rewards makes the Page constructor throw, which aborts the whole
        // snapshot.
        List<Objective> objectives = definition.objectives().stream()
                .map(objective -> new Objective(
                        objective.type(),
                        objective.targetId(),
                        progress == null ? 0L : progress.objectiveProgress().getOrDefault(
                                RpgQuestObjectiveIds.progressId(definition.id(), objective.id()),
                                0L),
                        objective.amount()))
                .toList();
        List<Reward> rewards = definition.rewards().stream()
                .map(reward -> new Reward(reward.type(), reward.targetId(), reward.amount()))
                .toList();
        return new Page(
                definition.id(),
                definition.display().titleKey(),
                definition.display().descriptionKey(),
                status,
                definition.prerequisites().minimumLevel(),
                definition.giverId(),
                objectives,
                rewards);
    }

    private static PageStatus status(
            PlayerRpgData data,
            RpgQuestDefinition definition,
            QuestProgress progress) {
        // A recorded entry decides the page state directly, whatever the player's current level or
        // prerequisites are.
        if (progress != null) {
            return switch (progress.status()) {
                case ACTIVE -> PageStatus.ACTIVE;
                case COMPLETED -> PageStatus.COMPLETED;
                case FAILED -> PageStatus.FAILED;
            };
        }
        // allMatch over an empty list is true. A prerequisite counts as incomplete when it has no
        // entry, or when its entry is active or failed.
        boolean prerequisitesComplete = definition.prerequisites().completedQuestIds().stream()
                .allMatch(requiredId -> data.quest(requiredId)
                        .map(required -> required.status() == QuestProgress.Status.COMPLETED)
                        .orElse(false));
        // For example, level 5 against a minimum of 5, with all prerequisites completed, gives
        // AWAITING_COMMISSION. Level 4 gives LOCKED.
        return data.level() >= definition.prerequisites().minimumLevel() && prerequisitesComplete
                ? PageStatus.AWAITING_COMMISSION
                : PageStatus.LOCKED;
    }

    public enum PageStatus {
        /** Not started, and the level or prerequisite quests are not yet satisfied. */
        LOCKED,
        /** Level and prerequisites are met; only its giver's first talk is needed to accept it. */
        AWAITING_COMMISSION,
        /**
         * These three states mirror the QuestProgress statuses one to one.
         */
        ACTIVE,
        COMPLETED,
        FAILED
    }

    /** One complete quest dossier. */
    public record Page(
            ResourceLocation id,
            String titleKey,
            String descriptionKey,
            PageStatus status,
            int minimumLevel,
            ResourceLocation giverId,
            List<Objective> objectives,
            List<Reward> rewards) {
        public Page {
            id = Objects.requireNonNull(id, "id");
            titleKey = Objects.requireNonNull(titleKey, "titleKey");
            descriptionKey = Objects.requireNonNull(descriptionKey, "descriptionKey");
            status = Objects.requireNonNull(status, "status");
            giverId = Objects.requireNonNull(giverId, "giverId");
            objectives = List.copyOf(Objects.requireNonNull(objectives, "objectives"));
            rewards = List.copyOf(Objects.requireNonNull(rewards, "rewards"));
            // The 256-character cap bounds each translation key carried on a page.
            if (titleKey.length() > 256 || descriptionKey.length() > 256) {
                throw new IllegalArgumentException("Class-book translation key is too long");
            }
            // A minimum level below 1 is rejected, as are objective or reward lists over their
            // caps.
            if (minimumLevel < 1 || objectives.size() > MAX_OBJECTIVES
                    || rewards.size() > MAX_REWARDS) {
                throw new IllegalArgumentException("Invalid class-book quest page " + id);
            }
        }
    }

    /** The objective data required by the book UI, with runtime progress clamped to the goal. */
    public record Objective(
            RpgQuestDefinition.ObjectiveType type,
            ResourceLocation targetId,
            long current,
            int required) {
        public Objective {
            type = Objects.requireNonNull(type, "type");
            targetId = Objects.requireNonNull(targetId, "targetId");
            // The checks run on the raw count before clamping, so a negative stored count throws
            // instead of showing 0. For example, 12 collected against 10 required is shown as 10.
            if (current < 0L || required < 1) {
                throw new IllegalArgumentException("Invalid class-book objective");
            }
            current = Math.min(current, required);
        }
    }

    /** A reward as shown in the dossier. */
    public record Reward(
            RpgQuestDefinition.RewardType type,
            ResourceLocation targetId,
            int amount) {
        public Reward {
            type = Objects.requireNonNull(type, "type");
            // A zero amount passes; only negative amounts throw.
            if (amount < 0) {
                throw new IllegalArgumentException("Invalid class-book reward amount");
            }
        }
    }
}
