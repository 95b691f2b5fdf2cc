/*
 * Handles Forge's missing-mappings event for the legacy namespace by resolving each unmatched
 * entry to a current registration. onMissingMappings walks two groups of mappings and passes each
 * key's path to currentItemTarget or currentEntityTarget. A non-null result is remapped and
 * logged, while a null result leaves the mapping without a remap call. The two lookup methods are
 * plain switches over legacy paths, and the game tests call them directly, so the tests see the
 * same instances the event would remap to.
 */
package com.alrinia.marshalscharge.migration;

import com.alrinia.marshalscharge.MarshalsCharge;
import com.alrinia.marshalscharge.content.entity.ModEntities;
import com.alrinia.marshalscharge.content.item.ModItems;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.Item;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.MissingMappingsEvent;

@Mod.EventBusSubscriber(modid = "marshals_charge")
public final class LegacyRegistryRemapEvents {
    private LegacyRegistryRemapEvents() {
    }

    @SubscribeEvent
    public static void onMissingMappings(MissingMappingsEvent event) {
        // The namespace argument restricts this loop to mappings under the legacy namespace, so
        // entries from any other namespace are never visited.
        for (var mapping : event.getMappings(Registries.f_256913_, LegacyRegistryIdMap.LEGACY_NAMESPACE)) {
            Item target = currentItemTarget(mapping.getKey().m_135815_());
            if (target != null) {
                mapping.remap(target);
                // The logged target path is read from LegacyRegistryIdMap.ITEM_PATHS, separately
                // from the switch that chose the target, so both tables must list the same paths
                // for the log to match the remap.
                MarshalsCharge.LOGGER.info("Remapped legacy item {} to {}:{}", mapping.getKey(),
                        LegacyRegistryIdMap.CLEAN_NAMESPACE, LegacyRegistryIdMap.ITEM_PATHS.get(mapping.getKey().m_135815_()));
            }
        }
        // Entities are handled the same way as items, with currentEntityTarget as the lookup.
        for (var mapping : event.getMappings(Registries.f_256939_, LegacyRegistryIdMap.LEGACY_NAMESPACE)) {
            EntityType<?> target = currentEntityTarget(mapping.getKey().m_135815_());
            if (target != null) {
                mapping.remap(target);
                MarshalsCharge.LOGGER.info("Remapped legacy entity {} to {}:{}", mapping.getKey(),
                        LegacyRegistryIdMap.CLEAN_NAMESPACE, LegacyRegistryIdMap.ENTITY_PATHS.get(
                                mapping.getKey().m_135815_()));
            }
        }
    }

    /**
     * Resolves a legacy item path to its current Item, or to null for any path not listed, and a
     * null argument throws NullPointerException as any String switch does. Several old paths
     * resolve to a differently named target: for example, marshall_helmet resolves to
     * MARSHAL_REGAL_HELMET and marshal_starter_stone_spear resolves to MARSHAL_RECRUIT_HALBERD.
     */
    static Item currentItemTarget(String legacyPath) {
        return switch (legacyPath) {
            case "marshal_recruit_hood" -> ModItems.MARSHAL_RECRUIT_HOOD.get();
            case "marshal_recruit_chestplate" -> ModItems.MARSHAL_RECRUIT_CHESTPLATE.get();
            case "marshal_recruit_leggings" -> ModItems.MARSHAL_RECRUIT_LEGGINGS.get();
            case "marshal_recruit_boots" -> ModItems.MARSHAL_RECRUIT_BOOTS.get();
            case "marshal_starter_stone_spear" -> ModItems.MARSHAL_RECRUIT_HALBERD.get();
            case "marshal_iron_spear" -> ModItems.MARSHAL_IRON_SPEAR.get();
            case "marshal_iron_longsword" -> ModItems.MARSHAL_IRON_LONGSWORD.get();
            case "marshal_diamond_polearm" -> ModItems.MARSHAL_DIAMOND_POLEARM.get();
            case "marshal_diamond_longsword" -> ModItems.MARSHAL_DIAMOND_LONGSWORD.get();
            case "marshal_netherite_halberd" -> ModItems.MARSHAL_NETHERITE_HALBERD.get();
            case "marshal_netherite_longsword" -> ModItems.MARSHAL_NETHERITE_LONGSWORD.get();
            // Each marshall_ case is matched as a whole string, so marshall_stride_helmet and
            // marshall_helmet are separate keys with separate targets.
            case "marshall_stride_helmet" -> ModItems.MARSHAL_STRIDE_HELMET.get();
            case "marshall_stride_chestplate" -> ModItems.MARSHAL_STRIDE_CHESTPLATE.get();
            case "marshall_stride_leggings" -> ModItems.MARSHAL_STRIDE_LEGGINGS.get();
            case "marshall_stride_boots" -> ModItems.MARSHAL_STRIDE_BOOTS.get();
            case "marshall_order_helmet" -> ModItems.MARSHAL_ORDER_HELMET.get();
            case "marshall_order_chestplate" -> ModItems.MARSHAL_ORDER_CHESTPLATE.get();
            case "marshall_order_leggings" -> ModItems.MARSHAL_ORDER_LEGGINGS.get();
            case "marshall_order_boots" -> ModItems.MARSHAL_ORDER_BOOTS.get();
            case "marshall_helmet" -> ModItems.MARSHAL_REGAL_HELMET.get();
            case "marshall_chestplate" -> ModItems.MARSHAL_REGAL_CHESTPLATE.get();
            case "marshall_leggings" -> ModItems.MARSHAL_REGAL_LEGGINGS.get();
            case "marshall_boots" -> ModItems.MARSHAL_REGAL_BOOTS.get();
            case "chandra_headpiece" -> ModItems.CHANDRA_HEADPIECE.get();
            case "chandra_chestpiece" -> ModItems.CHANDRA_CHESTPIECE.get();
            case "chandra_leggings" -> ModItems.CHANDRA_LEGGINGS.get();
            case "chandra_boots" -> ModItems.CHANDRA_BOOTS.get();
            default -> null;
        };
    }

    /**
     * Resolves the two NPC paths to their current entity types, whose paths are unchanged, and any
     * other path yields null.
     */
    static EntityType<?> currentEntityTarget(String legacyPath) {
        return switch (legacyPath) {
            case "thargus" -> ModEntities.THARGUS.get();
            case "chandra" -> ModEntities.CHANDRA.get();
            default -> null;
        };
    }
}
