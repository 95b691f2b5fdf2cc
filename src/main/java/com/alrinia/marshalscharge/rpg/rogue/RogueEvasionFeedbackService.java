package com.alrinia.marshalscharge.rpg.rogue;

import com.alrinia.marshalscharge.network.ModNetwork;
import com.alrinia.marshalscharge.network.packet.ClientboundRogueEvasionCue;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;

/**
 * Publishes the server-side evasion cue and sound.
 */
final class RogueEvasionFeedbackService {
    /** Cue display time in ticks. */
    static final int DISPLAY_TICKS = 20;

    private RogueEvasionFeedbackService() {
    }

    /**
     * Sends matching UI and world-sound cues once an attack has definitively evaded.
     */
    static void publish(ServerPlayer player) {
        // The cue carries this player's entity id so receiving clients can attach it to the right
        // player.
        ClientboundRogueEvasionCue cue = new ClientboundRogueEvasionCue(player.m_19879_(), DISPLAY_TICKS);
        ModNetwork.sendToPlayer(player, cue);
        // The owner and tracking players are reached through two separate sends.
        ModNetwork.sendToTracking(player, cue);
        // Volume 0.35 and pitch 1.45 at the player's position.
        player.m_284548_().m_6263_(
                null,
                player.m_20185_(),
                player.m_20186_(),
                player.m_20189_(),
                SoundEvents.f_144245_,
                SoundSource.PLAYERS,
                0.35f,
                1.45f);
    }
}
