/*
 * Connects Lodge logic to Forge game events. Choosing a Lodge class, or logging in as an eligible
 * player, queues discovery through LodgeWorldService. Server ticks run the scheduled retry and the
 * NPC integrity checks once per second. Entity joins can cancel a Renwald load or a stale
 * fixed-role NPC copy. The class-selection, login and tick handlers skip game test servers, but
 * the stale-copy check in onLodgeNpcLoad runs there as well.
 */
package com.alrinia.marshalscharge.content.structure;

import com.alrinia.marshalscharge.content.entity.renwald.RenwaldEntity;
import com.alrinia.marshalscharge.rpg.classselection.RpgClassSelectedEvent;

import net.minecraft.gametest.framework.GameTestServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "marshals_charge", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class LodgeWorldEvents {
    private LodgeWorldEvents() {
    }

    @SubscribeEvent
    public static void onClassSelected(RpgClassSelectedEvent event) {
        if (event.player().m_20194_() instanceof GameTestServer) {
            return;
        }
        var definition = event.definition();
        if (LodgeWorldService.isLodgeClass(definition.id())) {
            LodgeWorldService.discoverOrQueue(event.player());
        }
    }

    @SubscribeEvent
    public static void onPlayerLogin(PlayerEvent.PlayerLoggedInEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player) || player.m_20194_() instanceof GameTestServer) {
            return;
        }
        // Logins only queue discovery for players LodgeWorldService reports as eligible.
        if (!LodgeWorldService.isLodgeEligible(player)) {
            return;
        }
        LodgeWorldService.discoverOrQueue(player);
    }

    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent event) {
        // Acting only in the END phase keeps the work from running twice per tick.
        if (event.phase != TickEvent.Phase.END) {
            return;
        }
        // Runs once per second outside game tests.
        if (event.getServer() instanceof GameTestServer || event.getServer().m_129921_() % 20 != 0) {
            return;
        }
        LodgeWorldService.runScheduledRetry(event.getServer());
        LodgeNpcMarkerService.tickFixedRoleIntegrity(event.getServer());
        LodgeNpcMarkerService.tickRenwaldIntegrity(event.getServer());
    }

    @SubscribeEvent
    public static void onLodgeNpcLoad(EntityJoinLevelEvent event) {
        // A true result from reconcileRenwaldLoad cancels the join, so that Renwald never enters
        // the level. Other entities, and a Renwald on a game test server, fall through to the
        // stale-copy check.
        if (event.getEntity() instanceof RenwaldEntity renwald
                && !(renwald.m_20194_() instanceof GameTestServer)
                && LodgeNpcMarkerService.reconcileRenwaldLoad(renwald)) {
            event.setCanceled(true);
        } else if (LodgeNpcMarkerService.isStaleFixedRoleCopy(event.getEntity())) {
            event.setCanceled(true);
        }
    }
}
