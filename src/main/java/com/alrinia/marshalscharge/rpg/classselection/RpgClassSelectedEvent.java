/*
 * A Forge event that carries a player and the class definition they chose. Both are required and
 * never change after construction. It is not marked cancelable, so listeners can only react to a
 * selection that has already been applied.
 */
package com.alrinia.marshalscharge.rpg.classselection;

import com.alrinia.marshalscharge.rpg.definition.RpgClassDefinition;

import java.util.Objects;

import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.eventbus.api.Event;

/** Posted once a player's class selection has been applied and their starting gear granted. */
public final class RpgClassSelectedEvent extends Event {
    /**
     * Final and non-null, so every listener on one post sees the same player.
     */
    private final ServerPlayer player;
    /**
     * The definition as selected, passed through without copying.
     */
    private final RpgClassDefinition definition;

    public RpgClassSelectedEvent(ServerPlayer player, RpgClassDefinition definition) {
        // Every field is required, so listeners never need null checks.
        this.player = Objects.requireNonNull(player, "player");
        this.definition = Objects.requireNonNull(definition, "definition");
    }

    /** Returns the player who selected the class. */
    public ServerPlayer player() {
        return player;
    }

    /** Returns the authored class definition that was selected. */
    public RpgClassDefinition definition() {
        return definition;
    }
}
