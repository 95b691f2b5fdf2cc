/*
 * Describes the class catalog handed to the selection UI and validates it at construction. Each
 * record's compact constructor rejects nulls, copies its lists with List.copyOf so they are
 * immutable and null-free, and throws IllegalArgumentException when a count or range rule fails. A
 * snapshot carries a positive token, as produced by ClassSelectionSessionService.begin, and 1 to
 * 16 options. Each option bounds its gear, weapon families and ability previews, whose slots must
 * fit one signature slot plus four active slots.
 */
package com.alrinia.marshalscharge.rpg.classselection;

import com.alrinia.marshalscharge.rpg.definition.RpgClassDefinition;

import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;

import net.minecraft.resources.ResourceLocation;

/**
 * Immutable, size-bounded class catalog for the selection UI.
 */
public record ClassSelectionSnapshot(int token, List<Option> options) {
    /**
     * ClassSelectionSessionService.begin bounds the offered ids by MAX_OPTIONS too, so a session
     * and its snapshot share the same cap.
     */
    public static final int MAX_OPTIONS = 16;
    public static final int MAX_STARTING_GEAR = 16;
    public static final int MAX_WEAPON_FAMILIES = 16;
    /** The selection card shows each of the four active slots at most once. */
    public static final int MAX_ABILITY_PREVIEWS = 4;

    public ClassSelectionSnapshot {
        if (token < 1) {
            throw new IllegalArgumentException("Class-selection token must be positive");
        }

        // The list is copied before the size check, so later edits to the caller's list cannot
        // break the bound.
        options = List.copyOf(Objects.requireNonNull(options, "options"));
        if (options.isEmpty() || options.size() > MAX_OPTIONS) {
            throw new IllegalArgumentException("Class-selection option count must be between 1 and 16");
        }
    }

    /**
     * One selectable class as shown on its card. Its own keys are only null-checked, while the
     * keys inside each ability preview are trimmed and length-checked by requiredKey.
     */
    public record Option(
            ResourceLocation classId,
            String nameKey,
            String descriptionKey,
            ResourceLocation icon,
            Resource resource,
            List<StartingGear> startingGear,
            List<ResourceLocation> weaponFamilies,
            Optional<AbilityPreview> signatureAbility,
            List<AbilityPreview> abilityPreviews
    ) {
        public Option {
            classId = Objects.requireNonNull(classId, "classId");
            nameKey = Objects.requireNonNull(nameKey, "nameKey");
            descriptionKey = Objects.requireNonNull(descriptionKey, "descriptionKey");
            icon = Objects.requireNonNull(icon, "icon");
            resource = Objects.requireNonNull(resource, "resource");
            startingGear = List.copyOf(Objects.requireNonNull(startingGear, "startingGear"));
            weaponFamilies = List.copyOf(Objects.requireNonNull(weaponFamilies, "weaponFamilies"));
            signatureAbility = Objects.requireNonNull(signatureAbility, "signatureAbility");
            abilityPreviews = List.copyOf(Objects.requireNonNull(abilityPreviews, "abilityPreviews"));
            if (startingGear.size() > MAX_STARTING_GEAR) {
                throw new IllegalArgumentException("Too many starting-gear entries");
            }
            if (weaponFamilies.size() > MAX_WEAPON_FAMILIES) {
                throw new IllegalArgumentException("Too many weapon-family entries");
            }
            if (abilityPreviews.size() > MAX_ABILITY_PREVIEWS) {
                throw new IllegalArgumentException("Too many class-selection ability previews");
            }
            // A present signature preview must sit in slot -1; an empty Optional skips this check.
            signatureAbility.ifPresent(signaturePreview -> {
                if (signaturePreview.slot() != AbilityPreview.SIGNATURE_SLOT) {
                    throw new IllegalArgumentException("Signature ability must use the signature slot");
                }
            });
            // Each active preview needs a slot of 0 or more with no repeat, and HashSet.add
            // returns false on a repeat. Together with AbilityPreview's -1 to 3 range and the cap
            // of four, this leaves slots 0 to 3 used at most once each. For example, slots [0, 2,
            // 2] fail at the second 2, and a -1 in this list fails on the sign.
            Set<Integer> slots = new HashSet<>();
            for (AbilityPreview preview : abilityPreviews) {
                if (preview.slot() < 0 || !slots.add(preview.slot())) {
                    throw new IllegalArgumentException("Active ability previews require distinct slots 0 through 3");
                }
            }
        }
    }

    /**
     * Preview translation keys for one ability in an active slot (0 through 3)
     * or in the signature slot.
     */
    public record AbilityPreview(
            ResourceLocation abilityId,
            String nameKey,
            String descriptionKey,
            String previewDescriptionKey,
            ResourceLocation icon,
            int slot
    ) {
        public static final int SIGNATURE_SLOT = -1;

        /**
         * The three keys pass through requiredKey, so they are stored trimmed and must be 1 to 256
         * characters long; the slot must be SIGNATURE_SLOT or 0 through 3.
         */
        public AbilityPreview {
            abilityId = Objects.requireNonNull(abilityId, "abilityId");
            nameKey = requiredKey(nameKey, "nameKey");
            descriptionKey = requiredKey(descriptionKey, "descriptionKey");
            previewDescriptionKey = requiredKey(previewDescriptionKey, "previewDescriptionKey");
            icon = Objects.requireNonNull(icon, "icon");
            if (slot < SIGNATURE_SLOT || slot >= 4) {
                throw new IllegalArgumentException("Ability preview slot must be -1 or 0 through 3");
            }
        }
    }

    public record Resource(
            ResourceLocation id,
            String nameKey,
            String descriptionKey,
            int startingAmount,
            int maximumAmount
    ) {
        public Resource {
            id = Objects.requireNonNull(id, "id");
            nameKey = Objects.requireNonNull(nameKey, "nameKey");
            descriptionKey = Objects.requireNonNull(descriptionKey, "descriptionKey");
            // Requires 0 <= startingAmount <= maximumAmount and maximumAmount >= 1. For example,
            // starting 5 with maximum 3 is rejected, while starting 0 with maximum 1 is accepted.
            if (startingAmount < 0 || maximumAmount < 1 || startingAmount > maximumAmount) {
                throw new IllegalArgumentException("Invalid class resource amounts");
            }
        }
    }

    public record StartingGear(
            RpgClassDefinition.StartingGearSlot slot,
            ResourceLocation itemId,
            int count
    ) {
        public StartingGear {
            slot = Objects.requireNonNull(slot, "slot");
            itemId = Objects.requireNonNull(itemId, "itemId");
            // Counts of 0 or 65 throw; every value from 1 through 64 passes.
            if (count < 1 || count > 64) {
                throw new IllegalArgumentException("Starting-gear count must be between 1 and 64");
            }
        }
    }

    /**
     * Trims before measuring, so a key made only of spaces becomes empty and is rejected, and
     * padding does not count toward the 256 limit. The trimmed value is the one that gets stored.
     */
    private static String requiredKey(String value, String name) {
        String safe = Objects.requireNonNull(value, name).trim();
        if (safe.isEmpty() || safe.length() > 256) {
            throw new IllegalArgumentException(name + " must contain 1 through 256 characters");
        }
        return safe;
    }
}
