// Stand-in for Epic Fight's ActionAnimation.
package yesman.epicfight.api.animation.types;

public class ActionAnimation extends yesman.epicfight.api.animation.types.StaticAnimation {
}
