/*
 * Creates one key mapping per ability activation slot and registers them on the client mod bus.
 * ClientAbilityInputEvents then reads the same instances by index through abilitySlot.
 */
package com.alrinia.marshalscharge.client;

import com.alrinia.marshalscharge.MarshalsCharge;
import com.alrinia.marshalscharge.rpg.ability.RpgAbilityLoadoutService;
import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.client.KeyMapping;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RegisterKeyMappingsEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = MarshalsCharge.MOD_ID, bus = Mod.EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public final class ClientAbilityKeyMappings {
    /**
     * Default keys indexed by slot. createMappings reads DEFAULT_KEYS[slot] for every slot, so
     * with four keys an ACTIVATION_SLOT_COUNT above four throws during class initialization.
     */
    private static final int[] DEFAULT_KEYS = {
            InputConstants.KEY_G,
            InputConstants.KEY_H,
            InputConstants.KEY_J,
            InputConstants.KEY_K
    };

    /**
     * Built once when the class initializes, so registration and lookup share the same KeyMapping
     * instances.
     */
    private static final KeyMapping[] ABILITY_SLOTS = createMappings();

    private ClientAbilityKeyMappings() {
    }

    @SubscribeEvent
    public static void registerKeyMappings(RegisterKeyMappingsEvent event) {
        for (KeyMapping keyMapping : ABILITY_SLOTS) {
            event.register(keyMapping);
        }
    }

    public static KeyMapping abilitySlot(int slotIndex) {
        // Rejects any index outside the array, such as -1 or ACTIVATION_SLOT_COUNT, with an
        // IllegalArgumentException.
        if (slotIndex < 0 || slotIndex >= ABILITY_SLOTS.length) {
            throw new IllegalArgumentException("Unknown ability key slot " + slotIndex);
        }
        return ABILITY_SLOTS[slotIndex];
    }

    private static KeyMapping[] createMappings() {
        KeyMapping[] mappings = new KeyMapping[RpgAbilityLoadoutService.ACTIVATION_SLOT_COUNT];
        for (int slot = 0; slot < mappings.length; slot++) {
            // Translation keys are numbered from 1, so slot 0 gets
            // key.marshals_charge.ability_slot_1. All slots share one key category.
            mappings[slot] = new KeyMapping(
                    "key.marshals_charge.ability_slot_" + (slot + 1),
                    InputConstants.Type.KEYSYM,
                    DEFAULT_KEYS[slot],
                    "key.categories.marshals_charge"
            );
        }
        return mappings;
    }
}
