// Stand-in for the game's villager trade tables (Minecraft's VillagerTrades), in plain form: per profession and level, the trades a villager picks from.
package net.minecraft.world.item.trading;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

/**
 * Enchanted, dyed and map trades of the game appear here as their plain item. A villager of a
 * profession and level picks two of that level's trades.
 */
public final class VillagerTradeTable {
    /** How many trades a villager takes from one level's list. */
    public static final int TRADES_PER_LEVEL = 2;

    private static final float LOW = 0.05F;
    private static final float HIGH = 0.2F;
    private static final Map<String, List<List<Trade>>> TABLE = new HashMap<>();

    /** One trade: costCount × costItem for resultCount × resultItem (ids in the minecraft namespace). */
    public record Trade(String costItem, int costCount, String resultItem, int resultCount, int maxUses, int xp,
            float priceMultiplier) {
        /**
         * The offer always has an empty second cost, because a Trade holds only one cost. The
         * game's two-cost trades, such as raw fish plus an emerald for cooked fish or gravel plus
         * an emerald for flint, have no entry in this table.
         */
        public MerchantOffer toOffer() {
            return new MerchantOffer(new ItemStack(item(costItem), costCount), new ItemStack(item(resultItem), resultCount),
                    maxUses, xp, priceMultiplier);
        }

        private static Item item(String id) {
            Item item = Items.byPath(id);
            if (item == null) {
                throw new IllegalStateException("Villager trade names unknown item minecraft:" + id);
            }
            return item;
        }
    }

