/*
 * Applies the conflict check to live players on the server. On every twentieth player tick, a
 * server player who has chosen a class here and also reports a DAC conflict gets attribute
 * modifiers suspended and a single chat warning. Logout and server stop clear the warned set and
 * the cache in LegacyDacCompatibility, so a returning player is rechecked and warned again.
 */
package com.alrinia.marshalscharge.compat.dac;

import com.alrinia.marshalscharge.rpg.PlayerRpgData;
import com.alrinia.marshalscharge.rpg.capability.ModCapabilities;
import com.alrinia.marshalscharge.rpg.stat.PlayerRpgStatService;

import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.server.ServerStoppedEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "marshals_charge", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class LegacyDacCompatibilityEvents {
    private static final Set<UUID> WARNED_PLAYERS = ConcurrentHashMap.newKeySet();

    private LegacyDacCompatibilityEvents() {
    }

    @SubscribeEvent
    public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
        // The check runs only at the END phase, only for server players, and only when f_19797_ is
        // a multiple of 20, so the reflective lookup does not run on every tick.
        if (event.phase != TickEvent.Phase.END
                || !(event.player instanceof ServerPlayer player)
                || player.f_19797_ % 20 != 0) {
            return;
        }

        // A missing capability counts as no selected class, so such players are never checked.
        boolean selectedHere = player.getCapability(ModCapabilities.PLAYER_RPG_DATA)
                .map(PlayerRpgData::hasSelectedClass)
                .orElse(false);

        if (!selectedHere || !LegacyDacCompatibility.hasConflictingClass(player)) {
            return;
        }

        // Suspension is reapplied on every qualifying tick while the conflict lasts; only the
        // message is limited.
        PlayerRpgStatService.suspendAttributeModifiers(player);
        UUID playerId = player.m_20148_();
        // add returns false once the UUID is present, so the message is sent once per player until
        // logout or server stop.
        if (WARNED_PLAYERS.add(playerId)) {
            player.m_213846_(Component.m_237113_(
                    "Waybound progression is suspended because this character already has DAC/DAC Extras class stats."));
        }
    }

    @SubscribeEvent
    public static void onLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        // The warned entry is removed for any player, but the cached result only for server
        // players.
        WARNED_PLAYERS.remove(event.getEntity().m_20148_());
        if (event.getEntity() instanceof ServerPlayer player) {
            LegacyDacCompatibility.clear(player);
        }
    }

    @SubscribeEvent
    public static void onServerStopped(ServerStoppedEvent event) {
        WARNED_PLAYERS.clear();
        LegacyDacCompatibility.resetAll();
    }
}
