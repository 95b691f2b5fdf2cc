package com.alrinia.marshalscharge.rpg;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import net.minecraft.resources.ResourceLocation;

/**
 * Durable RPG-side state of one quest for one player.
 */
public final class QuestProgress {
    public enum Status {
        ACTIVE,
        COMPLETED,
        FAILED
    }

    /** How an attempt was finished. */
    public enum CompletionSource {
        UNKNOWN,
        NATURAL,
        DEVELOPMENT_COMMAND
    }

    /**
     * A new quest starts ACTIVE with no completions and no finish time.
     */
    private Status status = Status.ACTIVE;
    private int completionCount;
    /** Day time at which the current attempt finished; -1 while unset. */
    private long completionDayTime = -1L;
    private CompletionSource completionSource = CompletionSource.UNKNOWN;
    private final Map<ResourceLocation, Long> objectiveProgress = new LinkedHashMap<>();
    /** Current-attempt delivered item rewards; cleared on restart like objective progress. */
    private final Set<ResourceLocation> deliveredItemRewards = new LinkedHashSet<>();

    public Status status() {
        return status;
    }

    public void setStatus(Status status) {
        this.status = Objects.requireNonNull(status, "status");
    }

    public int completionCount() {
        return completionCount;
    }

    public void setCompletionCount(int completionCount) {
        // Saturates to 0..MAX_QUEST_COMPLETIONS instead of failing.
        this.completionCount = PlayerRpgDataLimits.clamp(completionCount, 0,
                PlayerRpgDataLimits.MAX_QUEST_COMPLETIONS);
    }

    public long completionDayTime() {
        return completionDayTime;
    }

    public void setCompletionDayTime(long completionDayTime) {
        // Any negative value collapses to the -1 "unset" marker.
        this.completionDayTime = Math.max(-1L, completionDayTime);
    }

    public CompletionSource completionSource() {
        return completionSource;
    }

    public void setCompletionSource(CompletionSource completionSource) {
        this.completionSource = Objects.requireNonNull(completionSource, "completionSource");
    }

    public Map<ResourceLocation, Long> objectiveProgress() {
        return Collections.unmodifiableMap(objectiveProgress);
    }

    public Set<ResourceLocation> deliveredItemRewards() {
        return Collections.unmodifiableSet(deliveredItemRewards);
    }

    /** Records one delivered item reward for the current attempt. False means already present or full. */
    public boolean markItemRewardDelivered(ResourceLocation itemId) {
        Objects.requireNonNull(itemId, "itemId");
        if (deliveredItemRewards.contains(itemId)) {
            return false;
        }
        if (deliveredItemRewards.size() >= PlayerRpgDataLimits.MAX_ITEM_REWARD_RECEIPTS_PER_QUEST) {
            return false;
        }
        return deliveredItemRewards.add(itemId);
    }

    /**
     * Stores non-negative progress for one objective. Returns false when a new
     * objective would exceed the per-quest cap; existing objectives can always
     * be cleared at zero or replaced.
     */
    public boolean setObjectiveProgress(ResourceLocation objectiveId, long progress) {
        Objects.requireNonNull(objectiveId, "objectiveId");
        // Zero or negative progress removes the objective, so stored progress is always positive.
        if (progress <= 0) {
            objectiveProgress.remove(objectiveId);
            return true;
        }
        if (!objectiveProgress.containsKey(objectiveId)
                && objectiveProgress.size() >= PlayerRpgDataLimits.MAX_OBJECTIVES_PER_QUEST) {
            return false;
        }
        // Progress saturates at MAX_QUEST_OBJECTIVE_PROGRESS; a larger value is stored as the cap,
        // not rejected.
        objectiveProgress.put(objectiveId,
                PlayerRpgDataLimits.clamp(progress, 0, PlayerRpgDataLimits.MAX_QUEST_OBJECTIVE_PROGRESS));
        return true;
    }

    /** Clears a terminal attempt without forgetting its completion count. */
    public void restartAttempt() {
        // completionCount is kept on purpose; everything tied to the finished attempt, including
        // delivered rewards, is reset.
        status = Status.ACTIVE;
        completionDayTime = -1L;
        completionSource = CompletionSource.UNKNOWN;
        objectiveProgress.clear();
        deliveredItemRewards.clear();
    }

    /**
     * Copies into this instance's own collections; keys and values are ResourceLocation or Long,
     * both immutable, so entries can be shared.
     */
    public void copyFrom(QuestProgress source) {
        Objects.requireNonNull(source, "source");
        status = source.status;
        completionCount = source.completionCount;
        completionDayTime = source.completionDayTime;
        completionSource = source.completionSource;
        objectiveProgress.clear();
        objectiveProgress.putAll(source.objectiveProgress);
        deliveredItemRewards.clear();
        deliveredItemRewards.addAll(source.deliveredItemRewards);
    }
}
