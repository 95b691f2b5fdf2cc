/*
 * Keeps the Aura of Order visual state for each entity, fed by ClientboundAbilityVisualState
 * messages and a local tick counter. accept records when the aura switches on or off, tick
 * advances the clock and drops switched-off entries after DEACTIVATION_TICKS, and frame hands
 * renderers an immutable snapshot. All four entry points synchronize on the class, so every
 * snapshot matches a single state of the map.
 */
package com.alrinia.marshalscharge.client.vfx;

import com.alrinia.marshalscharge.network.packet.ClientboundAbilityVisualState;
import com.alrinia.marshalscharge.rpg.ability.RpgAbilityBuiltins;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class ClientAbilityVisualState {
    static final int DEACTIVATION_TICKS = 12;

    /**
     * Insertion-ordered, and re-putting an existing key keeps its place, so frame lists auras in
     * first-seen order.
     */
    private static final Map<Integer, AuraVisual> ORDER_BY_ENTITY = new LinkedHashMap<>();
    private static long clientTicks;

    private ClientAbilityVisualState() {}

    public static synchronized void accept(ClientboundAbilityVisualState message) {
        boolean orderActive = message.abilityIds().contains(RpgAbilityBuiltins.AURA_OF_ORDER);
        AuraVisual current = ORDER_BY_ENTITY.get(message.entityId());
        // Repeated active messages leave an active entry unchanged, so its transition tick is not
        // reset.
        if (orderActive) {
            if (current == null || !current.active()) {
                ORDER_BY_ENTITY.put(
                        message.entityId(),
                        new AuraVisual(message.entityId(), true, message.playActivation(), clientTicks)
                );
            }
            return;
        }
        // Only an active entry turns inactive; it keeps its animateActivation flag and is stamped
        // with the current tick to start the fade.
        if (current != null && current.active()) {
            ORDER_BY_ENTITY.put(
                    message.entityId(),
                    new AuraVisual(message.entityId(), false, current.animateActivation(), clientTicks)
            );
        }
    }

    public static synchronized void tick() {
        clientTicks++;
        // Drops an entry DEACTIVATION_TICKS after it turned off; one deactivated at tick 100 is
        // removed during the tick that reaches 112.
        ORDER_BY_ENTITY.values().removeIf(visual -> !visual.active()
                && clientTicks - visual.transitionTick() >= DEACTIVATION_TICKS);
    }

    public static synchronized void reset() {
        ORDER_BY_ENTITY.clear();
        clientTicks = 0L;
    }

    static synchronized VisualFrame frame(float partialTick) {
        // Time adds the partial tick to the integer counter so animations move smoothly between
        // ticks.
        return new VisualFrame(clientTicks + partialTick, List.copyOf(ORDER_BY_ENTITY.values()));
    }

    record VisualFrame(double time, List<AuraVisual> auras) {}

    record AuraVisual(
            int entityId,
            boolean active,
            boolean animateActivation,
            long transitionTick
    ) {}
}
