// Stand-in for Minecraft's Items: the vanilla items the mod and its data name, each under minecraft:<id>.
package net.minecraft.world.item;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.tags.TagManager;

/**
 * Keeps the vanilla items in a map keyed by path and exposes it through bootstrapEntries and
 * byPath, neither of which the game's Items has; the game registers each item straight into its
 * built-in item registry. Block items are plain Item objects marked with a "block" description
 * kind, not BlockItem instances bound to a block. Many items are registered only inside the static
 * block, so they have no public field and can be reached only through byPath.
 */
public class Items {
    /** Every vanilla item held here by path, in declaration order; the item registry starts from it. */
    private static final Map<String, Item> BY_ID = new LinkedHashMap<>();

    /**
     * Air is a plain Item here, while the game makes it an AirItem tied to the air block.
     */
    public static final Item f_41852_ = register("air", new Item(new Item.Properties()));
    public static final Item f_41896_ = registerBlock("oak_leaves", new Item.Properties());
    public static final Item f_41897_ = registerBlock("spruce_leaves", new Item.Properties());
    public static final Item f_42329_ = registerBlock("dirt", new Item.Properties());
    public static final Item f_42383_ = register("iron_sword", new SwordItem(Tiers.IRON, 3, -2.4F, new Item.Properties()));
    /**
     * Pickaxes, axes, shovels and hoes here are plain DiggerItem instances, not the game's
     * PickaxeItem, AxeItem, ShovelItem and HoeItem, so checks against those classes fail.
     */
    public static final Item f_42385_ = register("iron_pickaxe", new DiggerItem(1.0F, -2.8F, Tiers.IRON, DiggerItem.blockTag("mineable/pickaxe"), new Item.Properties()));
    public static final Item f_42388_ = register("diamond_sword", new SwordItem(Tiers.DIAMOND, 3, -2.4F, new Item.Properties()));
    public static final Item f_42393_ = register("netherite_sword", new SwordItem(Tiers.NETHERITE, 3, -2.4F, new Item.Properties().m_41486_()));
    public static final Item f_42398_ = register("stick", new Item(new Item.Properties()));
    public static final Item f_42402_ = register("feather", new Item(new Item.Properties()));
    /**
     * No food properties are set on any item here, so bread, apple, carrot, the meats and the
     * other foods are not edible as they are in the game.
     */
    public static final Item f_42406_ = register("bread", new Item(new Item.Properties()));
    /**
     * Leather armor is a plain ArmorItem here, where the game uses DyeableArmorItem.
     */
    public static final Item f_42407_ = register("leather_helmet", new ArmorItem(ArmorMaterials.LEATHER, ArmorItem.Type.HELMET, new Item.Properties()));
    public static final Item f_42408_ = register("leather_chestplate", new ArmorItem(ArmorMaterials.LEATHER, ArmorItem.Type.CHESTPLATE, new Item.Properties()));
    public static final Item f_42410_ = register("apple", new Item(new Item.Properties()));
    public static final Item f_42415_ = register("diamond", new Item(new Item.Properties()));
    public static final Item f_42416_ = register("iron_ingot", new Item(new Item.Properties()));
    public static final Item f_42417_ = register("gold_ingot", new Item(new Item.Properties()));
    public static final Item f_42418_ = register("netherite_ingot", new Item(new Item.Properties().m_41486_()));
    public static final Item f_42425_ = register("stone_sword", new SwordItem(Tiers.STONE, 3, -2.4F, new Item.Properties()));
    public static final Item f_42428_ = register("stone_axe", new DiggerItem(7.0F, -3.2F, Tiers.STONE, DiggerItem.blockTag("mineable/axe"), new Item.Properties()));
    public static final Item f_42451_ = register("redstone", new Item(new Item.Properties()));
    public static final Item f_42454_ = register("leather", new Item(new Item.Properties()));
    public static final Item f_42462_ = register("leather_leggings", new ArmorItem(ArmorMaterials.LEATHER, ArmorItem.Type.LEGGINGS, new Item.Properties()));
    public static final Item f_42463_ = register("leather_boots", new ArmorItem(ArmorMaterials.LEATHER, ArmorItem.Type.BOOTS, new Item.Properties()));
    public static final Item f_42472_ = register("diamond_helmet", new ArmorItem(ArmorMaterials.DIAMOND, ArmorItem.Type.HELMET, new Item.Properties()));
    public static final Item f_42473_ = register("diamond_chestplate", new ArmorItem(ArmorMaterials.DIAMOND, ArmorItem.Type.CHESTPLATE, new Item.Properties()));
    public static final Item f_42474_ = register("diamond_leggings", new ArmorItem(ArmorMaterials.DIAMOND, ArmorItem.Type.LEGGINGS, new Item.Properties()));
    public static final Item f_42475_ = register("diamond_boots", new ArmorItem(ArmorMaterials.DIAMOND, ArmorItem.Type.BOOTS, new Item.Properties()));
    public static final Item f_42583_ = register("rotten_flesh", new Item(new Item.Properties()));
    public static final Item f_42588_ = registerBlock("nether_wart", new Item.Properties());
    public static final Item f_42594_ = register("magma_cream", new Item(new Item.Properties()));
    public static final Item f_42616_ = register("emerald", new Item(new Item.Properties()));
    public static final Item f_42619_ = register("carrot", new Item(new Item.Properties()));
    public static final Item f_42692_ = register("quartz", new Item(new Item.Properties()));
    /**
     * Shield, bow, crossbow, fishing rod and shears are plain Items that only carry durability,
     * not the game's ShieldItem, BowItem, CrossbowItem, FishingRodItem and ShearsItem.
     */
    public static final Item f_42740_ = register("shield", new Item(new Item.Properties().m_41503_(336)));
    public static final Item f_42749_ = register("iron_nugget", new Item(new Item.Properties()));
    public static final Item f_42792_ = registerBlock("ancient_debris", new Item.Properties().m_41486_());
    public static final Item f_151052_ = register("copper_ingot", new Item(new Item.Properties()));

