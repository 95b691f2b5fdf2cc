/*
 * Finds a player's aura range by narrowing step by step. The range can rise only for an automatic
 * SELF_AURA ability that belongs to the marshal class definition, used by a player whose class is
 * marshal. All four armor slots must also hold a MarshalCommissionArmorItem of the matching type.
 * Passing every check sends the four pieces' tiers to MarshalAuraRangePolicy; any failed check
 * returns the configured range unchanged.
 */
package com.alrinia.marshalscharge.rpg.ability;

import com.alrinia.marshalscharge.content.item.CommissionArmorMaterial;
import com.alrinia.marshalscharge.content.item.MarshalCommissionArmorItem;
import com.alrinia.marshalscharge.rpg.PlayerRpgData;
import com.alrinia.marshalscharge.rpg.capability.ModCapabilities;
import com.alrinia.marshalscharge.rpg.definition.RpgAbilityDefinition;
import com.alrinia.marshalscharge.rpg.definition.RpgClassDefinition;
import com.alrinia.marshalscharge.rpg.definition.RpgDefinitionRegistry;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.ItemStack;

public final class MarshalAuraRangeService {
    private static final ResourceLocation MARSHAL_ID = Objects.requireNonNull(
            ResourceLocation.m_214293_("marshals_charge", "marshal")
    );
    /**
     * ARMOR_SLOTS and ARMOR_TYPES are parallel lists: the slot at index i must hold a piece of the
     * type at index i, so their order must match.
     */
    private static final List<EquipmentSlot> ARMOR_SLOTS = List.of(
            EquipmentSlot.HEAD,
            EquipmentSlot.CHEST,
            EquipmentSlot.LEGS,
            EquipmentSlot.FEET
    );
    private static final List<ArmorItem.Type> ARMOR_TYPES = List.of(
            ArmorItem.Type.HELMET,
            ArmorItem.Type.CHESTPLATE,
            ArmorItem.Type.LEGGINGS,
            ArmorItem.Type.BOOTS
    );

    private MarshalAuraRangeService() {
    }

    public static double effectiveRange(ServerPlayer player, RpgAbilityDefinition definition) {
        Objects.requireNonNull(player, "player");
        Objects.requireNonNull(definition, "definition");
        double configuredRange = definition.targeting().range();
        if (definition.activation().mode() != RpgAbilityDefinition.ActivationMode.AUTOMATIC
                || definition.targeting().shape() != RpgAbilityDefinition.TargetShape.SELF_AURA) {
            return configuredRange;
        }

        // A missing capability resolves to null and leaves the configured range.
        PlayerRpgData data = player.getCapability(ModCapabilities.PLAYER_RPG_DATA).resolve().orElse(null);
        if (data == null || !MARSHAL_ID.equals(data.classId())) {
            return configuredRange;
        }
        RpgClassDefinition marshal = RpgDefinitionRegistry.instance().findClass(MARSHAL_ID).orElse(null);
        // A marshal class absent from the registry, or one that does not list this ability, leaves
        // the configured range.
        if (marshal == null || !marshal.abilityIds().contains(definition.id())) {
            return configuredRange;
        }

        List<CommissionArmorMaterial> equippedPieces = new ArrayList<>(ARMOR_SLOTS.size());
        for (int index = 0; index < ARMOR_SLOTS.size(); index++) {
            ItemStack stack = player.m_6844_(ARMOR_SLOTS.get(index));
            // A wrong item, or a piece whose m_266204_ type does not fit its slot, ends the check
            // early.
            if (!(stack.m_41720_() instanceof MarshalCommissionArmorItem armor)
                    || armor.m_266204_() != ARMOR_TYPES.get(index)) {
                return configuredRange;
            }
            // The policy then requires all four tiers to be equal, so mixed tiers keep the
            // configured range.
            equippedPieces.add(armor.tier());
        }
        return MarshalAuraRangePolicy.apply(configuredRange, equippedPieces);
    }
}
