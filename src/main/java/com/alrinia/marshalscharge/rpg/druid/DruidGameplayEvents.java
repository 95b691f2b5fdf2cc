/*
 * Routes Forge game-bus events to the druid services: damage and attack events drive Cultivate,
 * thorns reflection and the blocking of vanilla Thorns; death drives kill healing and Cultivate
 * cleanup; tick events advance Cultivate, Purifying Bloom, Verdant Pulse visuals and Grasping
 * Roots. Join, leave, logout, dimension change, clone and server stop clear each service's static
 * tracking, so that state is bounded by the entity, player or server it belongs to.
 */
package com.alrinia.marshalscharge.rpg.druid;

import com.alrinia.marshalscharge.content.item.DruidProgressionArmorItem;
import com.alrinia.marshalscharge.content.item.DruidRecruitArmorItem;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.item.enchantment.Enchantments;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.event.entity.EntityLeaveLevelEvent;
import net.minecraftforge.event.entity.living.LivingAttackEvent;
import net.minecraftforge.event.entity.living.LivingDamageEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.server.ServerStoppedEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/** Forge event boundary for implemented Druid effects. */
@Mod.EventBusSubscriber(modid = "marshals_charge", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class DruidGameplayEvents {
    private DruidGameplayEvents() {
    }

    /**
     * Lowest priority means this listener runs after the others on the amount they leave.
     * Cultivate runs first, so thorns sees an amount that a bloom may already have doubled.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onLivingDamage(LivingDamageEvent event) {
        DruidCultivateService.apply(event);
        DruidThornsService.reflect(event);
    }

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onLivingAttack(LivingAttackEvent event) {
        // Highest priority cancels the attack before other listeners see it when it is a
        // thorns-type hit caused by an active druid wearing druid armour with vanilla Thorns, so
        // that enchantment never strikes on a druid's behalf.
        if (event.getSource().m_276093_(DamageTypes.f_268440_)
                && event.getSource().m_7639_() instanceof ServerPlayer druid
                && DruidClassService.isActiveDruid(druid)
                && hasVanillaThornsOnDruidArmour(druid)) event.setCanceled(true);
    }

    /** True when any worn druid armour piece carries the vanilla Thorns enchantment. */
    private static boolean hasVanillaThornsOnDruidArmour(ServerPlayer druid) {
        for (ItemStack stack : druid.m_6168_()) {
            // Pieces that are not druid armour are skipped, so Thorns on other worn armour never
            // causes the cancel.
            if (!(stack.m_41720_() instanceof DruidRecruitArmorItem)
                    && !(stack.m_41720_() instanceof DruidProgressionArmorItem)) continue;
            if (EnchantmentHelper.m_44843_(Enchantments.f_44972_, stack) > 0) return true;
        }
        return false;
    }

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onLivingDeath(LivingDeathEvent event) {
        // Healing is checked before the dead target's marks are cleared, and the clear runs on
        // every death, whether or not a player caused it.
        if (event.getSource().m_7639_() instanceof ServerPlayer attacker) {
            DruidRecuperationService.healEligibleKillingBlow(attacker, event.getEntity(), event.getSource());
        }
        DruidCultivateService.clearTarget(event.getEntity().m_20148_());
    }

    @SubscribeEvent
    public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
        // Only the END phase and server-side players, so a client-side player never reaches the
        // static mark map.
        if (event.phase == TickEvent.Phase.END && event.player instanceof ServerPlayer player) {
            DruidCultivateService.tickOwner(player);
        }
    }

    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent event) {
        if (event.phase == TickEvent.Phase.END) {
            PurifyingBloomService.tickAll();
            VerdantPulseVfxService.tickAll();
        }
    }

    @SubscribeEvent
    public static void onLivingTick(LivingEvent.LivingTickEvent event) {
        // Runs for every living entity on the server side each tick; client levels are skipped.
        if (!event.getEntity().m_9236_().m_5776_()) GraspingRootsService.tick(event.getEntity());
    }

    @SubscribeEvent
    public static void onEntityJoin(EntityJoinLevelEvent event) {
        if (!event.getLevel().m_5776_() && event.getEntity() instanceof LivingEntity living) {
            GraspingRootsService.onEntityLoaded(living);
        }
    }

    @SubscribeEvent
    public static void onEntityLeave(EntityLeaveLevelEvent event) {
        if (!event.getLevel().m_5776_() && event.getEntity() instanceof LivingEntity living) {
            // Leaving the level drops roots and bloom tracking for that entity; Cultivate marks
            // are cleared only on death or by owner.
            GraspingRootsService.onEntityUnloaded(living);
            PurifyingBloomService.clear(living);
        }
    }

    @SubscribeEvent
    public static void onServerStopped(ServerStoppedEvent event) {
        // These services hold static state that would otherwise outlive the server inside the same
        // process.
        GraspingRootsService.resetTracking();
        PurifyingBloomService.resetTracking();
        VerdantPulseVfxService.resetTracking();
    }

    @SubscribeEvent
    public static void onLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        DruidCultivateService.clearOwner(event.getEntity().m_20148_());
    }

    @SubscribeEvent
    public static void onDimensionChange(PlayerEvent.PlayerChangedDimensionEvent event) {
        // Dimension change and respawn clone also clear the owner, so the player starts again with
        // no marks; clone uses the original player's UUID.
        DruidCultivateService.clearOwner(event.getEntity().m_20148_());
    }

    @SubscribeEvent
    public static void onClone(PlayerEvent.Clone event) {
        DruidCultivateService.clearOwner(event.getOriginal().m_20148_());
    }
}
