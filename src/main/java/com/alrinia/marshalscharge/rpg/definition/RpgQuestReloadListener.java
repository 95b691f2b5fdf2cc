/*
 * Runs on each data reload: the base listener gathers JSON under the rpg_quests directory, and
 * apply passes it to replaceFromJson. replaceFromJson parses every file, hands the full list to
 * the registry in one replaceQuests call and returns the count that apply logs. Any parse error or
 * registry rejection becomes a single JsonParseException thrown out of apply.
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

/** Loads quest JSON and replaces the registry's quests only when every file parses. */
public final class RpgQuestReloadListener extends SimpleJsonResourceReloadListener {
    public static final String DIRECTORY = "rpg_quests";
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    public RpgQuestReloadListener() { super(GSON, DIRECTORY); }

    @Override
    protected void apply(Map<ResourceLocation, JsonElement> jsonById, ResourceManager resourceManager,
            ProfilerFiller profiler) {
        int loadedCount = replaceFromJson(jsonById);
        MarshalsCharge.LOGGER.info("Loaded {} RPG quest definition(s)", loadedCount);
    }

    static int replaceFromJson(Map<ResourceLocation, JsonElement> jsonById) {
        List<RpgQuestDefinition> parsed = new ArrayList<>();
        List<String> errors = new ArrayList<>();
        // Parsing continues after a failure, so the thrown message lists every bad quest, one per
        // line.
        jsonById.forEach((id, json) -> {
            try {
                parsed.add(RpgQuestDefinitionParser.parse(id, json));
            } catch (JsonParseException exception) {
                errors.add(exception.getMessage());
            }
        });
        // replaceQuests is never reached if any file failed, so one bad file blocks the whole
        // batch.
        if (!errors.isEmpty()) throw rejected(errors);
        try {
            RpgDefinitionRegistry.instance().replaceQuests(parsed);
        } catch (IllegalArgumentException exception) {
            throw rejected(List.of(exception.getMessage()));
        }
        return parsed.size();
    }

    private static JsonParseException rejected(List<String> errors) {
        return new JsonParseException("RPG quest reload rejected; existing definitions remain active:\n - "
                + String.join("\n - ", errors));
    }
}
