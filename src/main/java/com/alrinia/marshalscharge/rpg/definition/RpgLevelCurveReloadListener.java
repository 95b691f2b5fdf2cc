/*
 * Reloads level curves from the rpg_level_curves JSON directory and publishes them to the shared
 * registry as one batch. Each file is parsed on its own and parse errors are gathered. The
 * registry is replaced only when every file parsed, and the loaded count is then logged.
 */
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

public final class RpgLevelCurveReloadListener extends SimpleJsonResourceReloadListener {
    public static final String DIRECTORY = "rpg_level_curves";
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    public RpgLevelCurveReloadListener() {
        super(GSON, DIRECTORY);
    }

    @Override
    protected void apply(
            final Map<ResourceLocation, JsonElement> jsonById,
            final ResourceManager resourceManager,
            final ProfilerFiller profiler
    ) {
        final int loadedCount = replaceFromJson(jsonById);
        MarshalsCharge.LOGGER.info(
                "Loaded {} RPG level curve definition(s)",
                loadedCount
        );
    }

    /**
     * Static and independent of the resource manager, so any prebuilt ID-to-JSON map can be passed
     * in; returns how many curves were published.
     */
    static int replaceFromJson(
            final Map<ResourceLocation, JsonElement> jsonById
    ) {
        final List<RpgLevelCurveDefinition> parsed = new ArrayList<>();
        final List<String> errors = new ArrayList<>();
        // Parsing continues past a failure, so one reload reports every broken file at once.
        jsonById.forEach((id, json) -> {
            try {
                parsed.add(RpgLevelCurveDefinitionParser.parse(id, json));
            } catch (final JsonParseException exception) {
                errors.add(exception.getMessage());
            }
        });
        // Any error aborts before the registry is touched, leaving the earlier curves active.
        if (!errors.isEmpty()) {
            throw new JsonParseException(
                    "RPG level curve reload rejected; existing definitions remain active:\n - "
                            + String.join("\n - ", errors)
            );
        }
        // Each definition's ID is the distinct map key it was parsed under, so the registry's
        // duplicate check cannot fire here.
        RpgDefinitionRegistry.instance().replaceLevelCurves(parsed);
        return parsed.size();
    }
}
