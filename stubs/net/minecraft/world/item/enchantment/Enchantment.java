// Stand-in for Minecraft's Enchantment: which items the enchanting table offers it for, and the hooks run after hits.
package net.minecraft.world.item.enchantment;

import java.util.function.Predicate;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobType;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

public abstract class Enchantment {
    /** Items the enchanting table offers it for. */
    private final Predicate<Item> tableCategory;

    protected Enchantment(Predicate<Item> tableCategory) {
        this.tableCategory = tableCategory;
    }

    /** Forge: whether the enchanting table may offer it for the stack. */
    public boolean canApplyAtEnchantingTable(ItemStack stack) {
        // Only the category predicate decides here; Forge asks the stack's item, which may
        // override the answer.
        return tableCategory.test(stack.m_41720_());
    }

    /** getDamageBonus: extra melee damage against a kind of mob. */
    public float m_7335_(int level, MobType mobType) {
        return 0.0F;
    }

    /** doPostAttack: after the wearer/holder hurt target. */
    public void m_7677_(LivingEntity user, Entity target, int level) {
    }

    /** doPostHurt: after the wearer was hurt by attacker. */
    public void m_7675_(LivingEntity user, Entity attacker, int level) {
    }
}
