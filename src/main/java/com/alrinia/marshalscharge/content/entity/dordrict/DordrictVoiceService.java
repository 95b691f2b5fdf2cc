/*
 * Wraps ModNetwork.sendToPlayer to send one ClientboundPlayVoice packet carrying the cue's sound
 * event id to a single player, and returns whatever the send reports.
 */
package com.alrinia.marshalscharge.content.entity.dordrict;

import com.alrinia.marshalscharge.network.ModNetwork;
import com.alrinia.marshalscharge.network.packet.ClientboundPlayVoice;

import net.minecraft.server.level.ServerPlayer;

/**
 * Sends a Dordrict voice cue to one player's client.
 */
public final class DordrictVoiceService {

    private DordrictVoiceService() {
    }

    public static boolean play(ServerPlayer player, DordrictVoiceCue cue) {
        return ModNetwork.sendToPlayer(player, new ClientboundPlayVoice(cue.soundEvent()));
    }
}
