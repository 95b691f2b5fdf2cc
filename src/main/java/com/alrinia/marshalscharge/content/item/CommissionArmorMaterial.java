/*
 * Armor materials for three commission sets, each pairing a MarshalArmorSetProfile with a vanilla
 * base material. Durability per piece comes from the profile, the name is built from the mod
 * namespace and the set path, and every other material value is forwarded unchanged to the base.
 */
package com.alrinia.marshalscharge.content.item;

import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.ArmorMaterial;
import net.minecraft.world.item.ArmorMaterials;
import net.minecraft.world.item.crafting.Ingredient;

public enum CommissionArmorMaterial implements ArmorMaterial {
    /**
     * Each constant supplies a profile, a base material and a path; STRIDE here yields the name
     * marshals_charge:marshal_stride.
     */
    STRIDE(MarshalArmorSetProfile.STRIDE, ArmorMaterials.IRON, "marshal_stride"),
    ORDER(MarshalArmorSetProfile.ORDER, ArmorMaterials.DIAMOND, "marshal_order"),
    REGAL(MarshalArmorSetProfile.REGAL, ArmorMaterials.NETHERITE, "marshal_regal");

    private final MarshalArmorSetProfile profile;
    private final ArmorMaterial base;
    private final String path;

    CommissionArmorMaterial(MarshalArmorSetProfile profile, ArmorMaterial base, String path) {
        this.profile = profile;
        this.base = base;
        this.path = path;
    }

    /**
     * The type argument is ignored, so a helmet and a pair of boots in the same set get the same
     * durability.
     */
    @Override
    public int m_266425_(ArmorItem.Type type) {
        // Every piece uses the set profile's durability instead of the base material's.
        return profile.durabilityPerPiece();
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
     * Prefixes the path with the mod namespace; for example, ORDER gives
     * marshals_charge:marshal_order.
     */
    public String m_6082_() {
        return "marshals_charge:" + path;
    }

    @Override
    public float m_6651_() {
        return base.m_6651_();
    }

    @Override
    public float m_6649_() {
        return base.m_6649_();
    }

    /**
     * Exposes the profile and path to callers outside the ArmorMaterial contract.
     */
    public MarshalArmorSetProfile profile() {
        return profile;
    }

    public String path() {
        return path;
    }
}
