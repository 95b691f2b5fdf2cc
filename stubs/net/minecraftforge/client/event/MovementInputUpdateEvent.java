// Stand-in for Forge's MovementInputUpdateEvent: posted each tick after the local player's movement keys are read, so listeners can change them.
package net.minecraftforge.client.event;

import java.util.Objects;

import net.minecraft.client.player.Input;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.event.entity.player.PlayerEvent;

public class MovementInputUpdateEvent extends PlayerEvent {
    private final Input input;

    public MovementInputUpdateEvent(Player player, Input input) {
        super(player);
        this.input = Objects.requireNonNull(input, "input");
    }

    public Input getInput() {
        return input;
    }
}
