/*
 * Loads the JSON files under rpg_collection_profiles in data packs and installs them into
 * RpgDefinitionRegistry as one batch. replaceFromJson parses every file before it touches the
 * registry and collects each failure message. If any file failed, it throws one JsonParseException
 * listing all failures, so the registry keeps its previous profiles. The count is logged only
 * after a successful replace.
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

public final class RpgCollectionProfileReloadListener extends SimpleJsonResourceReloadListener {
    public static final String DIRECTORY = "rpg_collection_profiles";
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    public RpgCollectionProfileReloadListener() { super(GSON, DIRECTORY); }

    @Override
    protected void apply(Map<ResourceLocation, JsonElement> jsonById, ResourceManager resourceManager,
            ProfilerFiller profiler) {
        int loaded = replaceFromJson(jsonById);
        MarshalsCharge.LOGGER.info("Loaded {} RPG collection profile(s)", loaded);
    }

    static int replaceFromJson(Map<ResourceLocation, JsonElement> jsonById) {
        List<RpgCollectionProfileDefinition> replacement = new ArrayList<>();
        List<String> failures = new ArrayList<>();
        // Parsing continues past a failed file, so one reload reports every bad file.
        jsonById.forEach((id, json) -> {
            try { replacement.add(RpgCollectionProfileDefinitionParser.parse(id, json)); }
            catch (JsonParseException exception) { failures.add(exception.getMessage()); }
        });
        if (!failures.isEmpty()) {
            throw new JsonParseException("RPG collection profile reload rejected; existing definitions remain active:\n - "
                    + String.join("\n - ", failures));
        }
        // Reached only with zero failures; no files at all still arrive here with an empty list.
        RpgDefinitionRegistry.instance().replaceCollectionProfiles(replacement);
        return replacement.size();
    }
}
