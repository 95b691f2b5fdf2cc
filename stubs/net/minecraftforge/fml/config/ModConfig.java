// Stand-in for Forge's ModConfig: a registered config spec with its file name, named for its side.
package net.minecraftforge.fml.config;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraftforge.common.ForgeConfigSpec;

public class ModConfig {
    private static final List<ModConfig> REGISTERED = new ArrayList<>();

    private final ForgeConfigSpec spec;
    private final String fileName;

    public ModConfig(Type type, ForgeConfigSpec spec, String modId) {
        this.spec = spec;
        this.fileName = modId + "-" + type.extension() + ".toml";
        synchronized (REGISTERED) {
            REGISTERED.add(this);
        }
    }

    /** Every config registered so far, in registration order. */
    public static List<ModConfig> registered() {
        synchronized (REGISTERED) {
            return List.copyOf(REGISTERED);
        }
    }

    /**
     * Loads every registered config (all are of the one type, CLIENT): from {@code directory/fileName}
     * when a directory is given (created with defaults when absent), else with its defaults in memory.
     */
    public static void loadAll(Path directory) {
        for (ModConfig config : registered()) {
            if (directory == null) config.spec.loadDefaults();
            else config.spec.load(directory.resolve(config.fileName));
        }
    }

    public static enum Type {
        /**
         * Only CLIENT exists in this stub; Forge also defines COMMON and SERVER.
         */
        CLIENT;

        public String extension() {
            return name().toLowerCase(Locale.ROOT);
        }
    }
}
