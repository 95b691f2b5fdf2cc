/*
 * Loads every JSON file from the rpg_stats data directory on reload and swaps the registry's stat
 * definitions as one batch. Each file is parsed separately, and all failures are gathered into one
 * exception so a single reload reports every broken stat. When any file fails, nothing is replaced
 * and the previous stats remain active. Resource definitions are handled by their own listener and
 * are left alone here.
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

/** Reloads only stat data, leaving resource definitions untouched. */
public final class RpgStatReloadListener extends SimpleJsonResourceReloadListener {
    public static final String DIRECTORY = "rpg_stats";

    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    public RpgStatReloadListener() {
        super(GSON, DIRECTORY);
    }

    protected void apply(Map<ResourceLocation, JsonElement> jsonById, ResourceManager resourceManager,
                         ProfilerFiller profiler) {
        int loadedCount = replaceFromJson(jsonById);
        MarshalsCharge.LOGGER.info("Loaded {} RPG stat definition(s)", loadedCount);
    }

    /**
     * Works from the id-to-JSON map alone, without a resource manager, and returns the number of
     * stats installed.
     */
    static int replaceFromJson(Map<ResourceLocation, JsonElement> jsonById) {
        List<RpgStatDefinition> parsed = new ArrayList<>();
        List<String> errors = new ArrayList<>();
        // A bad file adds its wrapped message to errors and the loop continues, because the parser
        // converts its runtime failures into JsonParseException.
        jsonById.forEach((id, json) -> {
            try {
                parsed.add(RpgStatDefinitionParser.parse(id, json));
            } catch (JsonParseException exception) {
                errors.add(exception.getMessage());
            }
        });

        // The throw happens before replaceStats, which keeps the replacement all-or-nothing.
        if (!errors.isEmpty())
            throw new JsonParseException("RPG stat reload rejected; existing definitions remain active:\n - "
                    + String.join("\n - ", errors));

        RpgDefinitionRegistry.instance().replaceStats(parsed);
        return parsed.size();
    }

    @Override
    protected void m_5787_(Map<ResourceLocation, JsonElement> jsonById, ResourceManager manager,
                           ProfilerFiller filler) {
        // Forwards the reload callback to apply.
        apply(jsonById, manager, filler);
    }
}
