// Stand-in for Minecraft's ArmorMaterials: the vanilla armour materials the mod builds on, with their stats.
package net.minecraft.world.item;

import java.util.function.Supplier;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.item.crafting.Ingredient;

/**
 * Only four of Minecraft's materials are here; chainmail, gold and turtle are absent.
 */
public enum ArmorMaterials implements ArmorMaterial {
    // defense per piece: helmet, chestplate, leggings, boots
    LEATHER("leather", 5, 1, 3, 2, 1, 15, "item.armor.equip_leather", 0.0F, 0.0F, () -> Ingredient.m_43929_(Items.f_42454_)),
    IRON("iron", 15, 2, 6, 5, 2, 9, "item.armor.equip_iron", 0.0F, 0.0F, () -> Ingredient.m_43929_(Items.f_42416_)),
    DIAMOND("diamond", 33, 3, 8, 6, 3, 10, "item.armor.equip_diamond", 2.0F, 0.0F, () -> Ingredient.m_43929_(Items.f_42415_)),
    NETHERITE("netherite", 37, 3, 8, 6, 3, 15, "item.armor.equip_netherite", 3.0F, 0.1F,
            () -> Ingredient.m_43929_(Items.f_42418_));

    private final String name;
    private final int durabilityMultiplier;
    private final int helmet;
    private final int chestplate;
    private final int leggings;
    private final int boots;
    private final int enchantmentValue;
    private final SoundEvent sound;
    private final float toughness;
    private final float knockbackResistance;
    /** Resolved on first use: Items is still being built when these constants are. */
    private final Supplier<Ingredient> repairIngredient;

    ArmorMaterials(String name, int durabilityMultiplier, int helmet, int chestplate, int leggings, int boots,
            int enchantmentValue, String sound, float toughness, float knockbackResistance,
            Supplier<Ingredient> repairIngredient) {
        this.name = name;
        this.durabilityMultiplier = durabilityMultiplier;
        this.helmet = helmet;
        this.chestplate = chestplate;
        this.leggings = leggings;
        this.boots = boots;
        this.enchantmentValue = enchantmentValue;
        // A fresh sound event is built from the id here, not Minecraft's registered constant, so
        // it is a different object from the registered one.
        this.sound = SoundEvent.m_262824_(new ResourceLocation(sound));
        this.toughness = toughness;
        this.knockbackResistance = knockbackResistance;
        this.repairIngredient = repairIngredient;
    }

    @Override
    public int m_266425_(ArmorItem.Type type) {
        return type.baseDurability() * durabilityMultiplier;
    }

    @Override
    public int m_7366_(ArmorItem.Type type) {
        return switch (type) {
            case HELMET -> helmet;
            case CHESTPLATE -> chestplate;
            case LEGGINGS -> leggings;
            case BOOTS -> boots;
        };
    }

    @Override
    public int m_6646_() {
        return enchantmentValue;
    }

    @Override
    public SoundEvent m_7344_() {
        return sound;
    }

    @Override
    public Ingredient m_6230_() {
        // The supplier runs on every call, building a new Ingredient each time; Minecraft caches
        // the first result.
        return repairIngredient.get();
    }

    @Override
    public String m_6082_() {
        return name;
    }

    @Override
    public float m_6651_() {
        return toughness;
    }

    @Override
    public float m_6649_() {
        return knockbackResistance;
    }
}
