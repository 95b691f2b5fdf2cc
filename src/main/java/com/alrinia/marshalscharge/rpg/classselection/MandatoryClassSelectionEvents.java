/*
 * Enforces the class-selection lock from MandatoryClassSelectionService through Forge events. Each
 * server player tick runs the service's tick, and the lock is checked in five handlers. Damage to
 * a locked player and that player's attacks, item use, block breaking and disallowed commands are
 * cancelled at HIGHEST priority, before later listeners run. Logout releases one player's lock
 * state, and server stop resets them all.
 */
package com.alrinia.marshalscharge.rpg.classselection;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.event.CommandEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingAttackEvent;
import net.minecraftforge.event.entity.player.AttackEntityEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.event.level.BlockEvent;
import net.minecraftforge.event.server.ServerStoppingEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Wires the class-selection quarantine into the game: a player without a class is frozen every
 * tick, cannot be hurt, attack, use items, break blocks or run commands other than the class
 * command and chat, until they select a class.
 */
@Mod.EventBusSubscriber(modid = "marshals_charge", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class MandatoryClassSelectionEvents {
    private MandatoryClassSelectionEvents() {
    }

    /** Runs once per tick, in the END phase, and only for server players. */
    @SubscribeEvent
    public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
        if (event.phase == TickEvent.Phase.END && event.player instanceof ServerPlayer player) {
            MandatoryClassSelectionService.tick(player);
        }
    }

    /** Cancelled at the highest priority so no other listener reacts to a refused hit. */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onIncomingDamage(LivingAttackEvent event) {
        // Only the locked player is shielded here; hits from a locked player are handled in
        // onAttack.
        if (event.getEntity() instanceof ServerPlayer player && MandatoryClassSelectionService.isLocked(player)) {
            event.setCanceled(true);
        }
    }

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onAttack(AttackEntityEvent event) {
        // The entity here is the attacker, so a locked player cannot strike anything.
        if (event.getEntity() instanceof ServerPlayer player && MandatoryClassSelectionService.isLocked(player)) {
            event.setCanceled(true);
        }
    }

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onInteract(PlayerInteractEvent.RightClickItem event) {
        // Covers item use from the hand; this handler does not subscribe to block or entity
        // interaction events.
        if (event.getEntity() instanceof ServerPlayer player && MandatoryClassSelectionService.isLocked(player)) {
            event.setCanceled(true);
        }
    }

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onBreakBlock(BlockEvent.BreakEvent event) {
        // BreakEvent names its player through getPlayer rather than getEntity.
        if (event.getPlayer() instanceof ServerPlayer player && MandatoryClassSelectionService.isLocked(player)) {
            event.setCanceled(true);
        }
    }

    /** Only the class command and chat commands stay available to a quarantined player. */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onCommand(CommandEvent event) {
        // The source is read from the parsed command, so the check sees who actually ran it.
        CommandSourceStack source = event.getParseResults().getContext().getSource();
        // Only player sources are checked, so console and other non-player sources run commands as
        // normal.
        if (source.m_81373_() instanceof ServerPlayer player
                && MandatoryClassSelectionService.isLocked(player)
                && !MandatoryClassSelectionService.isAllowedCommand(event.getParseResults().getReader().getString())) {
            event.setCanceled(true);
        }
    }

    /** The lock lives only in memory, so it is dropped when the player leaves. */
    @SubscribeEvent
    public static void onPlayerLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            // Releasing on logout means a returning player is judged afresh on the next tick or
            // check.
            MandatoryClassSelectionService.release(player);
        }
    }

    @SubscribeEvent
    public static void onServerStopping(ServerStoppingEvent event) {
        // Drops all lock state when the server stops.
        MandatoryClassSelectionService.resetAll();
    }
}
