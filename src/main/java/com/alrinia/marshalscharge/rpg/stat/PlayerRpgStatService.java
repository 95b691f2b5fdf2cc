/*
 * Turns stat allocations into live attribute modifiers and into derived scalar values.
 * applyAttributeModifiers records in a static set every attribute and modifier-UUID pair that any
 * loaded definition can produce, removes all of them from the player, and then adds fresh
 * modifiers for current allocations unless LegacyDacCompatibility reports a conflicting class.
 * suspendAttributeModifiers performs only the registration and removal. UUIDs come from the stat
 * id and effect index, so an effect maps to the same modifier on every pass. The cooldown, cost
 * and regeneration getters sum non-attribute effects over allocations and never touch attributes.
 */
package com.alrinia.marshalscharge.rpg.stat;

import com.alrinia.marshalscharge.MarshalsCharge;
import com.alrinia.marshalscharge.compat.dac.LegacyDacCompatibility;
import com.alrinia.marshalscharge.rpg.PlayerRpgData;
import com.alrinia.marshalscharge.rpg.capability.ModCapabilities;
import com.alrinia.marshalscharge.rpg.definition.RpgDefinitionRegistry;
import com.alrinia.marshalscharge.rpg.definition.RpgStatDefinition;

import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Applies and clears dynamic stat modifiers based on each player's current stat allocations.
 *
 * <p>Each attribute effect of a stat definition uses its own modifier identity derived from
 * {@code marshals_charge:stat/<stat_id>/<effect_index>}. All known modifiers are removed before the
 * current allocations are applied again.</p>
 */
public final class PlayerRpgStatService {
    /**
     * Upper bound for cooldown and class resource cost reductions.
     */
    private static final double MAX_SAFE_REDUCTION = 0.95D;
    /**
     * Entries are only ever added here. Bindings from definitions seen earlier remain, so their
     * modifiers are still removed after those stats disappear from the registry.
     */
    private static final Set<AttributeBinding> KNOWN_ATTRIBUTE_BINDINGS = ConcurrentHashMap.newKeySet();

    private PlayerRpgStatService() {
    }

    /**
     * Applies dynamic modifiers from current allocations, or removes them when incompatible class ownership is present.
     */
    public static void applyAttributeModifiers(ServerPlayer player) {
        player.getCapability(ModCapabilities.PLAYER_RPG_DATA).ifPresent(data -> {
            Map<ResourceLocation, RpgStatDefinition> definitions = RpgDefinitionRegistry.instance().stats();
            // Registration runs before removal so that definitions loaded since the last call are
            // included in the cleanup.
            definitions.values().forEach(PlayerRpgStatService::registerAttributeBindings);
            removeKnownModifiers(player);
            // The conflict check comes after removal, so a player with a conflicting class ends
            // with no stat modifiers at all.
            if (LegacyDacCompatibility.hasConflictingClass(player)) {
                return;
            }
            definitions.values().forEach(definition -> {
                // Unallocated stats are evaluated at 0 points. Any effect whose value is zero or
                // less adds no modifier.
                int points = data.allocatedStats().getOrDefault(definition.id(), 0);
                for (int index = 0; index < definition.effects().size(); index++) {
                    RpgStatDefinition.Effect effect = definition.effects().get(index);
                    if (effect.type() != RpgStatDefinition.EffectType.ATTRIBUTE) {
                        continue;
                    }
                    double value = effect.valueAt(points);
                    if (value <= 0.0D) {
                        continue;
                    }
                    Attribute attribute = ForgeRegistries.ATTRIBUTES.getValue(effect.attributeId());
                    // An unregistered attribute id, or a player without that attribute, logs a
                    // warning and skips only this effect; the stat's other effects still apply.
                    AttributeInstance instance = attribute == null ? null : player.m_21051_(attribute);
                    if (instance == null) {
                        MarshalsCharge.LOGGER.warn(
                                "Cannot apply RPG stat {}: player lacks attribute {}",
                                definition.id(),
                                effect.attributeId());
                        continue;
                    }
                    // The UUID equals the one recorded by registerAttributeBindings for this stat
                    // and index, so the next rebuild or suspend finds and removes this modifier.
                    UUID modifierId = modifierId(definition.id(), index);
                    instance.m_22118_(new AttributeModifier(
                            modifierId,
                            "Marshal's Charge stat " + definition.id(),
                            value,
                            effect.operation()));
                }
            });
        });
    }

