/*
 * Builds the translation key for an ability's class-selection preview text from its id; the class
 * holds no state.
 */
package com.alrinia.marshalscharge.rpg.classselection;

import java.util.Objects;

import net.minecraft.resources.ResourceLocation;

/**
 * Translation-key naming convention for the class-selection preview text of an
 * ability.
 */
public final class ClassSelectionPresentationKeys {
    private ClassSelectionPresentationKeys() {
    }

    public static String abilityPreviewDescriptionKey(ResourceLocation abilityId) {
        Objects.requireNonNull(abilityId, "abilityId");
        // Yields ability.<m_135827_>.<m_135815_ with every '/' turned into '.'>.selection_preview,
        // and a null id fails before any part is read.
        return "ability."
                + abilityId.m_135827_()
                + '.'
                + abilityId.m_135815_().replace('/', '.')
                + ".selection_preview";
    }
}
