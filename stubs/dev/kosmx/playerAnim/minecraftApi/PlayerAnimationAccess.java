// Stand-in for Player Animator's access point: each client player's animation stack.
package dev.kosmx.playerAnim.minecraftApi;

import dev.kosmx.playerAnim.api.layered.AnimationStack;

import java.util.Map;
import java.util.Objects;
import java.util.WeakHashMap;

import net.minecraft.client.player.AbstractClientPlayer;

public final class PlayerAnimationAccess {
    /** A stack lives as long as its client player does. */
    private static final Map<AbstractClientPlayer, AnimationStack> STACKS = new WeakHashMap<>();

    private PlayerAnimationAccess() {
    }

    public static AnimationStack getPlayerAnimLayer(AbstractClientPlayer player) {
        return STACKS.computeIfAbsent(Objects.requireNonNull(player, "player"), key -> new AnimationStack());
    }
}
