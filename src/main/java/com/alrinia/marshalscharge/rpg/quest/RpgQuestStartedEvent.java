/*
 * Event object for Forge event bus listeners that carries the server player and the authored
 * definition of a quest that became active. Both values are fixed when the event is built and are
 * read through plain accessors.
 */
package com.alrinia.marshalscharge.rpg.quest;

import com.alrinia.marshalscharge.rpg.definition.RpgQuestDefinition;

import java.util.Objects;

import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.eventbus.api.Event;

/** Posted whenever a player's quest becomes active. */
public final class RpgQuestStartedEvent extends Event {
    private final ServerPlayer player;
    private final RpgQuestDefinition definition;

    public RpgQuestStartedEvent(ServerPlayer player, RpgQuestDefinition definition) {
        // Every field is required, so listeners never need null checks.
        this.player = Objects.requireNonNull(player, "player");
        this.definition = Objects.requireNonNull(definition, "definition");
    }

    /** Returns the player whose quest started. */
    public ServerPlayer player() {
        return player;
    }

    /** Returns the authored quest definition that started. */
    public RpgQuestDefinition definition() {
        return definition;
    }
}
