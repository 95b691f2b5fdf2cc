// Stand-in for Player Animator's AnimationStack: a player's animation layers by priority; the highest one shows.
package dev.kosmx.playerAnim.api.layered;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Objects;

public class AnimationStack {
    private final List<Layer> layers = new ArrayList<>();

    public void addAnimLayer(int priority, IAnimation animation) {
        layers.add(new Layer(priority, Objects.requireNonNull(animation, "animation")));
    }

    /** Returns whether the animation was one of the layers. */
    public boolean removeLayer(IAnimation animation) {
        return layers.removeIf(layer -> layer.animation() == animation);
    }

    /** The layer a player shows: the one of highest priority; null without layers. */
    public IAnimation top() {
        // Player Animator applies every active layer in priority order; here only the top one
        // counts.
        return layers.stream().max(Comparator.comparingInt(Layer::priority)).map(Layer::animation).orElse(null);
    }

    private record Layer(int priority, IAnimation animation) {
    }
}
