/*
 * Plays the desperate fury surge action animation on a server player through Epic Fight,
 * synchronized with clients.
 */
package com.alrinia.marshalscharge.compat.epicfight;

import net.minecraft.server.level.ServerPlayer;

import yesman.epicfight.world.capabilities.EpicFightCapabilities;

public final class DesperateFuryAnimationPresentation {
    private DesperateFuryAnimationPresentation() {
    }

    public static void play(ServerPlayer player) {
        // Stays null until Epic Fight's animation registry event has built it, so nothing plays
        // before then.
        if (TripAnimations.DESPERATE_FURY_SURGE == null) {
            return;
        }
        // A player with no Epic Fight patch gets nothing.
        EpicFightCapabilities.getServerPlayerPatchAsOptional(player)
                .ifPresent(patch -> patch.playAnimationSynchronized(TripAnimations.DESPERATE_FURY_SURGE, 0.0F));
    }
}
