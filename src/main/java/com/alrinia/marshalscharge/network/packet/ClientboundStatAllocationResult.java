/*
 * Reports the result of a batch stat allocation as a status plus an optional id for the stat that
 * caused a problem. An APPLIED status may not carry a stat id, while other statuses may carry one
 * or none.
 */
package com.alrinia.marshalscharge.network.packet;

import com.alrinia.marshalscharge.rpg.stat.PlayerRpgStatAllocationService;

import java.util.Objects;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;

public record ClientboundStatAllocationResult(
	PlayerRpgStatAllocationService.BatchAllocationStatus status,
	ResourceLocation problemStatId
) {
	public ClientboundStatAllocationResult {
		Objects.requireNonNull(status, "status");
		if (status == PlayerRpgStatAllocationService.BatchAllocationStatus.APPLIED && problemStatId != null) {
			throw new IllegalArgumentException("A successful stat allocation cannot name a problem stat");
		}
	}

	public static void encode(ClientboundStatAllocationResult message, FriendlyByteBuf buffer) {
		buffer.m_130068_(message.status);
		// A presence flag comes before the optional id so that decode knows whether to read one; a
		// null id is written as false with nothing after it.
		buffer.writeBoolean(message.problemStatId != null);
		if (message.problemStatId != null) buffer.m_130085_(message.problemStatId);
	}

	public static ClientboundStatAllocationResult decode(FriendlyByteBuf buffer) {
		PlayerRpgStatAllocationService.BatchAllocationStatus status = buffer.m_130066_(
			PlayerRpgStatAllocationService.BatchAllocationStatus.class
		);
		ResourceLocation problemStatId = buffer.readBoolean() ? buffer.m_130281_() : null;
		return new ClientboundStatAllocationResult(status, problemStatId);
	}
}
