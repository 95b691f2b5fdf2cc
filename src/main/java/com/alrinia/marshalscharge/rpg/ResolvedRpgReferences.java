package com.alrinia.marshalscharge.rpg;

import java.util.Map;
import java.util.Optional;
import java.util.Set;

import net.minecraft.resources.ResourceLocation;

/**
 * Immutable stored-reference view produced by
 * {@link PlayerRpgData#resolveReferences(RpgDefinitionLookup)}. It does not
 * imply that an unresolved reference has been deleted or repaired in the
 * player data.
 */
public record ResolvedRpgReferences(Optional<ResourceLocation> classId,
        Set<ResourceLocation> unlockedAbilities,
        Map<Integer, ResourceLocation> abilityLoadout,
        Set<ResourceLocation> quests) {
    public ResolvedRpgReferences {
        // A null class becomes empty, so consumers never see a null Optional.
        classId = classId == null ? Optional.empty() : classId;
        // Copies keep no reference to the caller's mutable collections;
        // Set.copyOf and Map.copyOf do not preserve iteration order.
        unlockedAbilities = Set.copyOf(unlockedAbilities);
        abilityLoadout = Map.copyOf(abilityLoadout);
        quests = Set.copyOf(quests);
    }
}
