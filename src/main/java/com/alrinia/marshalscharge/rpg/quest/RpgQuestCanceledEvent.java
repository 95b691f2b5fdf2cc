/*
 * A Forge event that carries a player and the quest definition they cancelled. Both are required
 * and never change after construction. It is not marked cancelable, so listeners react to a
 * cancellation that has already happened.
 */
package com.alrinia.marshalscharge.rpg.quest;

import com.alrinia.marshalscharge.rpg.definition.RpgQuestDefinition;

import java.util.Objects;

import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.eventbus.api.Event;

/** Posted whenever a player cancels an active quest. */
public final class RpgQuestCanceledEvent extends Event {
    /**
     * Final and non-null; the same player for every listener on one post.
     */
    private final ServerPlayer player;
    /**
     * The cancelled quest's definition, stored as passed in.
     */
    private final RpgQuestDefinition definition;

    public RpgQuestCanceledEvent(ServerPlayer player, RpgQuestDefinition definition) {
        // Every field is required, so listeners never need null checks.
        this.player = Objects.requireNonNull(player, "player");
        this.definition = Objects.requireNonNull(definition, "definition");
    }

    /** Returns the player whose quest was canceled. */
    public ServerPlayer player() {
        return player;
    }

    /** Returns the authored quest definition that was canceled. */
    public RpgQuestDefinition definition() {
        return definition;
    }
}
