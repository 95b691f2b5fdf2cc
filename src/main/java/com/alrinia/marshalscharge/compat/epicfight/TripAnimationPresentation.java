/*
 * Plays the trip hook pull action animation on a server player through Epic Fight, synchronized
 * with clients.
 */
package com.alrinia.marshalscharge.compat.epicfight;

import net.minecraft.server.level.ServerPlayer;

import yesman.epicfight.world.capabilities.EpicFightCapabilities;

public final class TripAnimationPresentation {
    private TripAnimationPresentation() {
    }

    public static void play(ServerPlayer player) {
        // Stays null until the animation registry event builds it, and nothing plays before then.
        if (TripAnimations.TRIP_HOOK_PULL == null) {
            return;
        }
        // A player with no Epic Fight patch gets nothing.
        EpicFightCapabilities.getServerPlayerPatchAsOptional(player)
                .ifPresent(patch -> patch.playAnimationSynchronized(TripAnimations.TRIP_HOOK_PULL, 0.0F));
    }
}
