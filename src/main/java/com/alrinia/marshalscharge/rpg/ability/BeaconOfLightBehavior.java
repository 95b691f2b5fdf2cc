/*
 * Runs Beacon of Light as a toggle. While the runtime is enabled, each tick sets a light block
 * near the player whose level follows how full the first cost resource is. BeaconOfLightService
 * owns the placed block. Enabling refreshes first, then plays a sound and an 8-particle burst, and
 * each tick emits one particle. Disabling hands the block back to the service and plays a closing
 * sound.
 */
package com.alrinia.marshalscharge.rpg.ability;

import com.alrinia.marshalscharge.rpg.PlayerRpgData;
import com.alrinia.marshalscharge.rpg.capability.ModCapabilities;
import com.alrinia.marshalscharge.rpg.definition.RpgDefinitionRegistry;
import com.alrinia.marshalscharge.rpg.definition.RpgResourceDefinition;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;

public final class BeaconOfLightBehavior implements RpgAbilityBehavior {
    private static final int MAX_LIGHT_LEVEL = 15;

    @Override
    public void execute(ExecutionContext context) {
        // The light is a toggle lifecycle; there is no instantaneous action.
    }

    @Override
    public void onRuntimeEnabled(ExecutionContext context) {
        // The light is placed before the sound and particles, so the cue matches a block that
        // already exists.
        refresh(context);
        context.player().m_284548_().m_5594_(null, context.player().m_20183_(),
                SoundEvents.f_11736_, SoundSource.PLAYERS, 0.65f, 1.2f);
        emitGlow(context, 8);
    }

    @Override
    public void onRuntimeTick(ExecutionContext context) {
        refresh(context);
        emitGlow(context, 1);
    }

    @Override
    public void onRuntimeDisabled(ExecutionContext context) {
        // Releasing through the service restores the original block once no other player shares
        // the cell.
        BeaconOfLightService.release(context.player());
        context.player().m_284548_().m_5594_(null, context.player().m_20183_(),
                SoundEvents.f_11738_, SoundSource.PLAYERS, 0.55f, 1.25f);
    }

    /**
     * Maps resource fill to a light level from 1 to 15, rounding up. 10 of 20 gives ceil(7.5) = 8,
     * 30 of 20 clamps to 15, and 0 gives 1. A maximum below 1 throws instead of dividing by zero.
     */
    static int brightnessFor(int currentAmount, int maximumAmount) {
        if (maximumAmount < 1) {
            throw new IllegalArgumentException("maximumAmount must be positive");
        }
        int clamped = Math.max(0, Math.min(maximumAmount, currentAmount));
        // Keep a minimal glow even when the resource is empty.
        return Math.max(1, (int) Math.ceil(MAX_LIGHT_LEVEL * ((double) clamped / maximumAmount)));
    }

    /**
     * The tracked resource is the resource of the first cost entry. If the player has no RPG data,
     * the ability has no cost, or the resource is not registered, the light is released instead of
     * left at a stale level.
     */
    private static void refresh(ExecutionContext context) {
        PlayerRpgData data = context.player().getCapability(ModCapabilities.PLAYER_RPG_DATA).resolve().orElse(null);
        ResourceLocation resourceId = context.definition().costs().stream().findFirst()
                .map(cost -> cost.resourceId())
                .orElse(null);
        RpgResourceDefinition resource = resourceId == null
                ? null
                : RpgDefinitionRegistry.instance().findResource(resourceId).orElse(null);
        if (data == null || resource == null) {
            BeaconOfLightService.release(context.player());
            return;
        }
        // A resource with no stored amount counts as 0, which still gives brightness 1.
        int current = data.resourceAmounts().getOrDefault(resource.id(), 0);
        BeaconOfLightService.refresh(context.player(), brightnessFor(current, resource.maximumAmount()));
    }

    private static void emitGlow(ExecutionContext context, int count) {
        // The enable burst (8) and the per-tick pulse (1) differ only in count; the spread and
        // speed are fixed.
        context.player().m_284548_().m_8767_(ParticleTypes.f_175827_,
                context.player().m_20185_(), context.player().m_20186_() + 1.0,
                context.player().m_20189_(), count, 0.35, 0.55, 0.35, 0.01);
    }
}
