// Stand-in for Player Animator's IAnimation: one layer a player's animation stack can hold.
package dev.kosmx.playerAnim.api.layered;

/**
 * Empty here; Player Animator's IAnimation declares isActive, tick and the transform methods.
 */
public interface IAnimation {
}
