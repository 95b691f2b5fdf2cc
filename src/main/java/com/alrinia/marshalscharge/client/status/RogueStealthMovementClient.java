/*
 * Client-side Forge hooks for movement while a rogue is concealed. At the end of each client tick,
 * the current and previous crouch key states, the ordinary-stealth flag and whether a screen is
 * open go to RogueStealthCancelPolicy, and a cancel packet goes to the server when it agrees. On
 * each movement input update of a concealed entity, sneaking is cleared, and sprinting too under
 * ordinary stealth. crouchWasDown carries the key state from one tick to the next.
 */
package com.alrinia.marshalscharge.client.status;

import com.alrinia.marshalscharge.network.ModNetwork;
import com.alrinia.marshalscharge.network.packet.ServerboundCancelRogueStealth;
import com.alrinia.marshalscharge.rpg.rogue.RogueStealthCancelPolicy;

import net.minecraft.client.Minecraft;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.MovementInputUpdateEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "marshals_charge", bus = Mod.EventBusSubscriber.Bus.FORGE, value = Dist.CLIENT)
public final class RogueStealthMovementClient {
    /**
     * Crouch key state seen at the end of the previous tick, handed to the policy next to the
     * current state.
     */
    private static boolean crouchWasDown;

    private RogueStealthMovementClient() {
    }

    @SubscribeEvent
    public static void requestManualCancel(TickEvent.ClientTickEvent event) {
        // Only the END phase is handled, so the key state is sampled once per tick.
        if (event.phase != TickEvent.Phase.END) {
            return;
        }

        var minecraft = Minecraft.m_91087_();
        if (minecraft.f_91074_ == null) {
            // Without a local player the stored state is cleared, so the first tick after a player
            // exists starts from "not down".
            crouchWasDown = false;
            return;
        }

        boolean crouchIsDown = minecraft.f_91066_.f_92090_.m_90857_();
        if (RogueStealthCancelPolicy.shouldRequest(
                ClientRogueConcealmentState.usesOrdinaryStealthMovement(minecraft.f_91074_.m_19879_()),
                crouchIsDown,
                crouchWasDown,
                minecraft.f_91080_ != null)) {
            ModNetwork.sendToServer(new ServerboundCancelRogueStealth());
        }
        // Updated after the policy check so that check sees the previous tick's value.
        crouchWasDown = crouchIsDown;
    }

    @SubscribeEvent
    public static void allowLedgeTraversal(MovementInputUpdateEvent event) {
        int entityId = event.getEntity().m_19879_();
        if (!ClientRogueConcealmentState.isConcealed(entityId)) {
            return;
        }

        // Clears the sneak flag on both the input and the entity while concealed; VANISH alone
        // keeps sprinting, since the sprint reset below needs ordinary stealth.
        event.getInput().f_108573_ = false;
        event.getEntity().m_20260_(false);
        if (ClientRogueConcealmentState.usesOrdinaryStealthMovement(entityId)) {
            event.getEntity().m_6858_(false);
        }
    }
}
