/*
 * Clears client-side RPG state when the local player logs out. On the Forge bus, the LoggingOut
 * event triggers a reset on each client holder of synced RPG data, HUD state, mob levels, ability
 * and status visuals, class selection and stat information. A client state class added later is
 * cleared at logout only if its reset is added to this handler.
 */
package com.alrinia.marshalscharge.client;

import com.alrinia.marshalscharge.MarshalsCharge;
import com.alrinia.marshalscharge.client.classselection.ClientClassSelectionHandler;
import com.alrinia.marshalscharge.client.hud.AbilityHudOverlay;
import com.alrinia.marshalscharge.client.hud.ClientActiveRpgAbilityState;
import com.alrinia.marshalscharge.client.hud.ClientPartyHudState;
import com.alrinia.marshalscharge.client.hud.ClientQuestTrackerState;
import com.alrinia.marshalscharge.client.hud.ClientRogueEvasionRatingState;
import com.alrinia.marshalscharge.client.mob.ClientMobLevelState;
import com.alrinia.marshalscharge.client.stat.ClientStatAllocationFeedback;
import com.alrinia.marshalscharge.client.stat.ClientStatCatalogState;
import com.alrinia.marshalscharge.client.status.ClientPlayerStatusState;
import com.alrinia.marshalscharge.client.vfx.ClientAbilityVisualState;
import com.alrinia.marshalscharge.client.vfx.ClientChallengeVisualState;
import com.alrinia.marshalscharge.client.vfx.ClientDesperateFuryVisualState;
import com.alrinia.marshalscharge.client.vfx.ClientPurifyingBloomVisualState;
import com.alrinia.marshalscharge.client.vfx.ClientRogueEvasionState;
import com.alrinia.marshalscharge.client.vfx.ClientTripVisualState;
import com.alrinia.marshalscharge.client.vfx.ClientVerdantPulseVisualState;
import com.alrinia.marshalscharge.client.vfx.ClientWellspringVisualState;
import com.alrinia.marshalscharge.network.sync.ClientRpgSyncManager;

import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = MarshalsCharge.MOD_ID, bus = Mod.EventBusSubscriber.Bus.FORGE, value = Dist.CLIENT)
public final class ClientRpgNetworkEvents {
    private ClientRpgNetworkEvents() {
    }

    /**
     * Client only, through Dist.CLIENT on the subscriber; the handler reads nothing from the event
     * and only clears static state.
     */
    @SubscribeEvent
    public static void onClientLogout(ClientPlayerNetworkEvent.LoggingOut event) {
        // The sync manager is reset first, and each following call clears one independent holder.
        ClientRpgSyncManager.reset();
        ClientQuestTrackerState.reset();
        ClientPartyHudState.reset();
        // The ability HUD uses resetClientState rather than reset, but is cleared along with the
        // rest.
        AbilityHudOverlay.resetClientState();
        ClientActiveRpgAbilityState.reset();
        ClientMobLevelState.reset();
        ClientAbilityVisualState.reset();
        ClientTripVisualState.reset();
        ClientChallengeVisualState.reset();
        ClientDesperateFuryVisualState.reset();
        ClientVerdantPulseVisualState.reset();
        ClientPurifyingBloomVisualState.reset();
        ClientWellspringVisualState.reset();
        // Rogue evasion has two separate holders, a visual one and a HUD rating one, and each must
        // be reset on its own.
        ClientRogueEvasionState.reset();
        ClientRogueEvasionRatingState.reset();
        ClientPlayerStatusState.reset();
        ClientClassSelectionHandler.reset();
        ClientStatCatalogState.reset();
        ClientStatAllocationFeedback.reset();
    }
}