    static {
        profession("armorer",
                List.of(buy("coal", 15, 16, 2), sell(7, "iron_leggings", 1, 12, 1, HIGH), sell(4, "iron_boots", 1, 12, 1, HIGH),
                        sell(5, "iron_helmet", 1, 12, 1, HIGH), sell(9, "iron_chestplate", 1, 12, 1, HIGH)),
                List.of(buy("iron_ingot", 4, 12, 10), sell(36, "bell", 1, 12, 5, HIGH)),
                List.of(buy("lava_bucket", 1, 12, 20), buy("diamond", 1, 12, 20), sell(5, "shield", 1, 12, 10, HIGH)),
                List.of(sell(14, "diamond_leggings", 1, 3, 15, HIGH), sell(8, "diamond_boots", 1, 3, 15, HIGH)),
                List.of(sell(8, "diamond_helmet", 1, 3, 30, HIGH), sell(16, "diamond_chestplate", 1, 3, 30, HIGH)));
        profession("butcher",
                List.of(buy("chicken", 14, 16, 2), buy("porkchop", 7, 16, 2), buy("rabbit", 4, 16, 2),
                        sell(1, "rabbit_stew", 1, 12, 1)),
                List.of(buy("coal", 15, 16, 2), sell(1, "cooked_porkchop", 5, 16, 5), sell(1, "cooked_chicken", 8, 16, 5)),
                List.of(buy("mutton", 7, 16, 20), buy("beef", 10, 16, 20)),
                List.of(buy("dried_kelp_block", 10, 12, 30)),
                List.of(buy("sweet_berries", 10, 12, 30)));
        profession("cartographer",
                List.of(buy("paper", 24, 16, 2), sell(7, "map", 1, 12, 1)),
                List.of(buy("glass_pane", 11, 16, 10), sell(13, "map", 1, 12, 5)),
                List.of(buy("compass", 1, 12, 20), sell(14, "map", 1, 12, 10)),
                List.of(sell(7, "item_frame", 1, 12, 15), sell(3, "white_banner", 1, 12, 15)),
                List.of(sell(8, "globe_banner_pattern", 1, 12, 30), sell(3, "blue_banner", 1, 12, 15)));
        profession("cleric",
                List.of(buy("rotten_flesh", 32, 16, 2), sell(1, "redstone", 2, 12, 1)),
                List.of(buy("gold_ingot", 3, 12, 10), sell(1, "lapis_lazuli", 1, 12, 5)),
                List.of(buy("rabbit_foot", 2, 12, 20), sell(4, "glowstone", 1, 12, 10)),
                List.of(buy("scute", 4, 12, 30), buy("glass_bottle", 9, 12, 30), sell(5, "ender_pearl", 1, 12, 15)),
                List.of(buy("nether_wart", 22, 12, 30), sell(3, "experience_bottle", 1, 12, 30)));
        profession("farmer",
                List.of(buy("wheat", 20, 16, 2), buy("potato", 26, 16, 2), buy("carrot", 22, 16, 2),
                        buy("beetroot", 15, 16, 2), sell(1, "bread", 6, 16, 1)),
                List.of(buy("pumpkin", 6, 12, 10), sell(1, "pumpkin_pie", 4, 12, 5), sell(1, "apple", 4, 16, 5)),
                List.of(buy("melon", 4, 12, 20), sell(3, "cookie", 18, 12, 10)),
                List.of(sell(1, "cake", 1, 12, 15), sell(1, "suspicious_stew", 1, 12, 15)),
                List.of(sell(3, "golden_carrot", 3, 12, 30), sell(4, "glistering_melon_slice", 3, 12, 30)));
        profession("fisherman",
                List.of(buy("string", 20, 16, 2), buy("coal", 10, 16, 2), sell(3, "cod_bucket", 1, 16, 1)),
                List.of(buy("cod", 15, 16, 10), sell(2, "campfire", 1, 12, 5)),
                List.of(buy("salmon", 13, 16, 20), sell(3, "fishing_rod", 1, 3, 10)),
                List.of(buy("tropical_fish", 6, 12, 30)),
                List.of(buy("pufferfish", 4, 12, 30), buy("oak_boat", 1, 12, 30)));
        profession("fletcher",
                List.of(buy("stick", 32, 16, 2), sell(1, "arrow", 16, 12, 1)),
                List.of(buy("flint", 26, 12, 10), sell(2, "bow", 1, 12, 5)),
                List.of(buy("string", 14, 16, 20), sell(3, "crossbow", 1, 12, 10)),
                List.of(buy("feather", 24, 16, 30), sell(2, "bow", 1, 3, 15)),
                List.of(buy("tripwire_hook", 8, 12, 30), sell(3, "crossbow", 1, 3, 15)));
        profession("leatherworker",
                List.of(buy("leather", 6, 16, 2), sell(3, "leather_leggings", 1, 12, 1), sell(7, "leather_chestplate", 1, 12, 1)),
                List.of(buy("flint", 26, 12, 10), sell(5, "leather_helmet", 1, 12, 5), sell(4, "leather_boots", 1, 12, 5)),
                List.of(buy("rabbit_hide", 9, 12, 20), sell(7, "leather_chestplate", 1, 12, 10)),
                List.of(buy("scute", 4, 12, 30), sell(6, "leather_horse_armor", 1, 12, 15)),
                List.of(sell(6, "saddle", 1, 12, 30), sell(5, "leather_helmet", 1, 12, 30)));
        profession("librarian",
                List.of(buy("paper", 24, 16, 2), sell(9, "bookshelf", 1, 12, 1)),
                List.of(buy("book", 4, 12, 10), sell(1, "lantern", 1, 12, 5)),
                List.of(buy("ink_sac", 5, 12, 20), sell(1, "glass", 4, 12, 10)),
                List.of(buy("writable_book", 2, 12, 30), sell(5, "clock", 1, 12, 15), sell(4, "compass", 1, 12, 15)),
                List.of(sell(20, "name_tag", 1, 12, 30)));
        profession("mason",
                List.of(buy("clay_ball", 10, 16, 2), sell(1, "brick", 10, 16, 1)),
                List.of(buy("stone", 20, 16, 10), sell(1, "chiseled_stone_bricks", 4, 16, 5)),
                List.of(buy("granite", 16, 16, 20), buy("andesite", 16, 16, 20), buy("diorite", 16, 16, 20),
                        sell(1, "polished_andesite", 4, 16, 10)),
                List.of(buy("quartz", 12, 12, 30), sell(1, "white_terracotta", 1, 12, 15)),
                List.of(sell(1, "quartz_pillar", 1, 12, 30), sell(1, "quartz_block", 1, 12, 30)));
        profession("shepherd",
                List.of(buy("white_wool", 18, 16, 2), sell(2, "shears", 1, 12, 1)),
                List.of(buy("white_dye", 12, 16, 10), sell(1, "white_wool", 1, 16, 5), sell(1, "white_carpet", 4, 16, 5)),
                List.of(buy("yellow_dye", 12, 16, 20), sell(3, "white_bed", 1, 12, 10)),
                List.of(buy("brown_dye", 12, 16, 30), sell(3, "white_banner", 1, 12, 15)),
                List.of(sell(2, "painting", 3, 12, 30)));
        profession("toolsmith",
                List.of(buy("coal", 15, 16, 2), sell(1, "stone_axe", 1, 12, 1, HIGH), sell(1, "stone_shovel", 1, 12, 1, HIGH),
                        sell(1, "stone_pickaxe", 1, 12, 1, HIGH), sell(1, "stone_hoe", 1, 12, 1, HIGH)),
                List.of(buy("iron_ingot", 4, 12, 10), sell(36, "bell", 1, 12, 5, HIGH)),
                List.of(buy("flint", 30, 12, 20), sell(1, "iron_axe", 1, 3, 10, HIGH), sell(2, "iron_shovel", 1, 3, 10, HIGH),
                        sell(3, "iron_pickaxe", 1, 3, 10, HIGH), sell(4, "diamond_hoe", 1, 3, 10, HIGH)),
                List.of(buy("diamond", 1, 12, 30), sell(12, "diamond_axe", 1, 3, 15, HIGH),
                        sell(5, "diamond_shovel", 1, 3, 15, HIGH)),
                List.of(sell(13, "diamond_pickaxe", 1, 3, 30, HIGH), sell(12, "diamond_axe", 1, 3, 30, HIGH)));
        profession("weaponsmith",
                List.of(buy("coal", 15, 16, 2), sell(3, "iron_axe", 1, 12, 1, HIGH), sell(2, "iron_sword", 1, 3, 1, HIGH)),
                List.of(buy("iron_ingot", 4, 12, 10), sell(36, "bell", 1, 12, 5, HIGH)),
                List.of(buy("flint", 24, 12, 20), sell(7, "iron_sword", 1, 3, 10, HIGH)),
                List.of(buy("diamond", 1, 12, 30), sell(17, "diamond_axe", 1, 3, 15, HIGH)),
                List.of(sell(13, "diamond_sword", 1, 3, 30, HIGH), sell(17, "diamond_axe", 1, 3, 30, HIGH)));
    }

    private VillagerTradeTable() {
    }

    /**
     * The trades of a profession (registry path, e.g. "farmer") at a level 1..5; empty for a
     * profession without trades (none, nitwit) or a level outside 1..5.
     */
    public static List<Trade> trades(String profession, int level) {
        List<List<Trade>> levels = TABLE.get(profession);
        if (levels == null || level < 1 || level > levels.size()) {
            return List.of();
        }
        return levels.get(level - 1);
    }

    @SafeVarargs
    private static void profession(String name, List<Trade>... levels) {
        TABLE.put(name, new ArrayList<>(List.of(levels)));
    }

    /** The villager buys count × item for one emerald. */
    private static Trade buy(String item, int count, int maxUses, int xp) {
        return new Trade(item, count, "emerald", 1, maxUses, xp, LOW);
    }

    /** The villager sells count × item for emeralds. */
    private static Trade sell(int emeralds, String item, int count, int maxUses, int xp) {
        return sell(emeralds, item, count, maxUses, xp, LOW);
    }

    private static Trade sell(int emeralds, String item, int count, int maxUses, int xp, float priceMultiplier) {
        return new Trade("emerald", emeralds, item, count, maxUses, xp, priceMultiplier);
    }
}
