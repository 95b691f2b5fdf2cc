/*
 * Sends the quest tracker state as an active flag. For an active tracker the flag is followed by a
 * title key of at most 256 characters and up to MAX_OBJECTIVES objectives, each with a type,
 * target id, current count and required count. An inactive tracker is just the flag, and decode
 * maps it to QuestTrackerSnapshot.empty().
 */
package com.alrinia.marshalscharge.network.packet;

import com.alrinia.marshalscharge.rpg.definition.RpgQuestDefinition;
import com.alrinia.marshalscharge.rpg.quest.QuestTrackerSnapshot;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import net.minecraft.network.FriendlyByteBuf;

/** Displays or clears the quest tracker. */
public record ClientboundQuestTracker(QuestTrackerSnapshot snapshot) {
	public ClientboundQuestTracker {
		snapshot = Objects.requireNonNull(snapshot, "snapshot");
	}

	public static void encode(ClientboundQuestTracker message, FriendlyByteBuf buffer) {
		QuestTrackerSnapshot snapshot = message.snapshot;
		buffer.writeBoolean(snapshot.active());
		// Nothing after the flag is written for an inactive tracker, which is why decode returns
		// before reading a title.
		if (!snapshot.active()) return;
		buffer.m_130072_(snapshot.titleKey(), 256);
		buffer.m_130130_(snapshot.objectives().size());
		snapshot.objectives().forEach(objective -> {
			buffer.m_130068_(objective.type());
			buffer.m_130085_(objective.targetId());
			// current uses a different buffer call pair from required, so decode must read it with
			// m_130258_ and read required with m_130242_, in this same order.
			buffer.m_130103_(objective.current());
			buffer.m_130130_(objective.required());
		});
	}

	public static ClientboundQuestTracker decode(FriendlyByteBuf buffer) {
		if (!buffer.readBoolean()) return new ClientboundQuestTracker(QuestTrackerSnapshot.empty());
		String title = buffer.m_130136_(256);
		int count = buffer.m_130242_();
		// At most MAX_OBJECTIVES objectives. The count is checked before the list is sized.
		if (count < 0 || count > QuestTrackerSnapshot.MAX_OBJECTIVES) {
			throw new IllegalArgumentException("Invalid tracker objective count " + count);
		}
		List<QuestTrackerSnapshot.Objective> objectives = new ArrayList<>(count);
		for (int index = 0; index < count; index++) {
			objectives.add(new QuestTrackerSnapshot.Objective(
				buffer.m_130066_(RpgQuestDefinition.ObjectiveType.class),
				buffer.m_130281_(),
				buffer.m_130258_(),
				buffer.m_130242_()
			));
		}
		return new ClientboundQuestTracker(new QuestTrackerSnapshot(title, objectives));
	}
}