    static {
        // Items only reached by id: Dordrict's meat, fish and flower pools, tier repair, villager trades.
        register("beef", new Item(new Item.Properties()));
        register("porkchop", new Item(new Item.Properties()));
        register("chicken", new Item(new Item.Properties()));
        register("mutton", new Item(new Item.Properties()));
        register("rabbit", new Item(new Item.Properties()));
        register("cod", new Item(new Item.Properties()));
        register("salmon", new Item(new Item.Properties()));
        register("tropical_fish", new Item(new Item.Properties()));
        register("pufferfish", new Item(new Item.Properties()));
        registerBlock("dandelion", new Item.Properties());
        registerBlock("poppy", new Item.Properties());
        registerBlock("blue_orchid", new Item.Properties());
        registerBlock("allium", new Item.Properties());
        registerBlock("azure_bluet", new Item.Properties());
        registerBlock("red_tulip", new Item.Properties());
        registerBlock("orange_tulip", new Item.Properties());
        registerBlock("white_tulip", new Item.Properties());
        registerBlock("pink_tulip", new Item.Properties());
        registerBlock("oxeye_daisy", new Item.Properties());
        registerBlock("cornflower", new Item.Properties());
        registerBlock("lily_of_the_valley", new Item.Properties());
        registerBlock("sunflower", new Item.Properties());
        registerBlock("lilac", new Item.Properties());
        registerBlock("rose_bush", new Item.Properties());
        registerBlock("peony", new Item.Properties());
        registerBlock("cobblestone", new Item.Properties());
        registerBlock("andesite", new Item.Properties());
        register("arrow", new Item(new Item.Properties()));
        register("beetroot", new Item(new Item.Properties()));
        registerBlock("bell", new Item.Properties());
        registerBlock("blue_banner", new Item.Properties().m_41487_(16));
        register("book", new Item(new Item.Properties()));
        registerBlock("bookshelf", new Item.Properties());
        register("bow", new Item(new Item.Properties().m_41503_(384)));
        register("brick", new Item(new Item.Properties()));
        register("brown_dye", new Item(new Item.Properties()));
        registerBlock("cake", new Item.Properties().m_41487_(1));
        registerBlock("campfire", new Item.Properties());
        registerBlock("chiseled_stone_bricks", new Item.Properties());
        register("clay_ball", new Item(new Item.Properties()));
        register("clock", new Item(new Item.Properties()));
        register("coal", new Item(new Item.Properties()));
        register("cod_bucket", new Item(new Item.Properties().m_41487_(1)));
        register("compass", new Item(new Item.Properties()));
        register("cooked_chicken", new Item(new Item.Properties()));
        register("cooked_porkchop", new Item(new Item.Properties()));
        register("cookie", new Item(new Item.Properties()));
        register("crossbow", new Item(new Item.Properties().m_41503_(465)));
        register("diamond_axe", new DiggerItem(5.0F, -3.0F, Tiers.DIAMOND, DiggerItem.blockTag("mineable/axe"), new Item.Properties()));
        register("diamond_hoe", new DiggerItem(-3.0F, 0.0F, Tiers.DIAMOND, DiggerItem.blockTag("mineable/hoe"), new Item.Properties()));
        register("diamond_pickaxe", new DiggerItem(1.0F, -2.8F, Tiers.DIAMOND, DiggerItem.blockTag("mineable/pickaxe"), new Item.Properties()));
        register("diamond_shovel", new DiggerItem(1.5F, -3.0F, Tiers.DIAMOND, DiggerItem.blockTag("mineable/shovel"), new Item.Properties()));
        registerBlock("diorite", new Item.Properties());
        registerBlock("dried_kelp_block", new Item.Properties());
        register("ender_pearl", new Item(new Item.Properties().m_41487_(16)));
        register("experience_bottle", new Item(new Item.Properties()));
        register("fishing_rod", new Item(new Item.Properties().m_41503_(64)));
        register("flint", new Item(new Item.Properties()));
        registerBlock("glass", new Item.Properties());
        register("glass_bottle", new Item(new Item.Properties()));
        registerBlock("glass_pane", new Item.Properties());
        register("glistering_melon_slice", new Item(new Item.Properties()));
        register("globe_banner_pattern", new Item(new Item.Properties().m_41487_(1)));
        registerBlock("glowstone", new Item.Properties());
        register("golden_carrot", new Item(new Item.Properties()));
        registerBlock("granite", new Item.Properties());
        register("ink_sac", new Item(new Item.Properties()));
        register("iron_axe", new DiggerItem(6.0F, -3.1F, Tiers.IRON, DiggerItem.blockTag("mineable/axe"), new Item.Properties()));
        register("iron_boots", new ArmorItem(ArmorMaterials.IRON, ArmorItem.Type.BOOTS, new Item.Properties()));
        register("iron_chestplate", new ArmorItem(ArmorMaterials.IRON, ArmorItem.Type.CHESTPLATE, new Item.Properties()));
        register("iron_helmet", new ArmorItem(ArmorMaterials.IRON, ArmorItem.Type.HELMET, new Item.Properties()));
        register("iron_leggings", new ArmorItem(ArmorMaterials.IRON, ArmorItem.Type.LEGGINGS, new Item.Properties()));
        register("iron_shovel", new DiggerItem(1.5F, -3.0F, Tiers.IRON, DiggerItem.blockTag("mineable/shovel"), new Item.Properties()));
        register("item_frame", new Item(new Item.Properties()));
        registerBlock("lantern", new Item.Properties());
        register("lapis_lazuli", new Item(new Item.Properties()));
        register("lava_bucket", new Item(new Item.Properties().m_41487_(1)));
        register("leather_horse_armor", new Item(new Item.Properties().m_41487_(1)));
        register("map", new Item(new Item.Properties()));
        registerBlock("melon", new Item.Properties());
        register("name_tag", new Item(new Item.Properties()));
        register("oak_boat", new Item(new Item.Properties().m_41487_(1)));
        register("painting", new Item(new Item.Properties()));
        register("paper", new Item(new Item.Properties()));
        registerBlock("polished_andesite", new Item.Properties());
        register("potato", new Item(new Item.Properties()));
        registerBlock("pumpkin", new Item.Properties());
        register("pumpkin_pie", new Item(new Item.Properties()));
        registerBlock("quartz_block", new Item.Properties());
        registerBlock("quartz_pillar", new Item.Properties());
        register("rabbit_foot", new Item(new Item.Properties()));
        register("rabbit_hide", new Item(new Item.Properties()));
        register("rabbit_stew", new Item(new Item.Properties().m_41487_(1)));
        register("saddle", new Item(new Item.Properties().m_41487_(1)));
        register("scute", new Item(new Item.Properties()));
        register("shears", new Item(new Item.Properties().m_41503_(238)));
        registerBlock("stone", new Item.Properties());
        register("stone_hoe", new DiggerItem(-1.0F, -2.0F, Tiers.STONE, DiggerItem.blockTag("mineable/hoe"), new Item.Properties()));
        register("stone_pickaxe", new DiggerItem(1.0F, -2.8F, Tiers.STONE, DiggerItem.blockTag("mineable/pickaxe"), new Item.Properties()));
        register("stone_shovel", new DiggerItem(1.5F, -3.0F, Tiers.STONE, DiggerItem.blockTag("mineable/shovel"), new Item.Properties()));
        register("string", new Item(new Item.Properties()));
        register("suspicious_stew", new Item(new Item.Properties().m_41487_(1)));
        register("sweet_berries", new Item(new Item.Properties()));
        registerBlock("tripwire_hook", new Item.Properties());
        register("wheat", new Item(new Item.Properties()));
        registerBlock("white_banner", new Item.Properties().m_41487_(16));
        registerBlock("white_bed", new Item.Properties().m_41487_(1));
        registerBlock("white_carpet", new Item.Properties());
        register("white_dye", new Item(new Item.Properties()));
        registerBlock("white_terracotta", new Item.Properties());
        registerBlock("white_wool", new Item.Properties());
        register("writable_book", new Item(new Item.Properties().m_41487_(1)));
        register("yellow_dye", new Item(new Item.Properties()));
        // Vanilla items the data pack names: commission materials, discoveries and smithing.
        register("bone_meal", new Item(new Item.Properties()));
        register("melon_slice", new Item(new Item.Properties()));
        register("raw_iron", new Item(new Item.Properties()));
        register("raw_gold", new Item(new Item.Properties()));
        register("netherite_scrap", new Item(new Item.Properties().m_41486_()));
        register("netherite_upgrade_smithing_template", new Item(new Item.Properties()));
        registerBlock("crimson_fungus", new Item.Properties());
        registerBlock("warped_fungus", new Item.Properties());
        registerBlock("vine", new Item.Properties());
        // Items of the remaining blocks a player can hold.
        for (String block : new String[] {"grass_block", "gravel", "clay", "mud", "snow_block", "ice", "packed_ice",
                "blue_ice", "cactus", "magma_block", "netherrack", "diamond_ore", "gold_block", "diamond_block",
                "emerald_block", "redstone_block", "barrier", "oak_log", "sand", "coal_ore", "iron_ore", "gold_ore",
                "copper_ore", "lapis_ore", "redstone_ore", "emerald_ore"}) {
            registerBlock(block, new Item.Properties());
        }
        // The game's own item tag of leaves (its block tag has the blocks).
        TagManager.addBuiltIn(TagKey.m_203882_(Registries.f_256913_, new ResourceLocation("leaves")),
                "minecraft:oak_leaves", "minecraft:spruce_leaves");
    }

    /** The vanilla items by path (all in the minecraft namespace), for the item registry to start from. */
    public static Map<String, Item> bootstrapEntries() {
        return Collections.unmodifiableMap(BY_ID);
    }

    /** The vanilla item with this path, or null. */
    public static Item byPath(String path) {
        return BY_ID.get(path);
    }

    private static Item register(String path, Item item) {
        if (BY_ID.putIfAbsent(path, item) != null) {
            throw new IllegalStateException("Duplicate vanilla item minecraft:" + path);
        }
        return item;
    }

    /** An item that stands for a block: it is named under block.minecraft.<id>. */
    private static Item registerBlock(String path, Item.Properties properties) {
        Item item = new Item(properties);
        item.descriptionKind = "block";
        return register(path, item);
    }
}
