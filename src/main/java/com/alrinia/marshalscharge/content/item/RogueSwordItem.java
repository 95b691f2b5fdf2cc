/*
 * Sword that accepts any tier and passes the fixed values 3 and -2.4F to SwordItem. It tries the
 * Rogue weakness effect on every hit and appends the effect's two tooltip lines after the
 * parent's.
 */
package com.alrinia.marshalscharge.content.item;

import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.SwordItem;
import net.minecraft.world.item.Tier;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;

public final class RogueSwordItem extends SwordItem {
    public RogueSwordItem(Tier tier) {
        super(tier, 3, -2.4F, new Item.Properties());
    }

    @Override
    public boolean m_7579_(ItemStack stack, LivingEntity target, LivingEntity attacker) {
        // This is called before super so the effect is attempted on every hit, while only the
        // parent's result is returned.
        RogueWeaknessPoison.apply(target, attacker);
        return super.m_7579_(stack, target, attacker);
    }

    @Override
    public void m_7373_(ItemStack stack, Level level, List<Component> tooltip, TooltipFlag flag) {
        super.m_7373_(stack, level, tooltip, flag);
        RogueWeaknessPoison.appendTooltip(tooltip);
    }
}
