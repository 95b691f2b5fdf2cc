/*
 * Carries a party HUD snapshot from server to client. Encode writes the member count, then for
 * each member the player id, a name bounded by MAX_NAME_LENGTH, the status enum and two health
 * floats. Decode reads the same fields in the same order and rebuilds the snapshot.
 */
package com.alrinia.marshalscharge.network.packet;

import com.alrinia.marshalscharge.rpg.party.PartyHudSnapshot;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.FriendlyByteBuf;

/** Party roster with each member's status and health. */
public record ClientboundPartyHud(PartyHudSnapshot snapshot) {
	public ClientboundPartyHud {
		if (snapshot == null) throw new NullPointerException("snapshot");
	}

	public static void encode(ClientboundPartyHud message, FriendlyByteBuf buffer) {
		buffer.m_130130_(message.snapshot.members().size());
		for (PartyHudSnapshot.Member member : message.snapshot.members()) {
			buffer.m_130077_(member.playerId());
			buffer.m_130072_(member.displayName(), PartyHudSnapshot.MAX_NAME_LENGTH);
			buffer.m_130068_(member.status());
			buffer.writeFloat(member.currentHealth());
			buffer.writeFloat(member.maximumHealth());
		}
	}

	public static ClientboundPartyHud decode(FriendlyByteBuf buffer) {
		int count = buffer.m_130242_();
		// The count is checked against MAX_MEMBERS before the list is sized, so a bad count fails
		// with an exception before any list capacity is reserved.
		if (count < 0 || count > PartyHudSnapshot.MAX_MEMBERS) {
			throw new IllegalArgumentException("Invalid party HUD member count " + count);
		}
		List<PartyHudSnapshot.Member> members = new ArrayList<>(count);
		for (int index = 0; index < count; index++) {
			// Java evaluates arguments left to right, which is what makes these reads match the
			// encode order.
			members.add(new PartyHudSnapshot.Member(
				buffer.m_130259_(),
				buffer.m_130136_(PartyHudSnapshot.MAX_NAME_LENGTH),
				buffer.m_130066_(PartyHudSnapshot.Status.class),
				buffer.readFloat(),
				buffer.readFloat()
			));
		}
		return new ClientboundPartyHud(new PartyHudSnapshot(members));
	}
}
