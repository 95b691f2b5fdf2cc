// Stand-in for Minecraft's TagManager: resolves tags from data/<ns>/tags/<registry dir>/<path>.json on the class path.
package net.minecraft.tags;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Deque;
import java.util.Enumeration;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.GsonHelper;

public final class TagManager {
    /** Registries whose tag folders keep the game's older plural names. */
    private static final Map<String, String> PLURAL_DIRECTORIES = Map.of(
            "minecraft:block", "blocks",
            "minecraft:item", "items",
            "minecraft:entity_type", "entity_types",
            "minecraft:fluid", "fluids",
            "minecraft:game_event", "game_events");

    private static final Map<TagKey<?>, Set<ResourceLocation>> RESOLVED = new ConcurrentHashMap<>();
    private static final Map<TagKey<?>, Set<String>> BUILT_IN = new ConcurrentHashMap<>();

    private TagManager() {
    }

    /**
     * Adds the host's own contents of a game or Forge tag (e.g. {@code #minecraft:leaves}); entries are
     * ids or {@code #tag} references, read before the tag's data files.
     */
    public static void addBuiltIn(TagKey<?> tag, String... entries) {
        Collections.addAll(BUILT_IN.computeIfAbsent(tag, key -> Collections.synchronizedSet(new LinkedHashSet<>())), entries);
        RESOLVED.clear();
    }

    /** Forgets every resolved tag, so the next lookup reads the files again (a data-pack reload). */
    public static void reload() {
        RESOLVED.clear();
    }

    /** The ids in the tag, nested tags expanded; empty when no file defines it. */
    public static Set<ResourceLocation> members(TagKey<?> tag) {
        Set<ResourceLocation> cached = RESOLVED.get(tag);
        if (cached != null) {
            return cached;
        }
        Set<ResourceLocation> resolved = Collections.unmodifiableSet(resolve(tag, new ArrayDeque<>()));
        RESOLVED.putIfAbsent(tag, resolved);
        return resolved;
    }

    private static Set<ResourceLocation> resolve(TagKey<?> tag, Deque<ResourceLocation> resolving) {
        if (resolving.contains(tag.location())) {
            throw new IllegalStateException("Tag cycle: " + resolving + " -> " + tag.location());
        }
        resolving.push(tag.location());
        Set<ResourceLocation> members = new LinkedHashSet<>();
        for (String entry : List.copyOf(BUILT_IN.getOrDefault(tag, Set.of()))) {
            addEntry(tag, entry, members, resolving);
        }
        for (JsonObject file : files(tag)) {
            if (GsonHelper.m_13855_(file, "replace", false)) {
                members.clear();
            }
            JsonArray values = GsonHelper.m_13933_(file, "values");
            for (JsonElement value : values) {
                addEntry(tag, value, members, resolving);
            }
        }
        resolving.pop();
        return members;
    }

    private static void addEntry(TagKey<?> tag, JsonElement value, Set<ResourceLocation> members,
            Deque<ResourceLocation> resolving) {
        // Ignores an object entry's "required" flag and never checks that an id or nested tag
        // exists, whereas Minecraft drops the whole tag when a required entry is missing.
        String raw = value.isJsonObject()
                ? GsonHelper.m_13906_(value.getAsJsonObject(), "id")
                : GsonHelper.m_13805_(value, "value");
        addEntry(tag, raw, members, resolving);
    }

    private static void addEntry(TagKey<?> tag, String raw, Set<ResourceLocation> members,
            Deque<ResourceLocation> resolving) {
        if (raw.startsWith("#")) {
            ResourceLocation nested = new ResourceLocation(raw.substring(1));
            members.addAll(resolve(new TagKey<>(tag.registry(), nested), resolving));
        } else {
            members.add(new ResourceLocation(raw));
        }
    }

    private static List<JsonObject> files(TagKey<?> tag) {
        String registryName = tag.registry().m_135782_().toString();
        String directory = PLURAL_DIRECTORIES.getOrDefault(registryName, tag.registry().m_135782_().m_135815_());
        String path = "data/" + tag.location().m_135827_() + "/tags/" + directory + "/"
                + tag.location().m_135815_() + ".json";
        ClassLoader loader = Thread.currentThread().getContextClassLoader();
        if (loader == null) {
            loader = TagManager.class.getClassLoader();
        }
        List<JsonObject> found = new ArrayList<>();
        try {
            Enumeration<URL> urls = loader.getResources(path);
            while (urls.hasMoreElements()) {
                URL url = urls.nextElement();
                try (InputStream in = url.openStream();
                     Reader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
                    found.add(GsonHelper.m_13918_(JsonParser.parseReader(reader), url.toString()));
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException("Cannot read tag " + tag.location(), e);
        } catch (JsonParseException e) {
            throw new JsonParseException("Invalid tag file " + path + ": " + e.getMessage(), e);
        }
        return found;
    }
}
