package com.alrinia.marshalscharge.content.entity.chandra;

import com.alrinia.marshalscharge.network.ModNetwork;
import com.alrinia.marshalscharge.network.packet.ClientboundPlayVoice;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.RandomSource;

/** Server-side façade for sending a selected Chandra sound to the interacting client. */
public final class ChandraVoiceService {
  private ChandraVoiceService() {}

  /**
   * Selects one sound and sends it to {@code player}.
   *
   * @return whether the packet was sent
   */
  public static boolean play(
      final ServerPlayer player,
      final ChandraVoiceCue cue,
      final RandomSource random) {
    // The sound is chosen on the server and only its location is sent. A null cue fails before any
    // packet is built. The return value is whatever sendToPlayer reports.
    return ModNetwork.sendToPlayer(player, new ClientboundPlayVoice(cue.select(random)));
  }
}
