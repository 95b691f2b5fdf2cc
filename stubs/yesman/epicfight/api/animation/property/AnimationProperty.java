// Stand-in for Epic Fight's AnimationProperty.
package yesman.epicfight.api.animation.property;

public class AnimationProperty<T> {

    public static class ActionAnimationProperty<T> extends yesman.epicfight.api.animation.property.AnimationProperty<T> {
    }
}
