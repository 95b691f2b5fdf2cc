// Stand-in for Forge's InputEvent: InteractionKeyMappingTriggered is posted when the attack or use key starts an interaction.
package net.minecraftforge.client.event;

import java.util.Objects;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraftforge.eventbus.api.Event;

public class InputEvent extends Event {
    protected InputEvent() {
    }

    /** Cancelling it stops the interaction. */
    public static class InteractionKeyMappingTriggered extends InputEvent {
        private final KeyMapping keyMapping;

        public InteractionKeyMappingTriggered(KeyMapping keyMapping) {
            this.keyMapping = Objects.requireNonNull(keyMapping, "keyMapping");
        }

        public boolean isAttack() {
            return keyMapping == Minecraft.m_91087_().f_91066_.keyAttack;
        }
    }
}
