/*
 * Derives rogue concealment from the cached statuses: an entity is concealed when STEALTH or
 * VANISH is active, and uses ordinary stealth movement only when STEALTH is active without VANISH.
 */
package com.alrinia.marshalscharge.client.status;

import com.alrinia.marshalscharge.rpg.ability.RpgAbilityBuiltins;

public final class ClientRogueConcealmentState {
    private ClientRogueConcealmentState() {
    }

    public static boolean isConcealed(int entityId) {
        return ClientPlayerStatusState.isActive(entityId, RpgAbilityBuiltins.STEALTH)
                || ClientPlayerStatusState.isActive(entityId, RpgAbilityBuiltins.VANISH);
    }

    public static boolean usesOrdinaryStealthMovement(int entityId) {
        return ClientPlayerStatusState.isActive(entityId, RpgAbilityBuiltins.STEALTH)
                && !ClientPlayerStatusState.isActive(entityId, RpgAbilityBuiltins.VANISH);
    }
}
