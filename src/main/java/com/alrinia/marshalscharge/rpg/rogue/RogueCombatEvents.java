package com.alrinia.marshalscharge.rpg.rogue;

import com.alrinia.marshalscharge.rpg.party.PartyFriendlyFireEvents;

import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingAttackEvent;
import net.minecraftforge.event.entity.living.LivingDamageEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.server.ServerStoppedEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Canonical Forge lifecycle adapter for Rogue permitted damage resolution.
 */
@Mod.EventBusSubscriber(modid = "marshals_charge", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class RogueCombatEvents {
    private RogueCombatEvents() {
    }

    /**
     * Cancels an evadable hostile hit unless party friendly-fire rules already cancel it.
     */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onLivingAttack(LivingAttackEvent event) {
        // Only server players can evade; every other entity passes through untouched.
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        // A hit the party rules cancel is left to them, so it never rolls evasion, awards Resolve
        // or sends feedback.
        if (PartyFriendlyFireEvents.shouldCancel(player, event.getSource())) return;
        if (RogueCombatService.tryEvade(player, event.getSource())) {
            event.setCanceled(true);
            RogueEvasionFeedbackService.publish(player);
        }
    }

    /**
     * Resolves Premeditated Assault on a successful hit.
     */
    @SubscribeEvent(priority = EventPriority.LOW)
    public static void onPremeditatedLivingDamage(LivingDamageEvent event) {
        RoguePremeditatedAssaultService.resolveSuccessfulHit(event);
    }

    /**
     * Rewards rear hits with positive damage that were not already confirmed as a Backstab.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onLivingDamage(LivingDamageEvent event) {
        // Confirmation runs first and unconditionally. LOWEST priority sees the amount after other
        // handlers have changed it.
        boolean confirmedBackstab = BackstabDamageService.confirm(event);
        // The negated comparison also rejects NaN amounts. A confirmed Backstab skips the ordinary
        // rear-hit path here.
        if (!(event.getAmount() > 0.0f) || confirmedBackstab) return;
        if (event.getSource().m_7639_() instanceof ServerPlayer attacker) {
            RogueCombatService.onSuccessfulRearHit(attacker, event.getEntity(), event.getSource());
        }
    }

    /**
     * Owns the actual `LivingHurtEvent` damage-widening seam for Backstab and Premeditated.
     */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onLivingHurt(LivingHurtEvent event) {
        // Backstab widening is applied before the Premeditated amplification, and HIGHEST priority
        // puts both ahead of other hurt handlers.
        BackstabDamageService.apply(event);
        RoguePremeditatedAssaultService.amplifyImmuneTargetHit(event);
    }

    /**
     * Keeps the owning client's evasion readout in step with the server's value; nothing else
     * sends it, and the sync itself skips unchanged values.
     */
    @SubscribeEvent
    public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
        if (event.phase == TickEvent.Phase.END && event.player instanceof ServerPlayer player) {
            RogueEvasionRatingSyncService.sync(player, false);
        }
    }

    /**
     * A returning player's client starts empty, so the last value sent must not hold back the
     * next one.
     */
    @SubscribeEvent
    public static void onLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        RogueEvasionRatingSyncService.forget(event.getEntity().m_20148_());
    }

    @SubscribeEvent
    public static void onServerStopped(ServerStoppedEvent event) {
        RogueEvasionRatingSyncService.clear();
    }
}
