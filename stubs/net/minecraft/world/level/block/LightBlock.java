// Stand-in for Minecraft's LightBlock: the invisible light source with a brightness level 0..15.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.properties.IntegerProperty;

public class LightBlock extends Block {
    public static final IntegerProperty f_153657_ = IntegerProperty.m_61631_("level", 0, 15);

    protected LightBlock(String path) {
        // States here have only the level, unlike Minecraft's light blocks, which also carry a
        // waterlogged property.
        super(path, f_153657_);
        registerDefaultState(m_49966_().m_61124_(f_153657_, 15));
    }
}
