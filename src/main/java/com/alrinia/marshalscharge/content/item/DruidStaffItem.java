/*
 * Sword-based staff whose tier is wrapped so that only the m_6609_ value is rewritten through
 * StarterGearDurability.fromStandard, while every other tier value is forwarded. The damage and
 * speed modifiers are constants shared by every tier. The NETHERITE tier changes the item
 * properties. One extra tooltip line is appended after the inherited ones.
 */
package com.alrinia.marshalscharge.content.item;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.SwordItem;
import net.minecraft.world.item.Tier;
import net.minecraft.world.item.Tiers;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.level.Level;

public final class DruidStaffItem extends SwordItem {
    /**
     * These fixed modifiers are passed to SwordItem unchanged whatever tier is used.
     */
    private static final int ATTACK_DAMAGE_MODIFIER = 2;
    private static final float ATTACK_SPEED_MODIFIER = -2.8F;

    public DruidStaffItem() {
        // The no-argument staff uses the STONE tier.
        this(Tiers.STONE);
    }

    public DruidStaffItem(Tier tier) {
        // durable(tier) and properties(tier) are static so they can run inside the super call.
        super(durable(tier), ATTACK_DAMAGE_MODIFIER, ATTACK_SPEED_MODIFIER, properties(tier));
    }

    @Override
    public void m_7373_(ItemStack stack, Level level, List<Component> tooltip, TooltipFlag flag) {
        // The super call runs first, so the recuperation line lands after the inherited tooltip
        // lines.
        super.m_7373_(stack, level, tooltip, flag);
        tooltip.add(Component.m_237115_("item.marshals_charge.druid_staff.recuperation")
                .m_130940_(ChatFormatting.DARK_GREEN));
    }

    private static Item.Properties properties(Tier tier) {
        Item.Properties properties = new Item.Properties();
        // Only the Tiers.NETHERITE constant itself gets m_41486_() applied.
        return tier == Tiers.NETHERITE ? properties.m_41486_() : properties;
    }

    private static Tier durable(Tier base) {
        // A new anonymous wrapper is built per constructor call, and every value except m_6609_
        // comes from base unchanged.
        return new Tier() {
            @Override
            public int m_6609_() {
                // The one place the base tier's value is altered.
                return StarterGearDurability.fromStandard(base.m_6609_());
            }

            @Override
            public float m_6624_() {
                return base.m_6624_();
            }

            @Override
            public float m_6631_() {
                return base.m_6631_();
            }

            @Override
            public int m_6604_() {
                return base.m_6604_();
            }

            @Override
            public int m_6601_() {
                return base.m_6601_();
            }

            @Override
            public Ingredient m_6282_() {
                return base.m_6282_();
            }
        };
    }
}
