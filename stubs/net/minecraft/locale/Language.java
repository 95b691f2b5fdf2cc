// Stand-in for Minecraft's Language: the en_us translation table read from the class path.
package net.minecraft.locale;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.IForgeRegistry;

public class Language {
    /** Namespaces whose assets/<ns>/lang/en_us.json are read when present. */
    private static final List<String> NAMESPACES = List.of("minecraft", "forge", "epicfight", "marshals_charge");
    /**
     * The game's own en_us strings that the stand-in's screens show, and Epic Fight's style names
     * on weapon tooltips (their lang files are not on the class path).
     */
    private static final Map<String, String> GAME_STRINGS = Map.ofEntries(
            Map.entry("gui.done", "Done"),
            Map.entry("gui.cancel", "Cancel"),
            Map.entry("gui.yes", "Yes"),
            Map.entry("gui.no", "No"),
            Map.entry("menu.game", "Game Menu"),
            Map.entry("menu.paused", "Game Paused"),
            Map.entry("menu.returnToGame", "Back to Game"),
            Map.entry("container.crafting", "Crafting"),
            Map.entry("key.mouse.left", "Left Button"),
            Map.entry("key.mouse.right", "Right Button"),
            Map.entry("epicfight.style.one_hand", "One Hand"),
            Map.entry("epicfight.style.two_hand", "Two Hand"));
    private static volatile Language instance;

    private final Map<String, String> entries;

    protected Language(Map<String, String> entries) {
        this.entries = Collections.unmodifiableMap(entries);
    }

    /** Loaded from the class path on first use. */
    public static Language getInstance() {
        Language current = instance;
        if (current == null) {
            synchronized (Language.class) {
                if (instance == null) {
                    // Loaded once and then fixed; the game's instance can be swapped through
                    // Language.inject when the language changes.
                    instance = loadFromClassPath();
                }
                current = instance;
            }
        }
        return current;
    }

    private static Language loadFromClassPath() {
        Map<String, String> entries = new HashMap<>(GAME_STRINGS);
        ClassLoader loader = Thread.currentThread().getContextClassLoader();
        if (loader == null) {
            loader = Language.class.getClassLoader();
        }
        // Reads every listed namespace, and a later file overrides an earlier key; the game's
        // server default reads only the minecraft file.
        for (String namespace : NAMESPACES) {
            try {
                Enumeration<URL> files = loader.getResources("assets/" + namespace + "/lang/en_us.json");
                while (files.hasMoreElements()) {
                    try (InputStream in = files.nextElement().openStream()) {
                        readInto(in, entries);
                    }
                }
            } catch (IOException e) {
                throw new UncheckedIOException("Cannot read language file of " + namespace, e);
            }
        }
        return new Language(entries);
    }

    private static void readInto(InputStream in, Map<String, String> entries) throws IOException {
        try (Reader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            JsonObject json = JsonParser.parseReader(reader).getAsJsonObject();
            for (Map.Entry<String, JsonElement> entry : json.entrySet()) {
                // Values are stored as written, unlike the game's loader, which also rewrites %d
                // and %f style placeholders to %s.
                entries.put(entry.getKey(), entry.getValue().getAsString());
            }
        }
    }

    /** The translation, or the key itself when there is none. */
    public String getOrDefault(String key) {
        String value = entries.get(key);
        if (value == null) {
            // This fallback, which has also uses, is not in the game: there these names come only
            // from the loaded lang entries, so ids whose names are not plain title case read
            // differently here.
            value = vanillaEntryName(key);
        }
        return value != null ? value : key;
    }

    public boolean has(String key) {
        return entries.containsKey(key) || vanillaEntryName(key) != null;
    }

    /**
     * The game's name of one of its registered entities, items or blocks ({@code entity.minecraft.wither_skeleton}
     * gives "Wither Skeleton"): the id in title case, or null when the key names no such entry.
     */
    private static String vanillaEntryName(String key) {
        String[] parts = key.split("\\.", 3);
        if (parts.length != 3 || !ResourceLocation.DEFAULT_NAMESPACE.equals(parts[1])) {
            return null;
        }
        ResourceLocation id = ResourceLocation.m_214293_(parts[1], parts[2]);
        IForgeRegistry<?> registry = switch (parts[0]) {
            case "entity" -> ForgeRegistries.ENTITY_TYPES;
            case "item" -> ForgeRegistries.ITEMS;
            case "block" -> ForgeRegistries.BLOCKS;
            default -> null;
        };
        if (id == null || registry == null || !registry.containsKey(id)) {
            return null;
        }
        StringBuilder name = new StringBuilder();
        for (String word : parts[2].split("_")) {
            if (!word.isEmpty()) {
                name.append(name.length() == 0 ? "" : " ")
                        .append(Character.toUpperCase(word.charAt(0))).append(word.substring(1));
            }
        }
        return name.toString();
    }
}
