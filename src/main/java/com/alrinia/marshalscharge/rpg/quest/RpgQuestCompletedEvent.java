package com.alrinia.marshalscharge.rpg.quest;

import com.alrinia.marshalscharge.rpg.definition.RpgQuestDefinition;
import com.alrinia.marshalscharge.rpg.progression.RpgExperienceService;

import java.util.Objects;

import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.eventbus.api.Event;

/**
 * Server-thread notification fired after a quest has entered the completed
 * state and its XP reward has been handled.
 */
public final class RpgQuestCompletedEvent extends Event {
    private final ServerPlayer player;
    private final RpgQuestDefinition definition;
    private final RpgExperienceService.AwardResult experienceAward;
    private final RpgQuestItemRewards.DeliveryResult itemDelivery;

    public RpgQuestCompletedEvent(
            ServerPlayer player,
            RpgQuestDefinition definition,
            RpgExperienceService.AwardResult experienceAward,
            RpgQuestItemRewards.DeliveryResult itemDelivery) {
        this.player = Objects.requireNonNull(player, "player");
        this.definition = Objects.requireNonNull(definition, "definition");
        // This is not null-checked: a quest without a positive XP reward passes null here.
        this.experienceAward = experienceAward;
        // Delivery is always present, even when the quest grants no items, so listeners need no
        // null check.
        this.itemDelivery = Objects.requireNonNull(itemDelivery, "itemDelivery");
    }

    public ServerPlayer player() {
        return player;
    }

    public RpgQuestDefinition definition() {
        return definition;
    }

    /**
     * Present only when the quest declared a positive XP reward; otherwise null.
     */
    public RpgExperienceService.AwardResult experienceAward() {
        return experienceAward;
    }

    /**
     * Result of handing over the quest's item rewards.
     */
    public RpgQuestItemRewards.DeliveryResult itemDelivery() {
        return itemDelivery;
    }
}
