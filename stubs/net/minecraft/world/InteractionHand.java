// Stand-in for Minecraft's InteractionHand: the hand a player uses.
package net.minecraft.world;

public enum InteractionHand {
    /**
     * No OFF_HAND here.
     */
    MAIN_HAND
}
