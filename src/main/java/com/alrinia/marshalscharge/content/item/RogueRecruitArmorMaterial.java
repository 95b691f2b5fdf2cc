/*
 * Armor material for the recruit Rogue set that copies leather for every value except two.
 * m_266425_ is leather's value tripled through StarterGearDurability, and m_6082_ is the fixed id
 * marshals_charge:rogue_recruit.
 */
package com.alrinia.marshalscharge.content.item;

import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.ArmorMaterial;
import net.minecraft.world.item.ArmorMaterials;
import net.minecraft.world.item.crafting.Ingredient;

public enum RogueRecruitArmorMaterial implements ArmorMaterial {
    INSTANCE;

    @Override
    public int m_266425_(ArmorItem.Type type) {
        // Example: a leather value of 55 becomes 165. A value large enough to overflow int would
        // throw ArithmeticException instead.
        return StarterGearDurability.fromStandard(ArmorMaterials.LEATHER.m_266425_(type));
    }

    @Override
    public int m_7366_(ArmorItem.Type type) {
        return ArmorMaterials.LEATHER.m_7366_(type);
    }

    @Override
    public int m_6646_() {
        return ArmorMaterials.LEATHER.m_6646_();
    }

    @Override
    public SoundEvent m_7344_() {
        return ArmorMaterials.LEATHER.m_7344_();
    }

    @Override
    public Ingredient m_6230_() {
        return ArmorMaterials.LEATHER.m_6230_();
    }

    @Override
    public String m_6082_() {
        return "marshals_charge:rogue_recruit";
    }

    @Override
    public float m_6651_() {
        return ArmorMaterials.LEATHER.m_6651_();
    }

    @Override
    public float m_6649_() {
        return ArmorMaterials.LEATHER.m_6649_();
    }
}
