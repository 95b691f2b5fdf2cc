// Stand-in for Forge's ModList: which mods are loaded. Optional compat mods are absent unless the host starts with them.
package net.minecraftforge.fml;

import java.util.Collection;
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

    /** The optional mods the host was started with join the list; before the mod is constructed. */
    public static void addOptional(Collection<String> modIds) {
        INSTANCE.modIds.addAll(modIds);
    }

    public boolean isLoaded(String modId) {
        return modIds.contains(modId);
    }
}
