// Stand-in for Player Animator's KeyframeAnimation: an animation known by its name; its keyframes are not modelled.
package dev.kosmx.playerAnim.core.data;

import java.util.Objects;

public final class KeyframeAnimation {
    private final String name;

    public KeyframeAnimation(String name) {
        this.name = Objects.requireNonNull(name, "name");
    }

    public String name() {
        return name;
    }
}
