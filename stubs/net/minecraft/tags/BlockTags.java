// Stand-in for Minecraft's BlockTags: the vanilla block tags the mod tests blocks against.
package net.minecraft.tags;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;

public final class BlockTags {
    /** DIRT */
    public static final TagKey<Block> f_144274_ = create("dirt");
    /** BASE_STONE_OVERWORLD */
    public static final TagKey<Block> f_13061_ = create("base_stone_overworld");
    /** SAND */
    public static final TagKey<Block> f_13029_ = create("sand");
    /** LOGS */
    public static final TagKey<Block> f_13106_ = create("logs");
    /** LEAVES */
    public static final TagKey<Block> f_13035_ = create("leaves");

    private BlockTags() {
    }

    private static TagKey<Block> create(String name) {
        return TagKey.m_203882_(Registries.BLOCK, ResourceLocation.withDefaultNamespace(name));
    }
}
