/*
 * Loads every JSON file from the rpg_mob_scaling_profiles resource directory on reload and swaps
 * the whole set into RpgMobScalingProfiles in one step. The override delegates to apply, which
 * calls replaceFromJson and logs the count. Replacement is all-or-nothing: any parse or validation
 * error aborts the reload before the registry changes.
 */
package com.alrinia.marshalscharge.rpg.mob;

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

public final class RpgMobScalingProfileReloadListener extends SimpleJsonResourceReloadListener {
    public static final String DIRECTORY = "rpg_mob_scaling_profiles";

    /**
     * Passed to the base listener to read each file, with HTML escaping disabled.
     */
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    public RpgMobScalingProfileReloadListener() {
        super(GSON, DIRECTORY);
    }

    protected void apply(
            Map<ResourceLocation, JsonElement> jsonById,
            ResourceManager resourceManager,
            ProfilerFiller profiler
    ) {
        int count = replaceFromJson(jsonById);
        MarshalsCharge.LOGGER.info("Loaded {} RPG mob scaling profile(s)", count);
    }

    /**
     * Parses every entry before throwing, so one reload reports all bad files together, each on
     * its own " - " line.
     */
    static int replaceFromJson(Map<ResourceLocation, JsonElement> jsonById) {
        List<RpgMobScalingProfile> parsed = new ArrayList<>();
        List<String> errors = new ArrayList<>();
        jsonById.forEach((id, json) -> {
            try {
                parsed.add(RpgMobScalingProfileParser.parse(id, json));
            } catch (JsonParseException exception) {
                errors.add(exception.getMessage());
            }
        });
        // A single failed file blocks the whole set; replace is never reached, so the previous
        // profiles stay in place.
        if (!errors.isEmpty()) {
            throw new JsonParseException("RPG mob scaling reload rejected; existing profiles remain active:\n - "
                    + String.join("\n - ", errors));
        }
        // replace throws IllegalArgumentException for duplicate ids or for a missing or repeated
        // default, and it does so before writing any field; the exception is converted so every
        // reload failure shares one exception type.
        try {
            RpgMobScalingProfiles.instance().replace(parsed);
        } catch (IllegalArgumentException exception) {
            throw new JsonParseException(
                    "RPG mob scaling reload rejected; existing profiles remain active: "
                            + exception.getMessage(),
                    exception
            );
        }
        // Counts only the profiles that were installed, since any error has already thrown.
        return parsed.size();
    }

    @Override
    protected void m_5787_(
            Map<ResourceLocation, JsonElement> jsonById,
            ResourceManager resourceManager,
            ProfilerFiller profiler
    ) {
        // Keeps apply as the single path into replaceFromJson from the base class callback.
        apply(jsonById, resourceManager, profiler);
    }
}
