// Stand-in for ParCool's stamina API: each player's stamina, which ParCool's actions spend.
package com.alrex.parcool.api;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;

import net.minecraft.world.entity.player.Player;

public final class Stamina {
    /** A player's stamina starts full at this maximum. */
    private static final int MAXIMUM = 2000;
    private static final Map<UUID, Stamina> BY_PLAYER = new HashMap<>();

    private final int maxValue;
    private int value;

    private Stamina(int maxValue) {
        this.maxValue = maxValue;
        this.value = maxValue;
    }

    /** The player's stamina; the client's player and the server's share it by their UUID. */
    public static Stamina get(Player player) {
        return BY_PLAYER.computeIfAbsent(Objects.requireNonNull(player, "player").m_20148_(), id -> new Stamina(MAXIMUM));
    }

    public int getValue() {
        return value;
    }

    public int getMaxValue() {
        return maxValue;
    }

    /** What a ParCool action does: spends AMOUNT (a negative amount recovers), within 0 and the maximum. */
    public void consume(int amount) {
        value = Math.max(0, Math.min(maxValue, value - amount));
    }
}
