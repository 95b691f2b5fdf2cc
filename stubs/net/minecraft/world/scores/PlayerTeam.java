// Stand-in for Minecraft's PlayerTeam: a scoreboard team and the entry names (player names, entity UUIDs) on it.
package net.minecraft.world.scores;

import java.util.LinkedHashSet;
import java.util.Set;

public class PlayerTeam {
    private final String name;
    private final Set<String> members = new LinkedHashSet<>();

    PlayerTeam(String name) {
        this.name = name;
    }

    Set<String> members() {
        return members;
    }

    @Override
    public String toString() {
        return "PlayerTeam[" + name + ", " + members + "]";
    }
}
