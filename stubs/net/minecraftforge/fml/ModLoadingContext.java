// Stand-in for Forge's ModLoadingContext: per-mod registration of configs and extension points.
package net.minecraftforge.fml;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.function.Supplier;

public class ModLoadingContext {
    /**
     * One instance shared by every thread in this stub, unlike Forge, which keeps a separate
     * context per thread.
     */
    private static final ModLoadingContext INSTANCE = new ModLoadingContext();

    private String activeModId = "minecraft";
    private final Map<String, Map<Class<?>, Supplier<?>>> extensionPoints = new HashMap<>();

    public static ModLoadingContext get() {
        return INSTANCE;
    }

    /** The loader sets the mod whose constructor is running. */
    public void setActiveMod(String modId) {
        activeModId = modId;
    }

    public <T> void registerExtensionPoint(Class<T> point, Supplier<T> extension) {
        extensionPoints.computeIfAbsent(activeModId, id -> new HashMap<>()).put(point, extension);
    }

    /** The extension registered for the point by the active mod (the stand-in loads one mod). */
    public <T> Optional<T> getExtensionPoint(Class<T> point) {
        Supplier<?> supplier = extensionPoints.getOrDefault(activeModId, Map.of()).get(point);
        return supplier == null ? Optional.empty() : Optional.of(point.cast(supplier.get()));
    }
}
