/*
 * Three-tier druid armor material that forwards durability and every other material value to a
 * vanilla base. It adds a path, used for its name and by the item's texture paths, and a per-tier
 * thornsFraction.
 */
package com.alrinia.marshalscharge.content.item;

import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.ArmorMaterial;
import net.minecraft.world.item.ArmorMaterials;
import net.minecraft.world.item.crafting.Ingredient;

/**
 * Druid progression line: same gear, increasing material tier.
 */
public enum DruidProgressionArmorMaterial implements ArmorMaterial {
    /**
     * thornsFraction rises from 0.15 to 0.20 to 0.25 across the tiers; this enum only stores it
     * and exposes it through thornsFraction().
     */
    IRON("iron", ArmorMaterials.IRON, 0.15F),
    DIAMOND("diamond", ArmorMaterials.DIAMOND, 0.20F),
    NETHERITE("netherite", ArmorMaterials.NETHERITE, 0.25F);

    private final String path;
    private final ArmorMaterial base;
    private final float thornsFraction;

    DruidProgressionArmorMaterial(String path, ArmorMaterial base, float thornsFraction) {
        this.path = path;
        this.base = base;
        this.thornsFraction = thornsFraction;
    }

    public String path() {
        return path;
    }

    public float thornsFraction() {
        return thornsFraction;
    }

    @Override
    public int m_266425_(ArmorItem.Type type) {
        // Unlike CommissionArmorMaterial, durability is taken unchanged from the base for each
        // piece type.
        return base.m_266425_(type);
    }

    @Override
    public int m_7366_(ArmorItem.Type type) {
        return base.m_7366_(type);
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

    /**
     * The name is marshals_charge:druid_ plus the path, so NETHERITE gives
     * marshals_charge:druid_netherite.
     */
    public String m_6082_() {
        return "marshals_charge:druid_" + path;
    }

    @Override
    public float m_6651_() {
        return base.m_6651_();
    }

    @Override
    public float m_6649_() {
        return base.m_6649_();
    }
}
