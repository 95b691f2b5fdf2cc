/*
 * Sends a Class Book quest snapshot to the client as nested lists: pages, each with objectives and
 * rewards. encode walks the snapshot and writes each page's ID, text keys, status, minimum level
 * and giver, then a counted list of objectives and a counted list of rewards. decode reads the
 * same layout in the same order and builds a new snapshot. Every count on the read side goes
 * through boundedCount against the snapshot's MAX_ constants before any list is allocated. The
 * same 256 limit is passed to each key write and read.
 */
package com.alrinia.marshalscharge.network.packet;

import com.alrinia.marshalscharge.rpg.definition.RpgQuestDefinition;
import com.alrinia.marshalscharge.rpg.quest.ClassBookQuestSnapshot;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;

/** Opens the client Class Book from a server quest snapshot. */
public record ClientboundOpenClassBook(ClassBookQuestSnapshot snapshot) {
    public ClientboundOpenClassBook {
        snapshot = Objects.requireNonNull(snapshot, "snapshot");
    }

    public static void encode(ClientboundOpenClassBook message, FriendlyByteBuf buffer) {
        ClassBookQuestSnapshot snapshot = message.snapshot();
        buffer.m_130130_(snapshot.pages().size());
        for (ClassBookQuestSnapshot.Page page : snapshot.pages()) {
            buffer.m_130085_(page.id());
            buffer.m_130072_(page.titleKey(), 256);
            buffer.m_130072_(page.descriptionKey(), 256);
            buffer.m_130068_(page.status());
            buffer.m_130130_(page.minimumLevel());
            buffer.m_130085_(page.giverId());
            buffer.m_130130_(page.objectives().size());
            for (ClassBookQuestSnapshot.Objective objective : page.objectives()) {
                buffer.m_130068_(objective.type());
                buffer.m_130085_(objective.targetId());
                // The current objective value is written with m_130103_, unlike the other numbers
                // here, and decode reads it with m_130258_. The two calls must stay paired, or
                // every later field shifts.
                buffer.m_130103_(objective.current());
                buffer.m_130130_(objective.required());
            }
            buffer.m_130130_(page.rewards().size());
            for (ClassBookQuestSnapshot.Reward reward : page.rewards()) {
                buffer.m_130068_(reward.type());
                // A flag precedes the optional reward target, so a null target is sent as just
                // false; decode reads the flag to decide whether a ResourceLocation follows.
                buffer.writeBoolean(reward.targetId() != null);
                if (reward.targetId() != null) buffer.m_130085_(reward.targetId());
                buffer.m_130130_(reward.amount());
            }
        }
    }

    public static ClientboundOpenClassBook decode(FriendlyByteBuf buffer) {
        int pageCount = boundedCount(buffer, ClassBookQuestSnapshot.MAX_PAGES, "page");
        List<ClassBookQuestSnapshot.Page> pages = new ArrayList<>(pageCount);
        for (int pageIndex = 0; pageIndex < pageCount; pageIndex++) {
            ResourceLocation id = buffer.m_130281_();
            String titleKey = buffer.m_130136_(256);
            String descriptionKey = buffer.m_130136_(256);
            ClassBookQuestSnapshot.PageStatus status =
                    buffer.m_130066_(ClassBookQuestSnapshot.PageStatus.class);
            int minimumLevel = buffer.m_130242_();
            ResourceLocation giverId = buffer.m_130281_();
            int objectiveCount = boundedCount(buffer, ClassBookQuestSnapshot.MAX_OBJECTIVES, "objective");
            List<ClassBookQuestSnapshot.Objective> objectives =
                    new ArrayList<>(objectiveCount);
            for (int objectiveIndex = 0; objectiveIndex < objectiveCount; objectiveIndex++) {
                // Constructor arguments are read left to right, so their order must match encode:
                // type, target, current, required.
                objectives.add(new ClassBookQuestSnapshot.Objective(
                        buffer.m_130066_(RpgQuestDefinition.ObjectiveType.class),
                        buffer.m_130281_(),
                        buffer.m_130258_(),
                        buffer.m_130242_()
                ));
            }
            int rewardCount = boundedCount(buffer, ClassBookQuestSnapshot.MAX_REWARDS, "reward");
            List<ClassBookQuestSnapshot.Reward> rewards = new ArrayList<>(rewardCount);
            for (int rewardIndex = 0; rewardIndex < rewardCount; rewardIndex++) {
                // The type and target are read into locals first because the target is
                // conditional; the amount is read last, matching encode.
                RpgQuestDefinition.RewardType type =
                        buffer.m_130066_(RpgQuestDefinition.RewardType.class);
                ResourceLocation targetId = buffer.readBoolean()
                        ? buffer.m_130281_()
                        : null;
                rewards.add(new ClassBookQuestSnapshot.Reward(
                        type,
                        targetId,
                        buffer.m_130242_()
                ));
            }
            pages.add(new ClassBookQuestSnapshot.Page(
                    id,
                    titleKey,
                    descriptionKey,
                    status,
                    minimumLevel,
                    giverId,
                    objectives,
                    rewards
            ));
        }
        return new ClientboundOpenClassBook(new ClassBookQuestSnapshot(pages));
    }

    /**
     * Reads one count and rejects anything negative or above maximum, naming the kind in the
     * message. Zero is accepted, so the book may have no pages and a page may have no objectives
     * or rewards.
     */
    private static int boundedCount(FriendlyByteBuf buffer, int maximum, String kind) {
        int count = buffer.m_130242_();
        if (count < 0 || count > maximum) {
            throw new IllegalArgumentException(
                    "Invalid class-book " + kind + " count " + count
            );
        }
        return count;
    }
}
