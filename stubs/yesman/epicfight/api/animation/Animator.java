// Stand-in for Epic Fight's Animator: which animation each living motion plays, and the action animation playing now.
package yesman.epicfight.api.animation;

import java.util.EnumMap;
import java.util.Map;

import yesman.epicfight.api.animation.types.StaticAnimation;
import yesman.epicfight.api.asset.AssetAccessor;

public class Animator {
    private final Map<LivingMotions, AssetAccessor<? extends StaticAnimation>> livingAnimations =
            new EnumMap<>(LivingMotions.class);
    private AssetAccessor<? extends StaticAnimation> playing;
    private float convertTimeModifier;

    /** A later call for the same motion replaces the earlier animation. */
    public void addLivingAnimation(LivingMotions motion, AssetAccessor<? extends StaticAnimation> animation) {
        livingAnimations.put(motion, animation);
    }

    /**
     * Only records the animation and modifier, which nothing here reads; Epic Fight's animators
     * start playing it.
     */
    public void playAnimation(AssetAccessor<? extends StaticAnimation> animation, float convertTimeModifier) {
        this.playing = animation;
        this.convertTimeModifier = convertTimeModifier;
    }
}
