// Stand-in for Forge's ModList: which mods are loaded. Optional compat mods are absent here.
package net.minecraftforge.fml;

import java.util.List;
import java.util.Set;
import java.util.TreeSet;

public final class ModList {
    private static final ModList INSTANCE = new ModList(List.of("marshals_charge", "forge", "minecraft", "epicfight"));

    private final Set<String> modIds;

    private ModList(List<String> modIds) {
        this.modIds = new TreeSet<>(modIds);
    }

    public static ModList get() {
        return INSTANCE;
    }

    public boolean isLoaded(String modId) {
        return modIds.contains(modId);
    }
}
