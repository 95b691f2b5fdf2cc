/*
 * Works out how much of each resource an ability takes. activationCosts walks the definition's
 * costs, keeps only the ON_ACTIVATE ones, and scales each cost by the player's class-resource
 * multiplier when the resource is the one their class uses. Costs for any other resource use 1.0.
 * effectiveCost does the rounding and the minimum, and the single-cost overload applies the same
 * class-resource test to one cost.
 */
package com.alrinia.marshalscharge.rpg.ability;

import com.alrinia.marshalscharge.rpg.PlayerRpgData;
import com.alrinia.marshalscharge.rpg.definition.RpgAbilityDefinition;
import com.alrinia.marshalscharge.rpg.definition.RpgDefinitionRegistry;
import com.alrinia.marshalscharge.rpg.stat.PlayerRpgStatService;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;

import net.minecraft.resources.ResourceLocation;

public final class RpgAbilityCosts {
    private RpgAbilityCosts() {}

    public static Map<ResourceLocation, Integer> activationCosts(
            RpgAbilityDefinition definition,
            PlayerRpgData data
    ) {
        Objects.requireNonNull(definition, "definition");
        Objects.requireNonNull(data, "data");

        Map<ResourceLocation, Integer> result = new LinkedHashMap<>();
        for (RpgAbilityDefinition.ResourceCost cost : definition.costs()) {
            // Costs with any other timing are skipped here, so they never appear in the returned
            // map.
            if (cost.timing() != RpgAbilityDefinition.CostTiming.ON_ACTIVATE) {
                continue;
            }

            double multiplier = isActiveClassResource(data, cost.resourceId())
                    ? PlayerRpgStatService.classResourceCostMultiplier(data)
                    : 1.0;
            // Several costs on one resource are summed after each is rounded on its own. For
            // example, amounts 3 and 2 at multiplier 0.5 give 2 + 1 = 3, not ceil(2.5) = 3 by
            // luck.
            result.merge(cost.resourceId(), effectiveCost(cost.amount(), multiplier), Integer::sum);
        }
        // Map.copyOf returns an unmodifiable map, and its iteration order is unspecified, so the
        // LinkedHashMap order is not kept for callers.
        return Map.copyOf(result);
    }

    public static int effectiveCost(int baseAmount, double multiplier) {
        // Rejects a base amount below 1, and a multiplier that is NaN, infinite or negative.
        if (baseAmount < 1 || !Double.isFinite(multiplier) || multiplier < 0.0D) {
            throw new IllegalArgumentException("Invalid ability cost calculation");
        }

        // Rounds up and never goes below 1. For example, 5 × 0.75 = 3.75 becomes 4, and multiplier
        // 0.0 still costs 1. A product beyond the int range narrows to Integer.MAX_VALUE.
        return Math.max(1, (int) Math.ceil(baseAmount * multiplier));
    }

    public static int effectiveCost(RpgAbilityDefinition.ResourceCost cost, PlayerRpgData data) {
        Objects.requireNonNull(cost, "cost");
        Objects.requireNonNull(data, "data");
        double multiplier = isActiveClassResource(data, cost.resourceId())
                ? PlayerRpgStatService.classResourceCostMultiplier(data)
                : 1.0;
        return effectiveCost(cost.amount(), multiplier);
    }

    /**
     * This is false when the player's class id has no registered class definition, so those costs
     * are not scaled.
     */
    private static boolean isActiveClassResource(PlayerRpgData data, ResourceLocation resourceId) {
        return RpgDefinitionRegistry.instance().findClass(data.classId())
                .map(definition -> definition.resourceId().equals(resourceId))
                .orElse(false);
    }
}
