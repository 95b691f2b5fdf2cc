/*
 * Builds an Epic Fight dagger on a private stone-based tier that triples m_6609_ and raises
 * m_6631_, applying the Rogue weakness effect on hit and adding its tooltip lines. The tier is one
 * static instance shared by every dagger of this class, and it delegates each remaining value to
 * Tiers.STONE.
 */
package com.alrinia.marshalscharge.content.item;

import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Tier;
import net.minecraft.world.item.Tiers;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.level.Level;

import yesman.epicfight.world.item.DaggerItem;

public final class RogueRecruitStoneDaggerItem extends DaggerItem {
    /**
     * Unlike RogueDaggerItem.adjusted, this tier also changes m_6609_, and it is created once at
     * class load rather than per item.
     */
    private static final Tier ROGUE_STONE = new Tier() {
        @Override
        public int m_6609_() {
            // Example: a stone value of 100 becomes 300.
            return StarterGearDurability.fromStandard(Tiers.STONE.m_6609_());
        }

        @Override
        public float m_6624_() {
            return Tiers.STONE.m_6624_();
        }

        @Override
        public float m_6631_() {
            // One point of attack damage above plain stone.
            return Tiers.STONE.m_6631_() + 1.0F;
        }

        @Override
        public int m_6604_() {
            return Tiers.STONE.m_6604_();
        }

        @Override
        public int m_6601_() {
            return Tiers.STONE.m_6601_();
        }

        @Override
        public Ingredient m_6282_() {
            return Tiers.STONE.m_6282_();
        }
    };

    public RogueRecruitStoneDaggerItem() {
        super(new Item.Properties(), ROGUE_STONE);
    }

    @Override
    public boolean m_7579_(ItemStack stack, LivingEntity target, LivingEntity attacker) {
        // The effect attempt comes first and its result is discarded; the return value is the
        // parent's.
        RogueWeaknessPoison.apply(target, attacker);
        return super.m_7579_(stack, target, attacker);
    }

    @Override
    public void m_7373_(ItemStack stack, Level level, List<Component> tooltip, TooltipFlag flag) {
        super.m_7373_(stack, level, tooltip, flag);
        RogueWeaknessPoison.appendTooltip(tooltip);
    }
}
