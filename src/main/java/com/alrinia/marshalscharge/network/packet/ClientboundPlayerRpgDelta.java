/*
 * Carries a numbered partial update of a player's RPG data: a non-negative revision, a non-empty
 * set of changed fields sent as a bit mask, and a compound tag with their values. Encode writes
 * revision, mask and tag in that order, decode reads them back the same way, and the constructor
 * then rechecks every rule.
 */
package com.alrinia.marshalscharge.network.packet;

import com.alrinia.marshalscharge.rpg.PlayerRpgField;

import java.util.EnumSet;
import java.util.Objects;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.FriendlyByteBuf;

public record ClientboundPlayerRpgDelta(int revision, EnumSet<PlayerRpgField> fields, CompoundTag data) {
	public ClientboundPlayerRpgDelta {
		if (revision < 0) throw new IllegalArgumentException("Delta revision cannot be negative");
		fields = EnumSet.copyOf(Objects.requireNonNull(fields, "fields"));
		if (fields.isEmpty()) throw new IllegalArgumentException("Delta must contain at least one field");
		data = Objects.requireNonNull(data, "data").m_6426_();
	}

	@Override
	public EnumSet<PlayerRpgField> fields() {
		return EnumSet.copyOf(fields);
	}

	@Override
	public CompoundTag data() {
		return data.m_6426_();
	}

	public static void encode(ClientboundPlayerRpgDelta message, FriendlyByteBuf buffer) {
		buffer.m_130130_(message.revision);
		buffer.m_130130_(PlayerRpgField.toMask(message.fields));
		buffer.m_130079_(message.data);
	}

	public static ClientboundPlayerRpgDelta decode(FriendlyByteBuf buffer) {
		int revision = buffer.m_130242_();
		EnumSet<PlayerRpgField> fields = PlayerRpgField.fromMask(buffer.m_130242_());
		CompoundTag data = Objects.requireNonNull(buffer.m_130260_(), "delta data");
		return new ClientboundPlayerRpgDelta(revision, fields, data);
	}
}
