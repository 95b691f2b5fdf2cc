/*
 * Relabels tooltips of items in the rogue dagger tag. A Forge tooltip listener checks the stack
 * against EpicFightCombatAdapter.ROGUE_DAGGERS, then relabelDualWieldStyle finds the first line
 * whose translatable key is Epic Fight's two-hand style and swaps it for the dual-wield
 * translation.
 */
package com.alrinia.marshalscharge.client;

import com.alrinia.marshalscharge.MarshalsCharge;
import com.alrinia.marshalscharge.compat.epicfight.EpicFightCombatAdapter;

import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.contents.TranslatableContents;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.event.entity.player.ItemTooltipEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * On rogue dagger tooltips, swaps Epic Fight's "Two Hand" style line for a dual-wield label.
 */
@Mod.EventBusSubscriber(modid = MarshalsCharge.MOD_ID, bus = Mod.EventBusSubscriber.Bus.FORGE, value = Dist.CLIENT)
public final class RogueDaggerTooltipEvents {
    static final String EPIC_FIGHT_TWO_HAND_KEY = "epicfight.style.two_hand";
    static final String DUAL_WIELD_KEY = "tooltip.marshals_charge.rogue_dagger.dual_wield";

    private RogueDaggerTooltipEvents() {
    }

    /**
     * LOWEST priority means listeners at higher priorities have already added their lines before
     * this one searches the list.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onItemTooltip(ItemTooltipEvent event) {
        if (!event.getItemStack().m_204117_(EpicFightCombatAdapter.ROGUE_DAGGERS)) {
            return;
        }
        relabelDualWieldStyle(event.getToolTip());
    }

    /** Replaces the first "Two Hand" style line with a dual-wield label; returns whether one was found. */
    static boolean relabelDualWieldStyle(List<Component> tooltip) {
        // Plain-text lines and other translation keys are skipped. If no line matches, the tooltip
        // is left unchanged and false is returned.
        for (int i = 0; i < tooltip.size(); i++) {
            Component line = tooltip.get(i);
            if (line.m_214077_() instanceof TranslatableContents contents
                    && EPIC_FIGHT_TWO_HAND_KEY.equals(contents.m_237508_())) {
                // Setting the replacement at index i keeps it in the old line's position.
                // Returning right after means at most one line changes, even when several match.
                tooltip.set(i, Component.m_237115_(DUAL_WIELD_KEY).m_6270_(line.m_7383_()));
                return true;
            }
        }
        return false;
    }
}
