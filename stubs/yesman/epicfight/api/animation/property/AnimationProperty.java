// Stand-in for Epic Fight's AnimationProperty: a typed, named setting of an animation.
package yesman.epicfight.api.animation.property;

public class AnimationProperty<T> {
    private final String name;

    protected AnimationProperty(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }

    public static class ActionAnimationProperty<T> extends AnimationProperty<T> {
        /** True holds the entity in place while the action plays. */
        public static final ActionAnimationProperty<Boolean> STOP_MOVEMENT = new ActionAnimationProperty<>("stop_movement");

        private ActionAnimationProperty(String name) {
            super(name);
        }
    }
}
