/*
 * Single-instance armor material that copies leather's values, except that durability is passed
 * through StarterGearDurability.fromStandard and both float values are fixed at zero.
 */
package com.alrinia.marshalscharge.content.item;

import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.ArmorMaterial;
import net.minecraft.world.item.ArmorMaterials;
import net.minecraft.world.item.crafting.Ingredient;

public enum DruidRecruitArmorMaterial implements ArmorMaterial {
    INSTANCE;

    @Override
    public int m_266425_(ArmorItem.Type type) {
        // Starts from leather's per-type value, so the result can still differ between pieces.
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

    public String m_6082_() {
        return "marshals_charge:druid_recruit";
    }

    @Override
    public float m_6651_() {
        // Both float overrides return 0 instead of forwarding leather's values.
        return 0f;
    }

    @Override
    public float m_6649_() {
        return 0f;
    }
}
