/*
 * Polls the open-book key mapping at the end of each client tick, but only when f_91074_ is set
 * and f_91080_ is null. For each press the mapping reports, it first tries the Field Manual
 * locally through ClientClassBookHandler. If that fails, it sends a ServerboundOpenClassBook
 * packet instead.
 */
package com.alrinia.marshalscharge.client.classbook;

import com.alrinia.marshalscharge.network.ModNetwork;
import com.alrinia.marshalscharge.network.packet.ServerboundOpenClassBook;

import net.minecraft.client.Minecraft;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "marshals_charge", bus = Mod.EventBusSubscriber.Bus.FORGE,
        value = Dist.CLIENT)
public final class ClientClassBookInputEvents {
    private ClientClassBookInputEvents() {
    }

    @SubscribeEvent
    public static void onClientTick(TickEvent.ClientTickEvent event) {
        Minecraft minecraft = Minecraft.m_91087_();
        if (event.phase != TickEvent.Phase.END || minecraft.f_91074_ == null
                || minecraft.f_91080_ != null) {
            return;
        }
        // The loop runs once for each press m_90859_ reports, so several presses within one tick
        // each trigger an attempt.
        while (ClientClassBookKeyMapping.open().m_90859_()) {
            if (!ClientClassBookHandler.openFieldManual()) {
                ModNetwork.sendToServer(new ServerboundOpenClassBook());
            }
        }
    }
}
