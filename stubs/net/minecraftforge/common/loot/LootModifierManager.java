// Stand-in for Forge's LootModifierManager: loads data/forge/loot_modifiers/global_loot_modifiers.json and the entries it names, and runs them over loot.
package net.minecraftforge.common.loot;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.mojang.serialization.Codec;
import it.unimi.dsi.fastutil.objects.ObjectArrayList;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.server.packs.resources.SimpleJsonResourceReloadListener;
import net.minecraft.util.GsonHelper;
import net.minecraft.util.profiling.ProfilerFiller;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.storage.loot.LootContext;
import net.minecraftforge.registries.ForgeRegistries;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LootModifierManager extends SimpleJsonResourceReloadListener {
    private static final Logger LOGGER = LoggerFactory.getLogger(LootModifierManager.class);
    private static final Gson GSON = new GsonBuilder().create();
    private static final ResourceLocation ENTRY_LIST = new ResourceLocation("forge", "global_loot_modifiers");
    private static final String DIRECTORY = "loot_modifiers";

    private Map<ResourceLocation, IGlobalLootModifier> modifiers = Map.of();

    public LootModifierManager() {
        super(GSON, DIRECTORY);
    }

    /**
     * forge:global_loot_modifiers lists the modifier ids to run, in order (the class path holds one
     * such list, so its "replace" flag has nothing to replace); each id names
     * data/<ns>/loot_modifiers/<path>.json, read by the codec its "type" names. A modifier that fails
     * to read is logged and left out.
     */
    @Override
    protected void apply(Map<ResourceLocation, JsonElement> jsonById, ResourceManager manager, ProfilerFiller profiler) {
        List<ResourceLocation> order = new ArrayList<>();
        JsonElement list = jsonById.get(ENTRY_LIST);
        // Only the one merged list for this id is read here, whereas Forge reads the list from
        // every pack and appends each one's entries unless its replace flag clears the earlier
        // ones.
        if (list != null) {
            JsonObject listJson = GsonHelper.m_13918_(list, ENTRY_LIST.toString());
            for (JsonElement entry : GsonHelper.m_13933_(listJson, "entries")) {
                ResourceLocation id = new ResourceLocation(GsonHelper.m_13805_(entry, "entry"));
                order.remove(id);
                order.add(id);
            }
        }
        Map<ResourceLocation, IGlobalLootModifier> loaded = new LinkedHashMap<>();
        for (ResourceLocation id : order) {
            JsonElement json = jsonById.get(id);
            if (json == null) {
                LOGGER.warn("Could not find loot modifier {}", id);
                continue;
            }
            try {
                loaded.put(id, read(GsonHelper.m_13918_(json, id.toString())));
            } catch (JsonParseException | IllegalArgumentException exception) {
                LOGGER.error("Could not decode loot modifier {}", id, exception);
            }
        }
        modifiers = Collections.unmodifiableMap(loaded);
        LOGGER.info("Loaded {} global loot modifiers", loaded.size());
    }

    private static IGlobalLootModifier read(JsonObject json) {
        ResourceLocation type = new ResourceLocation(GsonHelper.m_13906_(json, "type"));
        Codec<? extends IGlobalLootModifier> codec = ForgeRegistries.GLOBAL_LOOT_MODIFIER_SERIALIZERS.get().getValue(type);
        if (codec == null) {
            throw new JsonParseException("Unknown loot modifier type " + type);
        }
        return codec.decode(json);
    }

    /** Runs every loaded modifier over the loot of one roll, each on the previous one's result. */
    public ObjectArrayList<ItemStack> modifyLoot(ResourceLocation lootTableId, ObjectArrayList<ItemStack> loot, LootContext context) {
        // lootTableId is ignored here, whereas Forge's ForgeHooks.modifyLoot first records it on
        // the context as the queried loot table id, which conditions such as forge:loot_table_id
        // test.
        ObjectArrayList<ItemStack> result = loot;
        for (IGlobalLootModifier modifier : modifiers.values()) {
            result = modifier.apply(result, context);
        }
        return result;
    }
}
