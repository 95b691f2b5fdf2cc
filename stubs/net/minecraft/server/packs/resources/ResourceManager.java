// Stand-in for Minecraft's ResourceManager: looks up pack files by id.
package net.minecraft.server.packs.resources;

import java.util.Map;
import java.util.function.Predicate;
import net.minecraft.resources.ResourceLocation;

public interface ResourceManager extends ResourceProvider {
    /**
     * Every file under {@code <root>/<namespace>/<directory>/} (any depth) whose id
     * passes the filter, keyed by {@code namespace:directory/…} with the file extension kept.
     */
    Map<ResourceLocation, Resource> listResources(String directory, Predicate<ResourceLocation> filter);
}
