// Stand-in for Epic Fight's Animator.
package yesman.epicfight.api.animation;

public class Animator {
}
