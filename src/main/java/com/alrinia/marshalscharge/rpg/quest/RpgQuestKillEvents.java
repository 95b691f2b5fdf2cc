package com.alrinia.marshalscharge.rpg.quest;

import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/** Thin server event adapter; all quest validation remains in {@link RpgQuestKillService}. */
@Mod.EventBusSubscriber(modid = "marshals_charge", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class RpgQuestKillEvents {
    private RpgQuestKillEvents() {
    }

    /**
     * Runs at the lowest priority so a death canceled by an earlier listener never advances a kill
     * objective.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onLivingDeath(LivingDeathEvent event) {
        // Only deaths attributed to a ServerPlayer are recorded; all other deaths are ignored.
        if (event.getSource().m_7639_() instanceof ServerPlayer player) {
            RpgQuestKillService.record(player, event.getEntity());
        }
    }
}
