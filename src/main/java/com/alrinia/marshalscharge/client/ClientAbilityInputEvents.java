/*
 * Turns ability key presses into server requests. At the end of each client tick it polls the key
 * mapping of every activation slot and sends one ServerboundActivateAbilitySlot packet, carrying
 * the slot index, for each press that is reported.
 */
package com.alrinia.marshalscharge.client;

import com.alrinia.marshalscharge.MarshalsCharge;
import com.alrinia.marshalscharge.network.ModNetwork;
import com.alrinia.marshalscharge.network.packet.ServerboundActivateAbilitySlot;
import com.alrinia.marshalscharge.rpg.ability.RpgAbilityLoadoutService;

import net.minecraft.client.Minecraft;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = MarshalsCharge.MOD_ID, bus = Mod.EventBusSubscriber.Bus.FORGE, value = Dist.CLIENT)
public final class ClientAbilityInputEvents {
    private ClientAbilityInputEvents() {
    }

    @SubscribeEvent
    public static void onClientTick(TickEvent.ClientTickEvent event) {
        Minecraft minecraft = Minecraft.m_91087_();
        // Acts only in the END phase, and skips the tick when the client's player field is null or
        // the other checked client field is non-null.
        if (event.phase != TickEvent.Phase.END || minecraft.f_91074_ == null || minecraft.f_91080_ != null) {
            return;
        }

        for (int slot = 0; slot < RpgAbilityLoadoutService.ACTIVATION_SLOT_COUNT; slot++) {
            // The while loop sends a packet for every true result in this tick, so one slot can
            // send several packets in a single tick.
            while (ClientAbilityKeyMappings.abilitySlot(slot).m_90859_()) {
                ModNetwork.sendToServer(new ServerboundActivateAbilitySlot(slot));
            }
        }
    }
}
