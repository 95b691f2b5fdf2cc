// Stand-in for Player Animator's KeyframeAnimationPlayer: a layer that plays one keyframe animation.
package dev.kosmx.playerAnim.api.layered;

import dev.kosmx.playerAnim.core.data.KeyframeAnimation;

import java.util.Objects;

/**
 * Only holds data; Player Animator's plays the keyframes.
 */
public class KeyframeAnimationPlayer implements IAnimation {
    private final KeyframeAnimation data;

    public KeyframeAnimationPlayer(KeyframeAnimation data) {
        this.data = Objects.requireNonNull(data, "data");
    }

    public KeyframeAnimation getData() {
        return data;
    }
}
