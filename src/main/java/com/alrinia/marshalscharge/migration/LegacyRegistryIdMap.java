/*
 * Holds fixed path tables keyed by the old path. The item table is built once through helper
 * calls, while the entity and structure tables are literal maps. The item table supplies the
 * target path that LegacyRegistryRemapEvents writes to its log, but the actual remap targets come
 * from that class's switch.
 */
package com.alrinia.marshalscharge.migration;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Maps legacy registry paths to their current paths. Structure paths are
 * listed here but are not remapped by the missing-mappings handler.
 */
public final class LegacyRegistryIdMap {
    public static final String LEGACY_NAMESPACE = "marshall_armor";
    public static final String CLEAN_NAMESPACE = "marshals_charge";

    public static final Map<String, String> ITEM_PATHS = createItemPaths();

    public static final Map<String, String> ENTITY_PATHS = Map.of(
            "thargus", "thargus",
            "chandra", "chandra");

    public static final Map<String, String> STRUCTURE_PATHS = Map.of("thargus_house", "thargus_lodge");

    private LegacyRegistryIdMap() {
    }

    private static Map<String, String> createItemPaths() {
        // Entries whose old and new paths match are added with same, and renamedSet adds one
        // helmet, chestplate, leggings and boots entry for each prefix pair.
        var paths = new LinkedHashMap<String, String>();
        same(paths, "marshal_recruit_hood");
        same(paths, "marshal_recruit_chestplate");
        same(paths, "marshal_recruit_leggings");
        same(paths, "marshal_recruit_boots");
        same(paths, "marshal_starter_stone_spear");
        same(paths, "marshal_iron_spear");
        same(paths, "marshal_iron_longsword");
        same(paths, "marshal_diamond_polearm");
        same(paths, "marshal_diamond_longsword");
        same(paths, "marshal_netherite_halberd");
        same(paths, "marshal_netherite_longsword");
        renamedSet(paths, "marshall_stride_", "marshal_stride_");
        renamedSet(paths, "marshall_order_", "marshal_order_");
        // Keys made here, such as marshall_helmet mapping to marshal_regal_helmet, do not collide
        // with the stride and order keys above, so the order of these calls does not change the
        // result.
        renamedSet(paths, "marshall_", "marshal_regal_");
        same(paths, "chandra_headpiece");
        same(paths, "chandra_chestpiece");
        same(paths, "chandra_leggings");
        same(paths, "chandra_boots");
        // Map.copyOf returns an unmodifiable map, so callers cannot add or change entries at
        // runtime.
        return Map.copyOf(paths);
    }

    private static void same(Map<String, String> paths, String path) {
        paths.put(path, path);
    }

    private static void renamedSet(Map<String, String> paths, String oldPrefix, String newPrefix) {
        paths.put(oldPrefix + "helmet", newPrefix + "helmet");
        paths.put(oldPrefix + "chestplate", newPrefix + "chestplate");
        paths.put(oldPrefix + "leggings", newPrefix + "leggings");
        paths.put(oldPrefix + "boots", newPrefix + "boots");
    }
}
