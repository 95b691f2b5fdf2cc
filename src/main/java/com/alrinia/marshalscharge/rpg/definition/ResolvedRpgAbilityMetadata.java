package com.alrinia.marshalscharge.rpg.definition;

import java.util.Objects;

import net.minecraft.resources.ResourceLocation;

/**
 * Ability definition plus the class it belongs to and its unlock level.
 */
public record ResolvedRpgAbilityMetadata(
        ResourceLocation classId,
        int unlockLevel,
        RpgAbilityDefinition ability
) {
    public ResolvedRpgAbilityMetadata {
        classId = Objects.requireNonNull(classId, "classId");
        ability = Objects.requireNonNull(ability, "ability");
        // Unlock levels start at 1; zero and negative values are rejected.
        if (unlockLevel < 1) {
            throw new IllegalArgumentException("unlockLevel must be positive");
        }
    }
}
