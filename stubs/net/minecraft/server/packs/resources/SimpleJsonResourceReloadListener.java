// Stand-in for Minecraft's SimpleJsonResourceReloadListener: reads data/<ns>/<directory>/**/*.json into a map and applies it.
package net.minecraft.server.packs.resources;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import java.io.IOException;
import java.io.Reader;
import java.util.HashMap;
import java.util.Map;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.profiling.ProfilerFiller;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class SimpleJsonResourceReloadListener implements PreparableReloadListener {
    private static final Logger LOGGER = LoggerFactory.getLogger(SimpleJsonResourceReloadListener.class);
    private static final String EXTENSION = ".json";

    private final Gson gson;
    private final String directory;

    protected SimpleJsonResourceReloadListener(Gson gson, String directory) {
        this.gson = gson;
        this.directory = directory;
    }

    /**
     * The prepare step: every readable JSON file keyed {@code <ns>:<path without .json>}. A file that
     * cannot be read or parsed is logged and left out, as the game does.
     */
    protected Map<ResourceLocation, JsonElement> prepare(ResourceManager manager) {
        Map<ResourceLocation, JsonElement> result = new HashMap<>();
        String prefix = directory + "/";
        manager.listResources(directory, id -> id.m_135815_().endsWith(EXTENSION)).forEach((fileId, resource) -> {
            String path = fileId.m_135815_();
            ResourceLocation id = ResourceLocation.m_214293_(fileId.m_135827_(),
                    path.substring(prefix.length(), path.length() - EXTENSION.length()));
            try (Reader reader = resource.m_215508_()) {
                JsonElement json = gson.fromJson(reader, JsonElement.class);
                if (json == null) {
                    LOGGER.error("Couldn't load data file {} from {} as it's null or empty", id, fileId);
                } else if (result.putIfAbsent(id, json) != null) {
                    throw new IllegalStateException("Duplicate data file ignored with ID " + id);
                }
            } catch (IOException | JsonParseException | IllegalArgumentException e) {
                LOGGER.error("Couldn't parse data file {} from {}", id, fileId, e);
            }
        });
        return result;
    }

    /** The apply step; some listeners override this, others override {@link #m_5787_}. */
    protected abstract void apply(Map<ResourceLocation, JsonElement> jsonById, ResourceManager manager,
            ProfilerFiller profiler);

    /** apply under the game's name; calls {@link #apply}. */
    protected void m_5787_(Map<ResourceLocation, JsonElement> jsonById, ResourceManager manager,
            ProfilerFiller profiler) {
        apply(jsonById, manager, profiler);
    }

    @Override
    public void reloadFrom(ResourceManager manager) {
        // Here prepare and apply run back to back. The game prepares every listener before any of
        // them applies.
        m_5787_(prepare(manager), manager, ProfilerFiller.INACTIVE);
    }
}
