// Stand-in for Minecraft's Tiers: the vanilla tool tiers the mod builds on, with their stats.
package net.minecraft.world.item;

import java.util.function.Supplier;
import net.minecraft.world.item.crafting.Ingredient;

/**
 * Only four tiers exist, with no WOOD or GOLD, and STONE repairs with cobblestone alone, not the
 * game's stone tool materials tag.
 */
public enum Tiers implements Tier {
    STONE(1, 131, 4.0F, 1.0F, 5, () -> Ingredient.m_43929_(Items.byPath("cobblestone"))),
    IRON(2, 250, 6.0F, 2.0F, 14, () -> Ingredient.m_43929_(Items.f_42416_)),
    DIAMOND(3, 1561, 8.0F, 3.0F, 10, () -> Ingredient.m_43929_(Items.f_42415_)),
    NETHERITE(4, 2031, 9.0F, 4.0F, 15, () -> Ingredient.m_43929_(Items.f_42418_));

    private final int level;
    private final int uses;
    private final float speed;
    private final float damage;
    private final int enchantmentValue;
    /** Resolved on first use: Items is still being built when these constants are. */
    private final Supplier<Ingredient> repairIngredient;

    Tiers(int level, int uses, float speed, float damage, int enchantmentValue, Supplier<Ingredient> repairIngredient) {
        this.level = level;
        this.uses = uses;
        this.speed = speed;
        this.damage = damage;
        this.enchantmentValue = enchantmentValue;
        this.repairIngredient = repairIngredient;
    }

    @Override
    public int m_6609_() {
        return uses;
    }

    @Override
    public float m_6624_() {
        return speed;
    }

    @Override
    public float m_6631_() {
        return damage;
    }

    @Override
    public int m_6604_() {
        return level;
    }

    @Override
    public int m_6601_() {
        return enchantmentValue;
    }

    @Override
    public Ingredient m_6282_() {
        // Runs the supplier on every call, building a new Ingredient each time; the game caches it
        // in a LazyLoadedValue.
        return repairIngredient.get();
    }
}
