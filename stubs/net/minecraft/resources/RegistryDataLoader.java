// Stand-in for Minecraft's RegistryDataLoader: builds the data-pack registries (damage types) from the game's entries and data/<ns>/damage_type/*.json.
package net.minecraft.resources;

import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import java.io.IOException;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.util.Map;
import net.minecraft.core.MappedRegistry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.Registries;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.util.GsonHelper;
import net.minecraft.world.damagesource.DamageType;

public final class RegistryDataLoader {
    private static final String EXTENSION = ".json";

    private RegistryDataLoader() {
    }

    /**
     * The server's registry access: the damage-type registry holding {@code builtInDamageTypes}
     * (the game's own) and then every {@code data/<ns>/damage_type/<path>.json} of {@code data}
     * as {@code <ns>:<path>}. A malformed file fails the load.
     */
    public static RegistryAccess load(ResourceManager data, Map<ResourceKey<DamageType>, DamageType> builtInDamageTypes) {
        MappedRegistry<DamageType> damageTypes = new MappedRegistry<>(Registries.f_268580_);
        builtInDamageTypes.forEach((key, type) -> damageTypes.register(key.m_135782_(), type));
        String directory = "damage_type";
        for (Map.Entry<ResourceLocation, Resource> file : data.listResources(directory,
                id -> id.m_135815_().endsWith(EXTENSION)).entrySet()) {
            String path = file.getKey().m_135815_();
            ResourceLocation id = new ResourceLocation(file.getKey().m_135827_(),
                    path.substring(directory.length() + 1, path.length() - EXTENSION.length()));
            // A data-pack file whose id is already a built-in damage type is skipped in this stub;
            // in the game a data pack can replace that damage type.
            if (damageTypes.m_6612_(id).isPresent()) {
                continue;
            }
            try (Reader reader = file.getValue().m_215508_()) {
                JsonObject json = GsonHelper.m_13918_(JsonParser.parseReader(reader), id.toString());
                // Only message_id and exhaustion are read here; the game's damage type also has
                // scaling, effects and a death message type.
                damageTypes.register(id, new DamageType(GsonHelper.m_13906_(json, "message_id"),
                        (float) GsonHelper.m_144784_(json, "exhaustion")));
            } catch (IOException e) {
                throw new UncheckedIOException("Cannot read damage type " + id, e);
            } catch (JsonParseException e) {
                throw new JsonParseException("Invalid damage type " + id + ": " + e.getMessage(), e);
            }
        }
        return RegistryAccess.of(damageTypes);
    }
}
