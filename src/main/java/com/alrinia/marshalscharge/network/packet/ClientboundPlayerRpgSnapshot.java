/*
 * Carries a full set of a player's RPG data with a non-negative revision; encode writes the
 * revision and then the tag, and decode reads both back and passes them through the same
 * constructor checks.
 */
package com.alrinia.marshalscharge.network.packet;

import java.util.Objects;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.FriendlyByteBuf;

public record ClientboundPlayerRpgSnapshot(int revision, CompoundTag data) {
	public ClientboundPlayerRpgSnapshot {
		if (revision < 0) throw new IllegalArgumentException("Snapshot revision cannot be negative");
		data = Objects.requireNonNull(data, "data").m_6426_();
	}

	@Override
	public CompoundTag data() {
		return data.m_6426_();
	}

	public static void encode(ClientboundPlayerRpgSnapshot message, FriendlyByteBuf buffer) {
		buffer.m_130130_(message.revision);
		buffer.m_130079_(message.data);
	}

	public static ClientboundPlayerRpgSnapshot decode(FriendlyByteBuf buffer) {
		int revision = buffer.m_130242_();
		// A missing tag is rejected here with a NullPointerException instead of building a
		// snapshot without data.
		CompoundTag data = Objects.requireNonNull(buffer.m_130260_(), "snapshot data");
		return new ClientboundPlayerRpgSnapshot(revision, data);
	}
}
