/*
 * Holds the two capability handles used to look up a player's persistent RPG data and volatile
 * combat state, and registers both types when given the RegisterCapabilitiesEvent.
 */
package com.alrinia.marshalscharge.rpg.capability;

import com.alrinia.marshalscharge.rpg.PlayerCombatState;
import com.alrinia.marshalscharge.rpg.PlayerRpgData;

import net.minecraftforge.common.capabilities.Capability;
import net.minecraftforge.common.capabilities.CapabilityManager;
import net.minecraftforge.common.capabilities.CapabilityToken;
import net.minecraftforge.common.capabilities.RegisterCapabilitiesEvent;

public final class ModCapabilities {
    /**
     * The provider's getCapability compares against these handles with ==, so each lookup must
     * pass these same instances.
     */
    public static final Capability<PlayerRpgData> PLAYER_RPG_DATA = CapabilityManager.get(new CapabilityToken<PlayerRpgData>() {});
    public static final Capability<PlayerCombatState> PLAYER_COMBAT_STATE = CapabilityManager.get(new CapabilityToken<PlayerCombatState>() {});

    private ModCapabilities() {}

    public static void register(RegisterCapabilitiesEvent event) {
        event.register(PlayerRpgData.class);
        event.register(PlayerCombatState.class);
    }
}
