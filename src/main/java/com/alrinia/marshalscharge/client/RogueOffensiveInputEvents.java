/*
 * Tells the server when the local player attacks while VANISH is active. On each interaction key
 * trigger it checks that a local player exists, that the input is an attack and that the client
 * status record shows VANISH for that player, and then sends an empty
 * ServerboundRogueOffensiveIntent.
 */
package com.alrinia.marshalscharge.client;

import com.alrinia.marshalscharge.MarshalsCharge;
import com.alrinia.marshalscharge.client.status.ClientPlayerStatusState;
import com.alrinia.marshalscharge.network.ModNetwork;
import com.alrinia.marshalscharge.network.packet.ServerboundRogueOffensiveIntent;
import com.alrinia.marshalscharge.rpg.ability.RpgAbilityBuiltins;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.InputEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = MarshalsCharge.MOD_ID, bus = Mod.EventBusSubscriber.Bus.FORGE, value = Dist.CLIENT)
public final class RogueOffensiveInputEvents {
    private RogueOffensiveInputEvents() {
    }

    @SubscribeEvent
    public static void onInteraction(InputEvent.InteractionKeyMappingTriggered event) {
        LocalPlayer player = Minecraft.m_91087_().f_91074_;
        // The VANISH check reads client-side status, so it can only be as current as
        // ClientPlayerStatusState. This handler never cancels the event.
        if (player != null
                && event.isAttack()
                && ClientPlayerStatusState.isActive(player.m_19879_(), RpgAbilityBuiltins.VANISH)) {
            ModNetwork.sendToServer(new ServerboundRogueOffensiveIntent());
        }
    }
}
