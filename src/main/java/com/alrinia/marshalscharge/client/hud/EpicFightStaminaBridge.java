/*
 * Reads the local player's Epic Fight stamina each frame and turns it into a current and maximum
 * pair for drawing. It returns nothing when there is no player or patch, or when the numbers are
 * unusable.
 */
package com.alrinia.marshalscharge.client.hud;

import java.util.Optional;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.util.Mth;

import yesman.epicfight.client.world.capabilites.entitypatch.player.LocalPlayerPatch;
import yesman.epicfight.world.capabilities.EpicFightCapabilities;

/** Reads Epic Fight's local-player stamina for the HUD. */
final class EpicFightStaminaBridge {
    private EpicFightStaminaBridge() {
    }

    static Optional<Snapshot> snapshot(float partialTick) {
        LocalPlayer player = Minecraft.m_91087_().f_91074_;
        LocalPlayerPatch patch = player == null ? null : EpicFightCapabilities.getLocalPlayerPatch(player);
        if (patch == null) {
            return Optional.empty();
        }
        // Interpolates between last tick's stamina and this tick's stamina so the bar moves
        // smoothly between ticks. With old 10, new 12 and a partial tick of 0.5, the result is 11.
        float current = Mth.m_14179_(
                Mth.m_14036_(partialTick, 0.0F, 1.0F),
                patch.getStaminaO(),
                patch.getStamina());
        return normalize(current, patch.getMaxStamina());
    }

    /**
     * Rejects NaN, infinite or non-positive maxima, then clamps current into zero to maximum, so a
     * current of 15 with a maximum of 10 becomes 10.
     */
    static Optional<Snapshot> normalize(float current, float maximum) {
        if (!Float.isFinite(current)
                || !Float.isFinite(maximum)
                || maximum <= 0.0F) {
            return Optional.empty();
        }
        return Optional.of(new Snapshot(Mth.m_14036_(current, 0.0F, maximum), maximum));
    }

    record Snapshot(float current, float maximum) {
    }
}
