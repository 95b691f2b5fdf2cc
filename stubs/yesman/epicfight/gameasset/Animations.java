// Stand-in for Epic Fight's Animations: the built-in biped animations the mod names.
package yesman.epicfight.gameasset;

import yesman.epicfight.api.animation.AnimationManager;
import yesman.epicfight.api.animation.types.StaticAnimation;

public class Animations {
    private static final AnimationManager.AnimationBuilder BUILDER = new AnimationManager.AnimationBuilder("epicfight");

    public static final AnimationManager.AnimationAccessor<StaticAnimation> BIPED_CREATIVE_IDLE =
            living("biped/living/creative_idle");
    public static final AnimationManager.AnimationAccessor<StaticAnimation> BIPED_WALK = living("biped/living/walk");
    public static final AnimationManager.AnimationAccessor<StaticAnimation> BIPED_MOUNT = living("biped/living/mount");
    public static final AnimationManager.AnimationAccessor<StaticAnimation> BIPED_DEATH = living("biped/living/death");
    public static final AnimationManager.AnimationAccessor<StaticAnimation> BIPED_HIT_SHORT =
            living("biped/combat/hit_short");

    private Animations() {
    }

    private static AnimationManager.AnimationAccessor<StaticAnimation> living(String path) {
        return BUILDER.nextAccessor(path, accessor -> new StaticAnimation(0.15F, accessor, Armatures.BIPED));
    }
}
