/*
 * Forge event handlers that give each Player a PlayerRpgCapabilityProvider and carry RPG state
 * across clone, respawn and dimension change. On clone, the old player's capabilities are revived
 * just long enough to copy the data, and the persistence guard then reconciles and snapshots it.
 * After respawn, runtime ability state is rebuilt and combat state reset; after a dimension
 * change, runtime state is torn down and combat state reset.
 */
package com.alrinia.marshalscharge.rpg.capability;

import com.alrinia.marshalscharge.rpg.PlayerCombatState;
import com.alrinia.marshalscharge.rpg.PlayerRpgData;
import com.alrinia.marshalscharge.rpg.ability.RpgAbilityRuntimeService;
import com.alrinia.marshalscharge.rpg.persistence.PlayerRpgPersistenceGuard;
import com.alrinia.marshalscharge.rpg.resource.RpgResourceService;

import java.util.Objects;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.event.AttachCapabilitiesEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Attaches the player RPG capabilities, copies persistent data when a player is cloned, and
 * resets the volatile combat state after respawn and dimension changes.
 */
@Mod.EventBusSubscriber(modid = "marshals_charge", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class PlayerRpgEvents {
    private static final ResourceLocation PLAYER_RPG_ATTACHMENT_ID = Objects.requireNonNull(ResourceLocation.m_214293_("marshals_charge", "player_rpg"));

    private PlayerRpgEvents() {}

    @SubscribeEvent
    public static void attachPlayerCapabilities(AttachCapabilitiesEvent<Entity> event) {
        // Only players get the provider; other entities are ignored.
        if (!(event.getObject() instanceof Player)) return;
        PlayerRpgCapabilityProvider provider = new PlayerRpgCapabilityProvider();
        event.addCapability(PLAYER_RPG_ATTACHMENT_ID, provider);
        // Invalidating on this listener stops the provider's optionals from outliving the entity.
        event.addListener(provider::invalidate);
    }

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void copyPlayerData(PlayerEvent.Clone event) {
        Player original = event.getOriginal();
        // The original's capabilities are revived only to read its data, and the finally block
        // invalidates them again even if copying throws.
        original.reviveCaps();
        try {
            PlayerRpgData oldData = original.getCapability(ModCapabilities.PLAYER_RPG_DATA).resolve().orElse(null);
            event.getEntity().getCapability(ModCapabilities.PLAYER_RPG_DATA).ifPresent(newData -> {
                // If the old player had no data, the new player keeps its fresh defaults.
                if (oldData != null) newData.copyFrom(oldData);
                if (event.getEntity() instanceof ServerPlayer serverEntity) {
                    PlayerRpgPersistenceGuard.copyShadow(original, serverEntity);
                    PlayerRpgPersistenceGuard.reconcile(serverEntity);
                }
                // The respawn amount is applied after reconciling and before the snapshot, so the
                // snapshot holds the value the player respawns with.
                if (event.isWasDeath()) RpgResourceService.applyRespawnAmount(newData);
                if (event.getEntity() instanceof ServerPlayer serverEntity) {
                    PlayerRpgPersistenceGuard.snapshot(serverEntity, newData);
                }
            });
        } finally {
            original.invalidateCaps();
        }
    }

    /**
     * Lowest priority makes this run after other handlers of the respawn event.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void reconcileRuntimeAfterRespawn(PlayerEvent.PlayerRespawnEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) reconcileRuntimeAfterRespawn(player);
    }

    /**
     * Public so the guard reconcile, combat reset and runtime reconcile can run in this order
     * without an event.
     */
    public static void reconcileRuntimeAfterRespawn(ServerPlayer player) {
        PlayerRpgPersistenceGuard.reconcile(player);
        player.getCapability(ModCapabilities.PLAYER_COMBAT_STATE).ifPresent(PlayerCombatState::reset);
        RpgAbilityRuntimeService.reconcileNow(player);
    }

    @SubscribeEvent
    public static void resetCombatStateAfterDimensionChange(PlayerEvent.PlayerChangedDimensionEvent event) {
        // Runtime abilities are torn down only for server players, while combat state is reset for
        // whichever Player the event carries.
        if (event.getEntity() instanceof ServerPlayer player) RpgAbilityRuntimeService.teardownAll(player);
        event.getEntity().getCapability(ModCapabilities.PLAYER_COMBAT_STATE).ifPresent(PlayerCombatState::reset);
    }
}
