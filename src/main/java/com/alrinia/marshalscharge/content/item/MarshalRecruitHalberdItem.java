/*
 * Sword item with fixed damage and speed modifiers, so every instance is identical and the
 * constructor takes no arguments. Its tier is a shared wrapper that reads each stat from
 * Tiers.STONE when it is asked for. Only durability departs from stone.
 */
package com.alrinia.marshalscharge.content.item;

import net.minecraft.world.item.SwordItem;
import net.minecraft.world.item.Tier;
import net.minecraft.world.item.Tiers;
import net.minecraft.world.item.crafting.Ingredient;

/**
 * The recruit's starter halberd. It keeps the vanilla stone tier stats and scales the durability
 * through {@link StarterGearDurability}.
 */
public final class MarshalRecruitHalberdItem extends SwordItem {
    private static final int ATTACK_DAMAGE_MODIFIER = 3;
    private static final float ATTACK_SPEED_MODIFIER = -2.8F;

    /**
     * Created once and shared by every halberd. Each method forwards to Tiers.STONE on every call,
     * except m_6609_, which passes the stone value through StarterGearDurability.fromStandard.
     */
    private static final Tier DURABLE_STONE = new Tier() {
        @Override
        public int m_6609_() {
            return StarterGearDurability.fromStandard(Tiers.STONE.m_6609_());
        }

        @Override
        public float m_6624_() {
            return Tiers.STONE.m_6624_();
        }

        @Override
        public float m_6631_() {
            return Tiers.STONE.m_6631_();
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

    public MarshalRecruitHalberdItem() {
        super(DURABLE_STONE, ATTACK_DAMAGE_MODIFIER, ATTACK_SPEED_MODIFIER, new Properties());
    }
}
