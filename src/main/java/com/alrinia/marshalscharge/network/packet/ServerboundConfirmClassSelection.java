/*
 * Carries a client's confirmed class choice as a positive token and a class ID. decode reads both
 * back in the order encode writes them and passes them through the checking constructor.
 */
package com.alrinia.marshalscharge.network.packet;

import java.util.Objects;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;

public record ServerboundConfirmClassSelection(int token, ResourceLocation classId) {
    public ServerboundConfirmClassSelection {
        // The token is checked before classId's null check, so token 0 with a null classId throws
        // IllegalArgumentException rather than NullPointerException.
        if (token < 1) {
            throw new IllegalArgumentException("Class-selection token must be positive");
        }
        classId = Objects.requireNonNull(classId, "classId");
    }

    public static void encode(
            final ServerboundConfirmClassSelection message,
            final FriendlyByteBuf buffer) {
        buffer.m_130130_(message.token());
        buffer.m_130085_(message.classId());
    }

    public static ServerboundConfirmClassSelection decode(final FriendlyByteBuf buffer) {
        return new ServerboundConfirmClassSelection(buffer.m_130242_(), buffer.m_130281_());
    }
}
