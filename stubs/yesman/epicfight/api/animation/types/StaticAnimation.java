// Stand-in for Epic Fight's StaticAnimation: an animation's id, armature, blend-in time and properties; no keyframes.
package yesman.epicfight.api.animation.types;

import java.util.HashMap;
import java.util.Map;

import yesman.epicfight.api.animation.AnimationManager;
import yesman.epicfight.api.animation.property.AnimationProperty;
import yesman.epicfight.api.model.Armature;

public class StaticAnimation {
    protected final AnimationManager.AnimationAccessor<? extends StaticAnimation> accessor;
    protected final Armature armature;
    protected final float transitionTime;
    protected final Map<AnimationProperty<?>, Object> properties = new HashMap<>();

    public StaticAnimation(float transitionTime, AnimationManager.AnimationAccessor<? extends StaticAnimation> accessor,
            Armature armature) {
        this.transitionTime = transitionTime;
        this.accessor = accessor;
        this.armature = armature;
    }

    @Override
    public String toString() {
        return accessor.registryName().toString();
    }
}
