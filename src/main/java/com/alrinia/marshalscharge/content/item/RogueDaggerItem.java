/*
 * Builds an Epic Fight dagger from any tier by wrapping that tier so its m_6631_ value is one
 * higher, while every other tier value passes straight through. Each hit tries to apply the Rogue
 * weakness effect, and each tooltip gets that effect's two lines after the parent's.
 */
package com.alrinia.marshalscharge.content.item;

import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Tier;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.level.Level;

import yesman.epicfight.world.item.DaggerItem;

public final class RogueDaggerItem extends DaggerItem {
    public RogueDaggerItem(Tier baseTier) {
        // adjusted is static because a constructor argument cannot use instance state before
        // super; the wrapper, not baseTier, is what the dagger holds as its tier.
        super(new Item.Properties(), adjusted(baseTier));
    }

    @Override
    public boolean m_7579_(ItemStack stack, LivingEntity target, LivingEntity attacker) {
        // The effect attempt runs before the parent handling, its boolean is ignored, and the
        // return value comes from super.
        RogueWeaknessPoison.apply(target, attacker);
        return super.m_7579_(stack, target, attacker);
    }

    @Override
    public void m_7373_(ItemStack stack, Level level, List<Component> tooltip, TooltipFlag flag) {
        super.m_7373_(stack, level, tooltip, flag);
        RogueWeaknessPoison.appendTooltip(tooltip);
    }

    static Tier adjusted(Tier baseTier) {
        // The anonymous Tier calls baseTier on every request instead of storing its numbers, so it
        // always reflects what baseTier currently returns.
        return new Tier() {
            @Override
            public int m_6609_() {
                return baseTier.m_6609_();
            }

            @Override
            public float m_6624_() {
                return baseTier.m_6624_();
            }

            @Override
            public float m_6631_() {
                // Example: a base value of 2.0 becomes 3.0.
                return baseTier.m_6631_() + 1.0F;
            }

            @Override
            public int m_6604_() {
                return baseTier.m_6604_();
            }

            @Override
            public int m_6601_() {
                return baseTier.m_6601_();
            }

            @Override
            public Ingredient m_6282_() {
                return baseTier.m_6282_();
            }
        };
    }
}
