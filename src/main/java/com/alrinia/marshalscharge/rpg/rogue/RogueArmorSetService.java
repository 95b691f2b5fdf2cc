/*
 * Works out a player's Rogue evasion percent from what they wear in the four armor slots.
 * authoritativeEvasionPercent first checks the m_6084_ result, the legacy class conflict, whether
 * the registry knows the Rogue class and the player's stored class id, and returns 0 if any of
 * these fail. Otherwise it calls equipmentEvasionPercent. That method walks ARMOR_SLOTS in order
 * and returns a set's percent only when every slot holds a RogueArmorPiece of the right armor type
 * and all four share one profile; otherwise it returns the policy's base value.
 */
package com.alrinia.marshalscharge.rpg.rogue;

import com.alrinia.marshalscharge.compat.dac.LegacyDacCompatibility;
import com.alrinia.marshalscharge.content.item.RogueArmorPiece;
import com.alrinia.marshalscharge.content.item.RogueArmorSetProfile;
import com.alrinia.marshalscharge.rpg.PlayerRpgData;
import com.alrinia.marshalscharge.rpg.capability.ModCapabilities;
import com.alrinia.marshalscharge.rpg.definition.RpgDefinitionRegistry;

import java.util.List;
import java.util.Objects;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.ItemStack;

/**
 * Derives the single authoritative Rogue evasion value from equipped item identity.
 */
public final class RogueArmorSetService {
    /**
     * Compared by equals against both the registry lookup and the class id stored in the player's
     * capability data.
     */
    private static final ResourceLocation ROGUE_ID =
            Objects.requireNonNull(ResourceLocation.m_214293_("marshals_charge", "rogue"));
    /**
     * Pairs each slot with the armor type its item must declare, so an armor piece of the wrong
     * type in a slot fails the check.
     */
    private static final List<SlotType> ARMOR_SLOTS = List.of(
            new SlotType(EquipmentSlot.HEAD, ArmorItem.Type.HELMET),
            new SlotType(EquipmentSlot.CHEST, ArmorItem.Type.CHESTPLATE),
            new SlotType(EquipmentSlot.LEGS, ArmorItem.Type.LEGGINGS),
            new SlotType(EquipmentSlot.FEET, ArmorItem.Type.BOOTS));

    private RogueArmorSetService() {
    }

    /**
     * Resolves evasion only for the committed Rogue authority state.
     */
    public static int authoritativeEvasionPercent(ServerPlayer player) {
        Objects.requireNonNull(player, "player");
        // A result of 0 here means "not an active Rogue" and differs from the base value; tryEvade
        // treats 0 as "no roll at all".
        if (!player.m_6084_() || LegacyDacCompatibility.hasConflictingClass(player) || RpgDefinitionRegistry.instance().findClass(ROGUE_ID).isEmpty()) {
            return 0;
        }
        // A missing capability resolves to null, which also yields 0.
        PlayerRpgData data = player.getCapability(ModCapabilities.PLAYER_RPG_DATA).resolve().orElse(null);
        return data == null || !ROGUE_ID.equals(data.classId())
                ? 0
                : equipmentEvasionPercent(player);
    }

    /**
     * Returns the set's evasion when all four slots hold pieces of one Rogue set, otherwise the base value.
     */
    public static int equipmentEvasionPercent(LivingEntity wearer) {
        Objects.requireNonNull(wearer, "wearer");
        RogueArmorSetProfile matching = null;
        for (SlotType expected : ARMOR_SLOTS) {
            ItemStack stack = wearer.m_6844_(expected.slot());
            // An empty or non-armor stack fails the first instanceof, so one bare slot is enough
            // to drop back to the base value.
            if (!(stack.m_41720_() instanceof ArmorItem armor) || armor.m_266204_() != expected.type()
                    || !(stack.m_41720_() instanceof RogueArmorPiece roguePiece)) {
                return RogueCombatPolicy.BASE_EVASION_PERCENT;
            }
            RogueArmorSetProfile profile = roguePiece.rogueArmorProfile();
            if (matching == null) {
                matching = profile;
            } else if (matching != profile) {
                return RogueCombatPolicy.BASE_EVASION_PERCENT;
            }
        }
        // matching can only still be null if the slot list is empty.
        return matching == null ? RogueCombatPolicy.BASE_EVASION_PERCENT : matching.evasionPercent();
    }

    private record SlotType(EquipmentSlot slot, ArmorItem.Type type) {
    }
}
