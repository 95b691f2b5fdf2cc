// Stand-in for Minecraft's Input: the movement keys a local player holds this tick.
package net.minecraft.client.player;

/**
 * Only crouch is kept, while the game's Input also holds the other movement keys.
 */
public class Input {
    /** shiftKeyDown: crouching. */
    public boolean f_108573_;
}
