/*
 * On the client, plays the sound event named in a ClientboundPlayVoice message as a simple sound
 * instance built with fixed 1.0F and 1.25F arguments.
 */
package com.alrinia.marshalscharge.client.sound;

import com.alrinia.marshalscharge.network.packet.ClientboundPlayVoice;

import net.minecraft.client.Minecraft;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.sounds.SoundEvent;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

@OnlyIn(Dist.CLIENT)
public final class ClientVoiceHandler {

    private ClientVoiceHandler() {
    }

    public static void play(ClientboundPlayVoice message) {
        // The id from the message becomes a sound event, and the resulting instance is handed
        // straight to the client to play.
        Minecraft.m_91087_().m_91106_().m_120367_(SimpleSoundInstance
                .m_119755_(SoundEvent.m_262824_(message.soundEvent()), 1.0F, 1.25F));
    }
}
