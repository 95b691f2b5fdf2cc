/*
 * Carries the index of a keybound ability slot from client to server as one byte. The constructor
 * also runs inside decode and accepts only 0 up to RpgAbilityLoadoutService.ACTIVATION_SLOT_COUNT
 * minus one.
 */
package com.alrinia.marshalscharge.network.packet;

import com.alrinia.marshalscharge.rpg.ability.RpgAbilityLoadoutService;

import net.minecraft.network.FriendlyByteBuf;

public record ServerboundActivateAbilitySlot(int slot) {
    public ServerboundActivateAbilitySlot {
        if (slot < 0 || slot >= RpgAbilityLoadoutService.ACTIVATION_SLOT_COUNT) {
            throw new IllegalArgumentException("Ability slot is outside the keybound range: " + slot);
        }
    }

    public static void encode(
            final ServerboundActivateAbilitySlot message,
            final FriendlyByteBuf buffer) {
        // writeByte keeps only the low eight bits, and decode reads them back unsigned as 0 to
        // 255, so slot 3 goes out as one byte and comes back as 3.
        buffer.writeByte(message.slot);
    }

    public static ServerboundActivateAbilitySlot decode(final FriendlyByteBuf buffer) {
        return new ServerboundActivateAbilitySlot(buffer.readUnsignedByte());
    }
}
