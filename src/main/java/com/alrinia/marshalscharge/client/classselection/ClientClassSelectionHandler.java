package com.alrinia.marshalscharge.client.classselection;

import com.alrinia.marshalscharge.network.packet.ClientboundClassSelectionResult;
import com.alrinia.marshalscharge.network.packet.ClientboundOpenClassSelection;
import com.alrinia.marshalscharge.network.sync.ClientRpgSyncManager;
import com.alrinia.marshalscharge.rpg.classselection.ClassSelectionSnapshot;
import com.alrinia.marshalscharge.rpg.classselection.RpgClassSelectionUiService;

import net.minecraft.client.Minecraft;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Client event coordinator for the class-selection flow.
 * The screen is shown only while the player has not yet selected a class
 * or claimed the starting kit.
 */
@OnlyIn(Dist.CLIENT)
@Mod.EventBusSubscriber(
    modid = "marshals_charge",
    bus = Mod.EventBusSubscriber.Bus.FORGE,
    value = Dist.CLIENT
)
public final class ClientClassSelectionHandler {
    /**
     * Newest offer from the server. Null means nothing to show. Cleared on selection, reset, or
     * when sync data reports a class or claimed kit.
     */
    private static ClassSelectionSnapshot pendingSnapshot;

    private ClientClassSelectionHandler() {
    }

    public static void open(ClientboundOpenClassSelection message) {
        // Without sync data yet, the player counts as not selected, so the offer is kept.
        boolean alreadySelected = ClientRpgSyncManager.dataCopy()
            .map(data -> data.hasSelectedClass() || data.startingKitClaimed())
            .orElse(false);
        if (alreadySelected) {
            reset();
            return;
        }

        // Keep only the newest offer from the server.
        pendingSnapshot = message.snapshot();
        Minecraft minecraft = Minecraft.m_91087_();

        // A screen showing a failed result is told a refresh is available
        // instead of being replaced, so its current state is kept.
        if (minecraft.f_91080_ instanceof ClassSelectionScreen screen && screen.hasFailedResult()) {
            screen.offerRefreshAvailable();
        } else {
            minecraft.m_91152_(new ClassSelectionScreen(pendingSnapshot));
        }
    }

    public static void acceptResult(ClientboundClassSelectionResult message) {
        // Other statuses keep the offer so the player can retry with it.
        if (message.status() == RpgClassSelectionUiService.SubmissionStatus.SELECTED) {
            pendingSnapshot = null;
        }
        if (Minecraft.m_91087_().f_91080_ instanceof ClassSelectionScreen screen) {
            screen.acceptResult(message);
        }
    }

    static boolean hasFreshOffer(int currentToken) {
        // A pending offer is fresh only if its token differs from the one the open screen was
        // built with.
        return pendingSnapshot != null && pendingSnapshot.token() != currentToken;
    }

    static void reopenFreshOffer(int currentToken) {
        if (hasFreshOffer(currentToken)) {
            Minecraft.m_91087_().m_91152_(new ClassSelectionScreen(pendingSnapshot));
        }
    }

    /**
     * The offer is cleared before the screen change so the tick handler does not bring the screen
     * back.
     */
    static void completeSelection() {
        pendingSnapshot = null;
        Minecraft.m_91087_().m_91152_(null);
    }

    public static void reset() {
        pendingSnapshot = null;
    }

    /**
     * Closes the class-selection screen once a class has been selected;
     * otherwise reopens the pending offer whenever no screen is shown.
     */
    @SubscribeEvent
    public static void onClientTick(TickEvent.ClientTickEvent event) {
        // Runs once per tick, in the END phase, and only while an offer is pending.
        if (event.phase != TickEvent.Phase.END || pendingSnapshot == null) {
            return;
        }
        boolean selected = ClientRpgSyncManager.dataCopy()
            .map(data -> data.hasSelectedClass() || data.startingKitClaimed())
            .orElse(false);
        Minecraft minecraft = Minecraft.m_91087_();
        if (selected) {
            pendingSnapshot = null;
            if (minecraft.f_91080_ instanceof ClassSelectionScreen) {
                minecraft.m_91152_(null);
            }
        } else if (minecraft.f_91074_ != null && minecraft.f_91080_ == null) {
            minecraft.m_91152_(new ClassSelectionScreen(pendingSnapshot));
        }
    }
}
