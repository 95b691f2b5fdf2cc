/*
 * Builds a one-constant armor material. Its m_266425_ value is leather's value for the same piece,
 * tripled through StarterGearDurability. Its other numbers are fixed, and m_7344_ reuses leather's
 * sound.
 */
package com.alrinia.marshalscharge.content.item;

import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.ArmorMaterial;
import net.minecraft.world.item.ArmorMaterials;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.level.ItemLike;

public enum RecruitArmorMaterial implements ArmorMaterial {
    /**
     * This is the only constant, so every use of this material shares one set of values.
     */
    INSTANCE;

    @Override
    public int m_266425_(ArmorItem.Type type) {
        // Example: if leather reports 80 for a piece, this returns 240. A negative leather value
        // is clamped to 0 before multiplying.
        return StarterGearDurability.fromStandard(ArmorMaterials.LEATHER.m_266425_(type));
    }

    @Override
    public int m_7366_(ArmorItem.Type type) {
        // Leggings get 4, and helmet, chestplate and boots each get 2.
        return type == ArmorItem.Type.LEGGINGS ? 4 : 2;
    }

    @Override
    public int m_6646_() {
        return 4;
    }

    @Override
    public SoundEvent m_7344_() {
        return ArmorMaterials.LEATHER.m_7344_();
    }

    @Override
    public Ingredient m_6230_() {
        return Ingredient.m_43929_(new ItemLike[]{Items.f_42454_});
    }

    @Override
    public String m_6082_() {
        return "marshals_charge:marshal_recruit";
    }

    @Override
    public float m_6651_() {
        return 0.0F;
    }

    @Override
    public float m_6649_() {
        return 0.0F;
    }
}
