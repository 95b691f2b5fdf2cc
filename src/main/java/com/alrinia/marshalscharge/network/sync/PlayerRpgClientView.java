/*
 * Immutable render-side record of a player's class, progression, resources, ability loadout and
 * cooldowns. It also holds two multipliers that the stat service works out when the view is built
 * from a mirror data copy.
 */
package com.alrinia.marshalscharge.network.sync;

import com.alrinia.marshalscharge.rpg.PlayerRpgData;
import com.alrinia.marshalscharge.rpg.stat.PlayerRpgStatService;

import java.util.Map;
import java.util.Objects;

import net.minecraft.resources.ResourceLocation;

/** Immutable snapshot used for rendering. */
public record PlayerRpgClientView(
        ResourceLocation classId,
        long experience,
        int level,
        Map<ResourceLocation, Integer> resourceAmounts,
        Map<Integer, ResourceLocation> abilityLoadout,
        Map<ResourceLocation, Integer> cooldowns,
        double cooldownMultiplier,
        double classResourceCostMultiplier) {

    /**
     * Rejects a null class id or null maps and stores unmodifiable copies; Map.copyOf also rejects
     * null keys and values.
     */
    public PlayerRpgClientView {
        classId = Objects.requireNonNull(classId, "classId");
        resourceAmounts = Map.copyOf(Objects.requireNonNull(resourceAmounts, "resourceAmounts"));
        abilityLoadout = Map.copyOf(Objects.requireNonNull(abilityLoadout, "abilityLoadout"));
        cooldowns = Map.copyOf(Objects.requireNonNull(cooldowns, "cooldowns"));
    }

    public static PlayerRpgClientView from(PlayerRpgData data) {
        Objects.requireNonNull(data, "data");
        return new PlayerRpgClientView(data.classId(), data.experience(), data.level(),
                data.resourceAmounts(), data.abilityLoadout(), data.cooldowns(),
                PlayerRpgStatService.cooldownMultiplier(data),
                PlayerRpgStatService.classResourceCostMultiplier(data));
    }

    public boolean hasSelectedClass() {
        // Compares the class id with the no-class sentinel, so a view built from data with no
        // chosen class returns false.
        return !PlayerRpgData.NO_CLASS_ID.equals(classId);
    }
}
