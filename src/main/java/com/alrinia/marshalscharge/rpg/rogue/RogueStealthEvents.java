/*
 * Forge event handlers keep stealth and vanish in step with what a server player does. The
 * end-phase player tick advances stealth charging and vanish expiry. Target changes toward hidden
 * players are blocked. Damage, attacks, block hits and item use break stealth or vanish under
 * different conditions. The handlers run at LOWEST priority so they see the final new target and
 * the cancellation state set by other listeners.
 */
package com.alrinia.marshalscharge.rpg.rogue;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingChangeTargetEvent;
import net.minecraftforge.event.entity.living.LivingDamageEvent;
import net.minecraftforge.event.entity.player.AttackEntityEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "marshals_charge", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class RogueStealthEvents {
    private RogueStealthEvents() {
    }

    @SubscribeEvent
    public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
        // Stealth is ticked before vanish. So on the tick vanish expires, stealth eligibility
        // still counts the player as vanished, and the vanish clear happens afterwards.
        if (event.phase == TickEvent.Phase.END && event.player instanceof ServerPlayer player) {
            RogueStealthService.tick(player);
            RogueVanishService.tick(player);
        }
    }

    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onTargetChanged(LivingChangeTargetEvent event) {
        // Only Mob targeters are affected. Running last means this null target overrides any
        // target set by earlier listeners.
        if (event.getEntity() instanceof Mob
                && event.getNewTarget() instanceof ServerPlayer player
                && (RogueStealthService.isStealthed(player) || RogueVanishService.isVanished(player))) {
            event.setNewTarget(null);
        }
    }

    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onPositiveDamage(LivingDamageEvent event) {
        // A player who takes positive damage loses stealth unless vanished.
        if (event.getAmount() > 0.0F
                && event.getEntity() instanceof ServerPlayer player
                && !RogueVanishService.isVanished(player)) {
            RogueStealthService.breakStealth(player);
        }
        // The player behind the damage source also loses stealth. For an armed hit,
        // resolveSuccessfulHit has already broken it, so this second call finds nothing active and
        // skips the sync.
        if (event.getAmount() > 0.0F
                && event.getSource().m_7639_() instanceof ServerPlayer attacker) {
            RogueStealthService.breakStealth(attacker);
        }
    }

    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onEntityHit(AttackEntityEvent event) {
        // Vanish breaks on any attack attempt, even a cancelled one.
        if (event.getEntity() instanceof ServerPlayer player) {
            RogueVanishService.breakVanish(player);
        }
        // For non-living targets stealth breaks at once. For living targets it normally breaks
        // only when positive damage lands, in onPositiveDamage.
        if (!event.isCanceled()
                && !(event.getTarget() instanceof LivingEntity)
                && event.getEntity() instanceof ServerPlayer player) {
            RogueStealthService.breakStealth(player);
        }
        // An armed player attacking an ineligible living target loses stealth immediately, because
        // that hit would never reach the assault logic.
        if (event.getTarget() instanceof LivingEntity target
                && event.getEntity() instanceof ServerPlayer player
                && RoguePremeditatedAssaultService.isArmed(player)
                && !RoguePremeditatedAssaultService.isEligibleTarget(player, target)) {
            RogueStealthService.breakStealth(player);
        }
    }

    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onBlockHit(PlayerInteractEvent.LeftClickBlock event) {
        // Only the START action counts, so holding the button through later actions does not
        // repeat the break.
        if (event.getAction() == PlayerInteractEvent.LeftClickBlock.Action.START
                && event.getEntity() instanceof ServerPlayer player) {
            RogueVanishService.breakVanish(player);
        }
        // Stealth breaks only for uncancelled starts on a block whose state fails m_60795_.
        if (!event.isCanceled()
                && event.getAction() == PlayerInteractEvent.LeftClickBlock.Action.START
                && event.getEntity() instanceof ServerPlayer player
                && !event.getLevel().m_8055_(event.getPos()).m_60795_()) {
            RogueStealthService.breakStealth(player);
        }
    }

    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onUseItem(PlayerInteractEvent.RightClickItem event) {
        breakForItemUse(event);
    }

    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onUseItemOnBlock(PlayerInteractEvent.RightClickBlock event) {
        breakForItemUse(event);
    }

    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onUseItemOnEntity(PlayerInteractEvent.EntityInteract event) {
        breakForItemUse(event);
    }

    /**
     * Shared by all three right-click events. Stealth breaks only when the event is not cancelled,
     * the stack fails m_41619_, and the player is not vanished, so vanished players keep stealth
     * while using items.
     */
    private static void breakForItemUse(PlayerInteractEvent event) {
        if (!event.isCanceled()
                && event.getEntity() instanceof ServerPlayer player
                && !event.getItemStack().m_41619_()
                && !RogueVanishService.isVanished(player)) {
            RogueStealthService.breakStealth(player);
        }
    }
}
