// Stand-in for Player Animator's registry: the animations other mods ship, by id.
package dev.kosmx.playerAnim.minecraftApi;

import dev.kosmx.playerAnim.core.data.KeyframeAnimation;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import net.minecraft.resources.ResourceLocation;

public final class PlayerAnimationRegistry {
    private static final Map<ResourceLocation, KeyframeAnimation> ANIMATIONS = new HashMap<>();

    private PlayerAnimationRegistry() {
    }

    /** Null when no mod registered an animation under this id. */
    public static KeyframeAnimation getAnimation(ResourceLocation id) {
        return ANIMATIONS.get(id);
    }

    /** What loading a mod's animations does: the host registers those of the optional mods it starts with. */
    public static void register(ResourceLocation id, KeyframeAnimation animation) {
        // Player Animator loads these from player_animation resource files on reload; here callers
        // register them.
        ANIMATIONS.put(Objects.requireNonNull(id, "id"), Objects.requireNonNull(animation, "animation"));
    }
}
