/*
 * Reports the server's outcome for a class-selection submission identified by a token: a status,
 * the class ID and an optional problem ID. The constructor requires a token of at least 1 and a
 * non-null status and class, while problemId may be null. encode writes a presence flag before the
 * problem ID, and decode reads that flag to choose between reading an ID and returning null.
 */
package com.alrinia.marshalscharge.network.packet;

import com.alrinia.marshalscharge.rpg.classselection.RpgClassSelectionUiService;

import java.util.Objects;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;

/**
 * Authoritative result for one submitted Class Selection intent.
 *
 * <p>A missing problem ID identifies a result without a reported problem.
 */
public record ClientboundClassSelectionResult(
        int token,
        RpgClassSelectionUiService.SubmissionStatus status,
        ResourceLocation classId,
        ResourceLocation problemId
) {
    public ClientboundClassSelectionResult {
        if (token < 1) throw new IllegalArgumentException("Class-selection token must be positive");
        status = Objects.requireNonNull(status, "status");
        classId = Objects.requireNonNull(classId, "classId");
    }

    public static void encode(ClientboundClassSelectionResult message, FriendlyByteBuf buffer) {
        buffer.m_130130_(message.token());
        buffer.m_130068_(message.status());
        buffer.m_130085_(message.classId());
        // The boolean tells the reader whether a problem ID follows; without it, decode could not
        // tell whether more data belongs to this message.
        buffer.writeBoolean(message.problemId() != null);
        if (message.problemId() != null) buffer.m_130085_(message.problemId());
    }

    public static ClientboundClassSelectionResult decode(FriendlyByteBuf buffer) {
        return new ClientboundClassSelectionResult(
                buffer.m_130242_(),
                buffer.m_130066_(RpgClassSelectionUiService.SubmissionStatus.class),
                buffer.m_130281_(),
                buffer.readBoolean() ? buffer.m_130281_() : null
        );
    }
}
