/*
 * Armor materials for the three progression Rogue tiers, each pairing a RogueArmorSetProfile with
 * a vanilla ArmorMaterial. Every value is taken from the vanilla base except two: m_7366_, which
 * adds the profile's defense adjustment, and m_6082_, which is built from the profile path. The
 * profile() accessor lets items read the set stats back from their material.
 */
package com.alrinia.marshalscharge.content.item;

import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.ArmorMaterial;
import net.minecraft.world.item.ArmorMaterials;
import net.minecraft.world.item.crafting.Ingredient;

public enum RogueProgressionArmorMaterial implements ArmorMaterial {
    IRON(RogueArmorSetProfile.IRON, ArmorMaterials.IRON),
    DIAMOND(RogueArmorSetProfile.DIAMOND, ArmorMaterials.DIAMOND),
    NETHERITE(RogueArmorSetProfile.NETHERITE, ArmorMaterials.NETHERITE);

    private final RogueArmorSetProfile profile;
    private final ArmorMaterial base;

    RogueProgressionArmorMaterial(RogueArmorSetProfile profile, ArmorMaterial base) {
        this.profile = profile;
        this.base = base;
    }

    @Override
    public int m_266425_(ArmorItem.Type type) {
        return base.m_266425_(type);
    }

    @Override
    public int m_7366_(ArmorItem.Type type) {
        // The result is clamped at 0 so a negative adjustment cannot produce a negative value.
        // Example: a base of 3 with DIAMOND's -1 gives 2, and a base of 0 with -1 gives 0.
        return Math.max(0, base.m_7366_(type) + profile.defenseAdjustment());
    }

    @Override
    public int m_6646_() {
        return base.m_6646_();
    }

    @Override
    public SoundEvent m_7344_() {
        return base.m_7344_();
    }

    @Override
    public Ingredient m_6230_() {
        return base.m_6230_();
    }

    @Override
    public String m_6082_() {
        // Example: NETHERITE yields marshals_charge:rogue_netherite.
        return "marshals_charge:rogue_" + profile.path();
    }

    @Override
    public float m_6651_() {
        return base.m_6651_();
    }

    @Override
    public float m_6649_() {
        return base.m_6649_();
    }

    public RogueArmorSetProfile profile() {
        return profile;
    }
}
