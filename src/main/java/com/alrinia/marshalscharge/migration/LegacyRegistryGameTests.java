/*
 * Game tests that check the legacy remapping against live registrations. One walks the four
 * Chandra armor pieces and checks that each is an ArmorItem with the expected slot and durability,
 * and that its legacy path resolves through LegacyRegistryRemapEvents.currentItemTarget to that
 * same registered instance. The other checks entity path resolution through currentEntityTarget,
 * including that an unlisted path resolves to null. Each condition is handed to the helper
 * together with a failure message.
 */
package com.alrinia.marshalscharge.migration;

import com.alrinia.marshalscharge.content.entity.ModEntities;
import com.alrinia.marshalscharge.content.item.ModItems;

import java.util.List;

import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.Item;
import net.minecraftforge.gametest.GameTestHolder;

@GameTestHolder("marshals_charge")
public final class LegacyRegistryGameTests {
    private LegacyRegistryGameTests() {
    }

    @GameTest(m_177046_ = "empty", m_177042_ = 100)
    public static void chandraEquipmentRegistersWithLegacySlotsAndRemaps(GameTestHelper helper) {
        // The four collections below are parallel, with index 0 the head piece and index 3 the
        // boots, so equipment, expectedTypes, expectedDurability and legacyPaths must stay in the
        // same order and length.
        List<Item> equipment = List.of(
                ModItems.CHANDRA_HEADPIECE.get(),
                ModItems.CHANDRA_CHESTPIECE.get(),
                ModItems.CHANDRA_LEGGINGS.get(),
                ModItems.CHANDRA_BOOTS.get());
        var expectedTypes = new ArmorItem.Type[] {
                ArmorItem.Type.HELMET, ArmorItem.Type.CHESTPLATE, ArmorItem.Type.LEGGINGS, ArmorItem.Type.BOOTS };
        var expectedDurability = new int[] { 55, 80, 75, 65 };
        var legacyPaths = new String[] {
                "chandra_headpiece", "chandra_chestpiece", "chandra_leggings", "chandra_boots" };
        for (int index = 0; index < equipment.size(); index++) {
            var item = equipment.get(index);
            helper.m_246336_(item instanceof ArmorItem, "Registered Chandra piece is not armor");
            var armor = (ArmorItem) item;
            helper.m_246336_(armor.m_266204_() == expectedTypes[index], "Chandra armor slot is incorrect");
            helper.m_246336_(armor.m_41462_() == expectedDurability[index],
                    "Chandra armor no longer uses its recovered leather durability");
            // The comparison uses identity because the remap must hand back the very Item
            // registered under the current namespace, not just an equal object.
            helper.m_246336_(LegacyRegistryRemapEvents.currentItemTarget(legacyPaths[index]) == item,
                    "Chandra legacy item path does not remap to its clean registration");
        }
        helper.m_177412_();
    }

    @GameTest(m_177046_ = "empty", m_177042_ = 100)
    public static void legacyNpcIdsRemapToCleanEntities(GameTestHelper helper) {
        helper.m_246336_(LegacyRegistryRemapEvents.currentEntityTarget("thargus")
                == ModEntities.THARGUS.get(), "Legacy Thargus ID does not remap to the clean entity");
        helper.m_246336_(LegacyRegistryRemapEvents.currentEntityTarget("chandra")
                == ModEntities.CHANDRA.get(), "Legacy Chandra ID does not remap to the clean entity");
        // Covers the switch's default branch, which onMissingMappings relies on to leave unlisted
        // paths without a remap.
        helper.m_246336_(LegacyRegistryRemapEvents.currentEntityTarget("unknown") == null,
                "Unknown legacy entity paths must not remap");
        helper.m_177412_();
    }
}
