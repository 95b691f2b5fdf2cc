/*
 * Loads ability definitions from the "rpg_abilities" data directory on each reload and swaps them
 * into the shared RpgDefinitionRegistry. The inherited listener hands apply one map of resource ID
 * to JSON. replaceFromJson parses every entry with RpgAbilityDefinitionParser and replaces the
 * registry contents only after all of them have parsed.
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

/** Applies every ability definition from one generation; strict validation rejects the whole set. */
public final class RpgAbilityReloadListener extends SimpleJsonResourceReloadListener {

    /**
     * Folder name passed to the superclass; definitions are read from this directory inside data
     * packs.
     */
    public static final String DIRECTORY = "rpg_abilities";

    /**
     * One Gson instance shared by every listener instance, with HTML escaping turned off.
     */
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    public RpgAbilityReloadListener() {
        super(GSON, DIRECTORY);
    }

    @Override
    protected void apply(Map<ResourceLocation, JsonElement> preparedData,
                         ResourceManager resourceManager,
                         ProfilerFiller profiler) {
        // Any JsonParseException from replaceFromJson leaves this method before the log line, so a
        // success message appears only when the registry was actually replaced.
        int loadedCount = replaceFromJson(preparedData);
        MarshalsCharge.LOGGER.info("Loaded {} RPG ability definition(s)", loadedCount);
    }

    /** Replaces the registry from one JSON generation. */
    static int replaceFromJson(Map<ResourceLocation, JsonElement> definitions) {
        List<RpgAbilityDefinition> parsed = new ArrayList<>();
        List<String> errors = new ArrayList<>();
        // Every entry is parsed, even after a failure, so a single rejected reload reports all bad
        // files at once rather than only the first.
        definitions.forEach((id, json) -> {
            try {
                parsed.add(RpgAbilityDefinitionParser.parse(id, json));
            } catch (JsonParseException exception) {
                errors.add(exception.getMessage());
            }
        });
        if (!errors.isEmpty()) {
            // Errors are joined one per line, e.g. two failures "a" and "b" give "...active:\n -
            // a\n - b".
            throw new JsonParseException("RPG ability reload rejected; existing definitions remain active:\n - "
                    + String.join("\n - ", errors));
        }
        // Reached only when the errors list is empty; the registry is untouched on any failure.
        RpgDefinitionRegistry.instance().replaceAbilities(parsed);
        return parsed.size();
    }
}
