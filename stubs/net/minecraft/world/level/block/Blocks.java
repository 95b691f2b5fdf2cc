// Stand-in for Minecraft's Blocks: the vanilla blocks the mod names, their ids, and the host's vanilla block tags.
package net.minecraft.world.level.block;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.tags.TagManager;
import net.minecraft.world.level.block.state.properties.IntegerProperty;

public class Blocks {
    private static final Map<ResourceLocation, Block> BY_ID = new LinkedHashMap<>();
    /** The ages of the crops that ripen in four steps: beetroots and nether wart. */
    private static final IntegerProperty AGE_3 = IntegerProperty.m_61631_("age", 0, 3);

    public static final Block f_50016_ = register(new Block("air").air());
    public static final Block f_50069_ = register(new Block("stone").requiresTool());
    public static final Block f_50440_ = register(new Block("grass_block"));
    public static final Block f_50493_ = register(new Block("dirt"));
    public static final Block f_50652_ = register(new Block("cobblestone").requiresTool());
    public static final Block f_49994_ = register(new Block("gravel"));
    public static final Block f_50129_ = register(new Block("clay"));
    public static final Block f_220864_ = register(new Block("mud").collisionHeight(14.0D / 16.0D));
    /**
     * Snow has no layers property here, unlike Minecraft, where a layer count from 1 to 8 sets its
     * height.
     */
    public static final Block f_50125_ = register(new Block("snow").noCollision().replaceable().requiresTool());
    public static final Block f_50127_ = register(new Block("snow_block").requiresTool());
    public static final Block f_50126_ = register(new Block("ice"));
    public static final Block f_50354_ = register(new Block("packed_ice"));
    public static final Block f_50568_ = register(new Block("blue_ice"));
    public static final Block f_50449_ = register(new Block("frosted_ice"));
    public static final Block f_50128_ = register(new Block("cactus").collisionHeight(15.0D / 16.0D));
    public static final Block f_50450_ = register(new Block("magma_block").requiresTool());
    public static final Block f_50083_ = register(new Block("fire").noCollision().replaceable());
    public static final Block f_50084_ = register(new Block("soul_fire").noCollision().replaceable());
    public static final Block f_50683_ = register(new Block("campfire").collisionHeight(7.0D / 16.0D).withBlockEntity());
    public static final Block f_50684_ = register(new Block("soul_campfire").collisionHeight(7.0D / 16.0D).withBlockEntity());
    public static final Block f_50134_ = register(new Block("netherrack").requiresTool());
    public static final Block f_50089_ = register(new Block("diamond_ore").requiresTool());
    public static final Block f_50074_ = register(new Block("gold_block").requiresTool());
    public static final Block f_50090_ = register(new Block("diamond_block").requiresTool());
    public static final Block f_50268_ = register(new Block("emerald_block").requiresTool());
    public static final Block f_50330_ = register(new Block("redstone_block").requiresTool());
    public static final Block f_50375_ = register(new Block("barrier"));
    public static final Block f_50677_ = register(new Block("structure_block").withBlockEntity());
    public static final Block f_50092_ = register(new CropBlock("wheat").noCollision());
    public static final Block f_152480_ = register(new LightBlock("light").noOutline().noCollision().replaceable());

