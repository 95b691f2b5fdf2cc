package com.alrinia.marshalscharge.rpg.quest;

import com.alrinia.marshalscharge.rpg.definition.RpgQuestDefinition;

import java.util.Objects;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.eventbus.api.Event;

/** Posted whenever a player's quest transitions into failure. */
public final class RpgQuestFailedEvent extends Event {
    private final ServerPlayer player;
    private final RpgQuestDefinition definition;
    private final ResourceLocation reasonId;

    public RpgQuestFailedEvent(
        ServerPlayer player,
        RpgQuestDefinition definition,
        ResourceLocation reasonId
    ) {
        // Every field is required, so listeners never need null checks.
        this.player = Objects.requireNonNull(player, "player");
        this.definition = Objects.requireNonNull(definition, "definition");
        this.reasonId = Objects.requireNonNull(reasonId, "reasonId");
    }

    /** Returns the player whose quest failed. */
    public ServerPlayer player() {
        return player;
    }

    /** Returns the authored quest definition that failed. */
    public RpgQuestDefinition definition() {
        return definition;
    }

    /** Returns the machine reason identifier for this failure. */
    public ResourceLocation reasonId() {
        return reasonId;
    }
}
