/*
 * Tells the client to play a Voice sound: the message holds only a non-null sound event location,
 * which encode writes and decode reads back with the matching buffer call.
 */
package com.alrinia.marshalscharge.network.packet;

import java.util.Objects;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;

/** Play a Voice sound on the local client. */
public record ClientboundPlayVoice(ResourceLocation soundEvent) {
	public ClientboundPlayVoice {
		soundEvent = Objects.requireNonNull(soundEvent, "soundEvent");
	}

	public static void encode(ClientboundPlayVoice message, FriendlyByteBuf buffer) {
		buffer.m_130085_(message.soundEvent);
	}

	public static ClientboundPlayVoice decode(FriendlyByteBuf buffer) {
		return new ClientboundPlayVoice(buffer.m_130281_());
	}
}
