/*
 * Forge event handlers that feed the resource service from server-side ticks and damage. At the
 * END phase of each server player's tick, recovery and decay run. A positive hit from a
 * ServerPlayer on an Enemy is first recorded for visual sync. It then either only refreshes combat
 * timing, when the player's combat state suppresses hostile gain, or goes through the
 * cooldown-gated hostile-hit gain. A positive hit on a ServerPlayer whose source m_7639_ is an
 * Enemy only refreshes that player's combat timing.
 */
package com.alrinia.marshalscharge.rpg.resource;

import com.alrinia.marshalscharge.rpg.PlayerCombatState;
import com.alrinia.marshalscharge.rpg.ability.RpgAbilityVisualSyncService;
import com.alrinia.marshalscharge.rpg.capability.ModCapabilities;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingDamageEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "marshals_charge", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class RpgResourceEvents {
    private RpgResourceEvents() {
    }

    @SubscribeEvent
    public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
        // Only the END phase and ServerPlayer instances pass, so recovery runs once per player
        // tick and only on the server.
        if (event.phase != TickEvent.Phase.END || !(event.player instanceof ServerPlayer player)) {
            return;
        }

        RpgResourceService.tickRecovery(player);
    }

    @SubscribeEvent
    public static void onLivingDamage(LivingDamageEvent event) {
        // Hits that deal no damage neither keep anyone in combat nor grant resource.
        if (event.getAmount() <= 0.0F) {
            return;
        }

        if (event.getEntity() instanceof Enemy && event.getSource().m_7639_() instanceof ServerPlayer attacker) {
            RpgAbilityVisualSyncService.recordHostileStrike(attacker);
            // A player with no combat-state capability counts as not suppressed and takes the gain
            // path.
            boolean suppressGain = attacker.getCapability(ModCapabilities.PLAYER_COMBAT_STATE)
                    .map(PlayerCombatState::isHostileResourceGainSuppressed)
                    .orElse(false);
            if (suppressGain) {
                RpgResourceService.markHostileCombat(attacker);
            } else {
                RpgResourceService.onCreditedHostileHit(attacker);
            }
        }

        if (event.getEntity() instanceof ServerPlayer victim
                && event.getSource().m_7639_() instanceof Enemy) {
            RpgResourceService.markHostileCombat(victim);
        }
    }
}
