/*
 * Fills empty ability activation slots in a player's RPG data with unlocked ACTIVE or TOGGLE
 * abilities of the player's class. plannedAssignments works out the additions without touching the
 * data, and autoEquip applies them. reconcile runs that plan first and only calls mutateAndSync,
 * syncing ABILITY_LOADOUT, when at least one slot would be filled.
 */
package com.alrinia.marshalscharge.rpg.ability;

import com.alrinia.marshalscharge.network.sync.PlayerRpgSyncService;
import com.alrinia.marshalscharge.rpg.PlayerRpgData;
import com.alrinia.marshalscharge.rpg.PlayerRpgField;
import com.alrinia.marshalscharge.rpg.capability.ModCapabilities;
import com.alrinia.marshalscharge.rpg.definition.RpgAbilityDefinition;
import com.alrinia.marshalscharge.rpg.definition.RpgClassDefinition;
import com.alrinia.marshalscharge.rpg.definition.RpgDefinitionRegistry;

import java.util.EnumSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;

public final class RpgAbilityLoadoutService {
    /**
     * Abilities without a usable preferred slot are placed only in slots 0 to
     * ACTIVATION_SLOT_COUNT - 1.
     */
    public static final int ACTIVATION_SLOT_COUNT = 4;

    private RpgAbilityLoadoutService() {}

    /**
     * Returns true only if at least one slot was written, so callers can tell whether the loadout
     * changed.
     */
    public static boolean autoEquip(PlayerRpgData data) {
        Map<Integer, ResourceLocation> assignments = plannedAssignments(data);
        assignments.forEach(data::setAbilitySlot);
        return !assignments.isEmpty();
    }

    public static boolean reconcile(ServerPlayer player) {
        PlayerRpgData data = player.getCapability(ModCapabilities.PLAYER_RPG_DATA).resolve().orElse(null);
        // Planning first avoids a mutate-and-sync round when nothing would change; autoEquip
        // recomputes the same plan inside mutateAndSync.
        if (data == null || plannedAssignments(data).isEmpty()) {
            return false;
        }
        return PlayerRpgSyncService.mutateAndSync(player, RpgAbilityLoadoutService::autoEquip, EnumSet.of(
                PlayerRpgField.ABILITY_LOADOUT));
    }

    static Map<Integer, ResourceLocation> plannedAssignments(PlayerRpgData data) {
        RpgClassDefinition classDefinition = RpgDefinitionRegistry.instance().findClass(data.classId()).orElse(null);
        if (classDefinition == null) {
            return Map.of();
        }

        // Working copy of the loadout, so slots taken earlier in this loop count as occupied for
        // later abilities.
        Map<Integer, ResourceLocation> plannedLoadout = new LinkedHashMap<>(data.abilityLoadout());
        Set<ResourceLocation> equipped = new LinkedHashSet<>(plannedLoadout.values());
        Map<Integer, ResourceLocation> assignments = new LinkedHashMap<>();
        // Abilities are taken in the class's listed order, so earlier ones win contested slots.
        // Example: with an empty loadout, two active abilities with no preference land in slots 0
        // and 1.
        for (ResourceLocation abilityId : classDefinition.abilityIds()) {
            RpgAbilityDefinition definition = RpgDefinitionRegistry.instance().findAbility(abilityId).orElse(null);
            if (definition == null || !data.unlockedAbilities().contains(abilityId) || equipped.contains(abilityId)) {
                continue;
            }
            if (definition.activation().mode() != RpgAbilityDefinition.ActivationMode.ACTIVE
                    && definition.activation().mode() != RpgAbilityDefinition.ActivationMode.TOGGLE) {
                continue;
            }

            // -1 means no preference. A preferred slot is used only while it is free; otherwise
            // the ability falls back to the scan below.
            int preferredSlot = definition.preferredLoadoutSlot().orElse(-1);
            if (preferredSlot >= 0 && !plannedLoadout.containsKey(preferredSlot)) {
                plannedLoadout.put(preferredSlot, abilityId);
                assignments.put(preferredSlot, abilityId);
                equipped.add(abilityId);
                continue;
            }
            // Takes the lowest free slot; if all four are filled, the ability stays unequipped.
            for (int slot = 0; slot < ACTIVATION_SLOT_COUNT; slot++) {
                if (!plannedLoadout.containsKey(slot)) {
                    plannedLoadout.put(slot, abilityId);
                    assignments.put(slot, abilityId);
                    equipped.add(abilityId);
                    break;
                }
            }
        }
        return Map.copyOf(assignments);
    }
}
