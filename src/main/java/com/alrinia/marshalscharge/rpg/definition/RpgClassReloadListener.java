package com.alrinia.marshalscharge.rpg.definition;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.alrinia.marshalscharge.MarshalsCharge;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.server.packs.resources.SimpleJsonResourceReloadListener;
import net.minecraft.util.profiling.ProfilerFiller;

/**
 * Data-pack loader for {@code data/<namespace>/rpg_classes/<path>.json}. The whole set is parsed
 * strictly and only installed once every file loaded; a single invalid class rejects the reload and
 * leaves the previous definitions active.
 */
public final class RpgClassReloadListener extends SimpleJsonResourceReloadListener {
    /**
     * Resolved by the superclass into data/<namespace>/rpg_classes/, and the file path becomes the
     * class ID.
     */
    public static final String DIRECTORY = "rpg_classes";

    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    public RpgClassReloadListener() {
        super(GSON, DIRECTORY);
    }

    @Override
    protected void apply(final Map<ResourceLocation, JsonElement> jsonById,
                         final ResourceManager resourceManager, final ProfilerFiller profiler) {
        final int classCount = replaceFromJson(jsonById);
        MarshalsCharge.LOGGER.info("Loaded {} RPG class definition(s)", classCount);
    }

    /** Parses and installs the complete map, returning the installed class count. */
    static int replaceFromJson(final Map<ResourceLocation, JsonElement> jsonById) {
        final List<RpgClassDefinition> replacement = new ArrayList<>();
        final List<String> failures = new ArrayList<>();
        // Every file is parsed before any is installed, so one reload reports the failures of all
        // files rather than stopping at the first.
        jsonById.forEach((id, json) -> {
            try { replacement.add(RpgClassDefinitionParser.parse(id, json)); } catch (JsonParseException exception) {
                failures.add(exception.getMessage());
            }
        });
        // Throwing here skips replaceClasses, so the registry keeps its previous classes. An empty
        // map with no failures still installs an empty set.
        if (!failures.isEmpty()) {
            throw new JsonParseException("RPG class reload rejected; existing definitions remain active:\n - "
                    + String.join("\n - ", failures));
        }
        RpgDefinitionRegistry.instance().replaceClasses(replacement);
        return replacement.size();
    }
}