    static {
        // Vanilla blocks the mod does not name but the world and the host's commands can hold.
        register(new Block("water").fluid("minecraft:water"));
        // Water and lava have no level property here, unlike Minecraft's liquid blocks, whose
        // states carry a level from 0 to 15.
        register(new Block("lava").fluid("minecraft:lava"));
        register(new Block("sand"));
        register(new Block("oak_log"));
        register(new Block("oak_leaves"));
        register(new Block("vine").noCollision().replaceable());
        register(new Block("crimson_fungus").noCollision());
        register(new Block("warped_fungus").noCollision());
        // The ores and crops the data pack's collection masteries name.
        for (String ore : new String[] {"coal_ore", "iron_ore", "gold_ore", "copper_ore", "lapis_ore", "redstone_ore",
                "emerald_ore", "nether_gold_ore", "nether_quartz_ore", "deepslate_coal_ore", "deepslate_iron_ore",
                "deepslate_gold_ore", "deepslate_copper_ore", "deepslate_lapis_ore", "deepslate_redstone_ore",
                "deepslate_diamond_ore", "deepslate_emerald_ore"}) {
            register(new Block(ore).requiresTool());
        }
        register(new Block("ancient_debris").requiresTool());
        register(new CropBlock("carrots").noCollision());
        register(new CropBlock("potatoes").noCollision());
        register(new CropBlock("beetroots", AGE_3).noCollision());
        // Nether wart is no CropBlock, but ripens through an age as crops do.
        register(new Block("nether_wart", AGE_3).noCollision());
    }

    static {
        // The host's contents of the vanilla block tags; data-pack tag files may add to them.
        tag("dirt", "dirt", "grass_block", "mud");
        tag("sand", "sand");
        tag("logs", "oak_log");
        tag("logs_that_burn", "oak_log");
        tag("oak_logs", "oak_log");
        tag("leaves", "oak_leaves");
        tag("base_stone_overworld", "stone");
        tag("ice", "ice", "packed_ice", "blue_ice", "frosted_ice");
        tag("snow", "snow", "snow_block");
        tag("fire", "fire", "soul_fire");
        tag("campfires", "campfire", "soul_campfire");
        // This crops tag leaves out the melon and pumpkin stems, which Minecraft's crops tag
        // holds.
        tag("crops", "wheat", "carrots", "potatoes", "beetroots");
        tag("replaceable", "air", "water", "lava", "light", "fire", "soul_fire", "snow");
        // These tags hold only the blocks listed here, unlike Minecraft, whose vanilla data pack
        // fills them with every matching block, so a block not registered here is in none of them.
        tag("mineable/pickaxe", "stone", "cobblestone", "ice", "packed_ice", "blue_ice", "frosted_ice",
                "magma_block", "netherrack", "diamond_ore", "gold_block", "diamond_block", "emerald_block",
                "redstone_block", "coal_ore", "iron_ore", "gold_ore", "copper_ore", "lapis_ore", "redstone_ore",
                "emerald_ore", "nether_gold_ore", "nether_quartz_ore", "deepslate_coal_ore", "deepslate_iron_ore",
                "deepslate_gold_ore", "deepslate_copper_ore", "deepslate_lapis_ore", "deepslate_redstone_ore",
                "deepslate_diamond_ore", "deepslate_emerald_ore", "ancient_debris");
        tag("mineable/shovel", "dirt", "grass_block", "gravel", "clay", "mud", "snow", "snow_block", "sand");
        tag("mineable/axe", "oak_log", "campfire", "soul_campfire");
        tag("mineable/hoe", "oak_leaves");
        tag("needs_iron_tool", "diamond_ore", "gold_ore", "redstone_ore", "emerald_ore", "deepslate_diamond_ore",
                "deepslate_gold_ore", "deepslate_redstone_ore", "deepslate_emerald_ore", "gold_block", "diamond_block", "emerald_block");
        tag("needs_diamond_tool", "ancient_debris");
    }

    private static Block register(Block block) {
        if (BY_ID.putIfAbsent(block.id(), block) != null) {
            throw new IllegalStateException("Duplicate block " + block.id());
        }
        return block;
    }

    private static void tag(String tag, String... members) {
        String[] ids = new String[members.length];
        for (int index = 0; index < members.length; index++) {
            ids[index] = "minecraft:" + members[index];
        }
        TagManager.addBuiltIn(TagKey.m_203882_(Registries.BLOCK, new ResourceLocation("minecraft", tag)), ids);
    }

    /** Every vanilla block by id, in registration order (the block registry's contents). */
    public static Map<ResourceLocation, Block> byId() {
        return Collections.unmodifiableMap(BY_ID);
    }
}
