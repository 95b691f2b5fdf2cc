package com.alrinia.marshalscharge.rpg.rogue;

import com.alrinia.marshalscharge.dialogue.DialogueSessionService;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import net.minecraft.gametest.framework.GameTestServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.server.ServerStoppingEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Checks the shared arrival area every ten server ticks and opens the Rogue introduction on entry.
 */
@Mod.EventBusSubscriber(modid = "marshals_charge", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class RogueLodgeIntroductionEvents {
    /**
     * Latch set: a player in it is not offered the introduction again until they leave the area.
     */
    private static final Set<UUID> PLAYERS_INSIDE = new HashSet<>();

    private RogueLodgeIntroductionEvents() {
    }

    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent event) {
        // Runs only in the END phase, every tenth tick, and never on a game-test server.
        if (event.phase != TickEvent.Phase.END || event.getServer() instanceof GameTestServer || event.getServer().m_129921_() % 10 != 0) {
            return;
        }
        for (ServerPlayer player : event.getServer().m_6846_().m_11314_()) {
            boolean inside = RogueLodgeIntroductionService.isAtSharedArrival(player);
            if (!inside) {
                // Leaving clears the latch, so re-entering can reopen a still-pending
                // introduction.
                PLAYERS_INSIDE.remove(player.m_20148_());
            } else if (!RogueLodgeIntroductionService.isPending(player)) {
                // Keep restored and completed players latched until a genuine leave/re-enter cycle.
                PLAYERS_INSIDE.add(player.m_20148_());
            } else if (DialogueSessionService.hasPending(player)) {
                // Never open a new introduction while a pending dialogue still awaits delivery.
                PLAYERS_INSIDE.add(player.m_20148_());
            } else if (!PLAYERS_INSIDE.contains(player.m_20148_())) {
                // Latched only on OPENED; any other status retries at the next ten-tick check.
                RogueLodgeIntroductionService.OpenStatus status = RogueLodgeIntroductionService.openDordrictIntroduction(player);
                if (status == RogueLodgeIntroductionService.OpenStatus.OPENED) {
                    PLAYERS_INSIDE.add(player.m_20148_());
                }
            }
        }
    }

    /**
     * Holds a Rogue whose introduction opened at the arrival spot until it completes, so the
     * completion still finds them there; nothing else ticks the lock.
     */
    @SubscribeEvent
    public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
        if (event.phase == TickEvent.Phase.END && event.player instanceof ServerPlayer player) {
            RogueIntroductionLockService.tick(player);
        }
    }

    @SubscribeEvent
    public static void onLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        // Logout clears the latch, so a still-pending player is offered the introduction again
        // after reconnecting inside the area. The lock goes too; the reopened introduction takes
        // a fresh one.
        PLAYERS_INSIDE.remove(event.getEntity().m_20148_());
        if (event.getEntity() instanceof ServerPlayer player) {
            RogueIntroductionLockService.release(player);
        }
    }

    @SubscribeEvent
    public static void onServerStopping(ServerStoppingEvent event) {
        // Empties the static set and the lock anchors so nothing carries over into a later server
        // session in the same process.
        PLAYERS_INSIDE.clear();
        RogueIntroductionLockService.resetAll();
    }
}