    /**
     * Needs no capability data, so modifiers can be cleared even for a player without RPG data.
     */
    public static void suspendAttributeModifiers(ServerPlayer player) {
        RpgDefinitionRegistry.instance().stats().values().forEach(PlayerRpgStatService::registerAttributeBindings);
        removeKnownModifiers(player);
    }

    /**
     * The 0.95 clamp keeps cooldownMultiplier at 0.05 or above. For example, effects summing to
     * 1.2 give a reduction of 0.95 and a multiplier of 0.05. There is no lower clamp, so a
     * negative sum yields a multiplier above 1.
     */
    public static double cooldownReduction(PlayerRpgData data) {
        return Math.min(MAX_SAFE_REDUCTION,
                customEffectValue(data, RpgStatDefinition.EffectType.COOLDOWN_REDUCTION));
    }

    public static double classResourceCostReduction(PlayerRpgData data) {
        return Math.min(MAX_SAFE_REDUCTION,
                customEffectValue(data, RpgStatDefinition.EffectType.MORALE_COST_REDUCTION));
    }

    public static double classResourceCostMultiplier(PlayerRpgData data) {
        return 1.0D - classResourceCostReduction(data);
    }

    public static double cooldownMultiplier(PlayerRpgData data) {
        return 1.0D - cooldownReduction(data);
    }

    public static double healthRegenerationPerSecond(PlayerRpgData data) {
        return customEffectValue(data, RpgStatDefinition.EffectType.HEALTH_REGENERATION);
    }

    /**
     * Iterates the player's allocations, not all definitions, so a stat with no allocation entry
     * contributes nothing; an allocation whose stat is no longer registered is skipped. Every
     * effect of the target type in each stat adds valueAt(points).
     */
    private static double customEffectValue(PlayerRpgData data, RpgStatDefinition.EffectType targetType) {
        double total = 0.0D;
        for (Map.Entry<ResourceLocation, Integer> allocation : data.allocatedStats().entrySet()) {
            RpgStatDefinition definition = RpgDefinitionRegistry.instance().stats().get(allocation.getKey());
            if (definition == null) {
                continue;
            }
            for (RpgStatDefinition.Effect effect : definition.effects()) {
                if (effect.type() == targetType) {
                    total += effect.valueAt(allocation.getValue());
                }
            }
        }
        return total;
    }

    private static void registerAttributeBindings(RpgStatDefinition definition) {
        // The index counts all effects, not just ATTRIBUTE ones, so it matches the index used when
        // the modifier is applied.
        for (int index = 0; index < definition.effects().size(); index++) {
            RpgStatDefinition.Effect effect = definition.effects().get(index);
            if (effect.type() == RpgStatDefinition.EffectType.ATTRIBUTE) {
                KNOWN_ATTRIBUTE_BINDINGS.add(new AttributeBinding(effect.attributeId(), modifierId(definition.id(), index)));
            }
        }
    }

    private static void removeKnownModifiers(ServerPlayer player) {
        for (AttributeBinding binding : KNOWN_ATTRIBUTE_BINDINGS) {
            // A binding whose attribute is no longer registered, or that the player lacks, is
            // skipped silently.
            Attribute attribute = ForgeRegistries.ATTRIBUTES.getValue(binding.attributeId());
            AttributeInstance instance = attribute == null ? null : player.m_21051_(attribute);
            if (instance != null) {
                instance.m_22120_(binding.modifierId());
            }
        }
    }

    private static UUID modifierId(ResourceLocation statId, int effectIndex) {
        // Example: stat strength of namespace marshals_charge with effect index 1 gives the source
        // text marshals_charge:stat/marshals_charge:strength/1. nameUUIDFromBytes hashes it into a
        // version 3 UUID that is stable across restarts.
        String source = "marshals_charge:stat/" + statId + "/" + effectIndex;
        return UUID.nameUUIDFromBytes(source.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Record equality covers both fields, so re-registering the same definition on every call adds
     * no duplicates to the set.
     */
    private record AttributeBinding(ResourceLocation attributeId, UUID modifierId) {
    }
}
