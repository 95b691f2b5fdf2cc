/*
 * Shared helper for the Rogue weapons. apply puts a timed effect on a living target that a server
 * player hits, if the targeting service classes it as hostile, and appendTooltip adds two
 * translated lines describing the effect.
 */
package com.alrinia.marshalscharge.content.item;

import com.alrinia.marshalscharge.rpg.ability.RpgAbilityTargetingService;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;

final class RogueWeaknessPoison {
    /**
     * 80 ticks, which is 4 seconds at the game's 20 ticks per second.
     */
    static final int DURATION_TICKS = 4 * 20;
    static final int AMPLIFIER = 0;

    private RogueWeaknessPoison() {
    }

    static boolean apply(LivingEntity target, LivingEntity attacker) {
        // Returns false without applying anything when any one of these holds: the level reports
        // f_46443_, the target is not m_6084_, the attacker is not a ServerPlayer, or the
        // targeting service does not class the target as hostile for that player.
        if (target.m_9236_().f_46443_
                || !target.m_6084_()
                || !(attacker instanceof ServerPlayer player)
                || !RpgAbilityTargetingService.isHostileCreature(player, target)) {
            return false;
        }
        // The player is passed as the effect's source, and the boolean from m_147207_ is returned
        // as is.
        return target.m_147207_(new MobEffectInstance(MobEffects.f_19613_, DURATION_TICKS, AMPLIFIER, false, true, true), player);
    }

    static void appendTooltip(List<Component> tooltip) {
        tooltip.add(Component.m_237115_("item.marshals_charge.rogue_weapon.weakness_poison").m_130940_(ChatFormatting.DARK_GREEN));
        tooltip.add(Component.m_237115_("item.marshals_charge.rogue_weapon.weakness_poison.description").m_130940_(ChatFormatting.GRAY));
    }
}
