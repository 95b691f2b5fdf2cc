// Stand-in for Minecraft's Tier: the material stats of tools and weapons.
package net.minecraft.world.item;

import net.minecraft.world.item.crafting.Ingredient;

public interface Tier {
    /** getUses: durability of a tool of this tier. */
    int m_6609_();

    /** getSpeed: mining speed on blocks the tool suits. */
    float m_6624_();

    /** getAttackDamageBonus: added to a weapon's own damage modifier. */
    float m_6631_();

    /** getLevel: 0 wood/gold, 1 stone, 2 iron, 3 diamond, 4 netherite; decides which blocks drop. */
    int m_6604_();

    /** getEnchantmentValue */
    int m_6601_();

    /** getRepairIngredient */
    Ingredient m_6282_();
}
