// Stand-in for Minecraft's RecipeManager: loads data/<ns>/recipes/**/*.json through the recipe serializer registry and looks recipes up by id.
package net.minecraft.world.item.crafting;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSyntaxException;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.server.packs.resources.SimpleJsonResourceReloadListener;
import net.minecraft.util.GsonHelper;
import net.minecraft.util.profiling.ProfilerFiller;
import net.minecraft.world.Container;
import net.minecraft.world.level.Level;
import net.minecraftforge.registries.ForgeRegistries;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RecipeManager extends SimpleJsonResourceReloadListener {
    private static final Logger LOGGER = LoggerFactory.getLogger(RecipeManager.class);
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().disableHtmlEscaping().create();

    private Map<ResourceLocation, Recipe<?>> byId = Map.of();

    public RecipeManager() {
        super(GSON, "recipes");
    }

    /** A recipe that fails to parse is logged and left out; the rest still load. */
    @Override
    protected void apply(Map<ResourceLocation, JsonElement> jsonById, ResourceManager manager, ProfilerFiller profiler) {
        Map<ResourceLocation, Recipe<?>> loaded = new LinkedHashMap<>();
        // Every recipe file is parsed here; Forge first checks a recipe's "conditions" and skips
        // the recipe with a log line when they are not met, which this stub never does.
        for (Map.Entry<ResourceLocation, JsonElement> entry : jsonById.entrySet()) {
            ResourceLocation id = entry.getKey();
            try {
                loaded.put(id, fromJson(id, GsonHelper.m_13918_(entry.getValue(), "top element")));
            } catch (IllegalArgumentException | JsonParseException exception) {
                LOGGER.error("Parsing error loading recipe {}", id, exception);
            }
        }
        byId = Collections.unmodifiableMap(loaded);
        LOGGER.info("Loaded {} recipes", loaded.size());
    }

    /** The serializer registered under the recipe's "type" reads it. */
    private static Recipe<?> fromJson(ResourceLocation id, JsonObject json) {
        String type = GsonHelper.m_13906_(json, "type");
        ResourceLocation typeId = ResourceLocation.m_135820_(type);
        RecipeSerializer<?> serializer = typeId == null ? null : ForgeRegistries.RECIPE_SERIALIZERS.getValue(typeId);
        if (serializer == null) {
            throw new JsonSyntaxException("Invalid or unsupported recipe type '" + type + "'");
        }
        return serializer.m_6729_(id, json);
    }

    /** byKey */
    public Optional<? extends Recipe<?>> m_44043_(ResourceLocation id) {
        return Optional.ofNullable(byId.get(id));
    }

    /** getRecipeFor: the first loaded recipe of the type that matches the container's contents. */
    @SuppressWarnings("unchecked")
    public <C extends Container, T extends Recipe<C>> Optional<T> m_44015_(RecipeType<T> type, C container, Level level) {
        for (Recipe<?> recipe : byId.values()) {
            if (recipe.m_6671_() == type && ((T) recipe).m_5818_(container, level)) {
                return Optional.of((T) recipe);
            }
        }
        return Optional.empty();
    }
}
