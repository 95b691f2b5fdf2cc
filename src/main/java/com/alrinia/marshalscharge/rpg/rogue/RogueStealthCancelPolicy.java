/*
 * Pure rule for asking to cancel stealth: only on the tick the crouch key goes from up to down,
 * while stealth is active and no screen is open.
 */
package com.alrinia.marshalscharge.rpg.rogue;

public final class RogueStealthCancelPolicy {
    private RogueStealthCancelPolicy() {
    }

    public static boolean shouldRequest(
            boolean stealthActive,
            boolean crouchIsDown,
            boolean crouchWasDown,
            boolean screenOpen) {
        return stealthActive && crouchIsDown && !crouchWasDown && !screenOpen;
    }
}
