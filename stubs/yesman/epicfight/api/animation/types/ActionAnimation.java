// Stand-in for Epic Fight's ActionAnimation: a one-shot animation with action properties.
package yesman.epicfight.api.animation.types;

import yesman.epicfight.api.animation.AnimationManager;
import yesman.epicfight.api.animation.property.AnimationProperty;
import yesman.epicfight.api.model.Armature;

public class ActionAnimation extends StaticAnimation {

    public ActionAnimation(float transitionTime, AnimationManager.AnimationAccessor<? extends ActionAnimation> accessor,
            Armature armature) {
        super(transitionTime, accessor, armature);
    }

    public <V> ActionAnimation addProperty(AnimationProperty.ActionAnimationProperty<V> property, V value) {
        properties.put(property, value);
        return this;
    }
}
