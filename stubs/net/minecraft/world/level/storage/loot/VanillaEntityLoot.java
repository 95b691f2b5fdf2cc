// Stand-in for the game's own entity loot tables (data/minecraft/loot_tables/entities/*.json): what a vanilla mob drops on death.
package net.minecraft.world.level.storage.loot;

import it.unimi.dsi.fastutil.objects.ObjectArrayList;

import java.util.List;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.registries.ForgeRegistries;

public final class VanillaEntityLoot {
    /** One pool entry: an item dropped in a uniform count from min to max. */
    private record Entry(String item, int min, int max) {
    }

    /**
     * Only four tables, each cut to its plain counts: the game's tables also add looting bonuses
     * and rare drops from player kills, such as spider eyes, and a burning cow drops cooked beef.
     */
    private static final Map<String, List<Entry>> TABLES = Map.of(
            "zombie", List.of(new Entry("rotten_flesh", 0, 2)),
            "drowned", List.of(new Entry("rotten_flesh", 0, 2)),
            "spider", List.of(new Entry("string", 0, 2)),
            "cow", List.of(new Entry("leather", 0, 2), new Entry("beef", 1, 3)));

    private VanillaEntityLoot() {
    }

    /** The loot table id of an entity type, e.g. minecraft:entities/zombie. */
    public static ResourceLocation tableId(ResourceLocation entityType) {
        return new ResourceLocation(entityType.m_135827_(), "entities/" + entityType.m_135815_());
    }

    /** Rolls the table of a vanilla entity type: one stack per entry that rolled a count above zero. */
    public static ObjectArrayList<ItemStack> roll(ResourceLocation entityType, RandomSource random) {
        ObjectArrayList<ItemStack> loot = new ObjectArrayList<>();
        if (entityType == null || !entityType.m_135827_().equals("minecraft")) {
            return loot;
        }
        for (Entry entry : TABLES.getOrDefault(entityType.m_135815_(), List.of())) {
            int count = entry.min() + random.m_188503_(entry.max() - entry.min() + 1);
            if (count > 0) {
                loot.add(new ItemStack(ForgeRegistries.ITEMS.getValue(new ResourceLocation("minecraft", entry.item())), count));
            }
        }
        return loot;
    }
}
