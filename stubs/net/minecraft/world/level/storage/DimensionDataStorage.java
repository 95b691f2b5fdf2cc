// Stand-in for Minecraft's DimensionDataStorage: a level's named SavedData, loaded from and saved to NBT.
package net.minecraft.world.level.storage;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Function;
import java.util.function.Supplier;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.saveddata.SavedData;

public class DimensionDataStorage {
    private final Map<String, SavedData> loaded = new LinkedHashMap<>();
    /** What has been saved so far, by name: the "files" of this storage. */
    private final Map<String, CompoundTag> saved = new HashMap<>();

    /** get: the data under this name, loading it from its saved tag when not yet loaded; null if neither. */
    public <T extends SavedData> T m_164858_(Function<CompoundTag, T> loader, String name) {
        SavedData data = loaded.get(name);
        if (data == null) {
            CompoundTag tag = saved.get(name);
            if (tag == null) {
                return null;
            }
            data = loader.apply(tag.m_6426_().m_128469_("data"));
            loaded.put(name, data);
        }
        @SuppressWarnings("unchecked")
        T typed = (T) data;
        return typed;
    }

    /** computeIfAbsent: as get, but creates, keeps and returns new data when there is none. */
    public <T extends SavedData> T m_164861_(Function<CompoundTag, T> loader, Supplier<T> factory, String name) {
        T data = m_164858_(loader, name);
        if (data == null) {
            data = factory.get();
            loaded.put(name, data);
        }
        return data;
    }

    /** save: writes every dirty data to its tag and marks it clean. */
    public void m_78151_() {
        // The game writes each dirty data to its own file on disk with a DataVersion entry beside
        // "data"; here the tag is only kept in the saved map, without that entry.
        loaded.forEach((name, data) -> {
            if (data.m_77764_()) {
                CompoundTag file = new CompoundTag();
                file.m_128365_("data", data.m_7176_(new CompoundTag()));
                saved.put(name, file);
                data.m_77760_(false);
            }
        });
    }

    /** The files save has written, by name, as a saved world holds them. */
    public CompoundTag files() {
        CompoundTag files = new CompoundTag();
        saved.forEach((name, file) -> files.m_128365_(name, file.m_6426_()));
        return files;
    }

    /** Opens the FILES of a saved world: each data is loaded by its own loader when first asked for. */
    public void open(CompoundTag files) {
        files.m_128431_().forEach(name -> saved.put(name, files.m_128469_(name).m_6426_()));
    }
}
