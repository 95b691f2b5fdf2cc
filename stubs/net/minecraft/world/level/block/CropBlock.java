// Stand-in for Minecraft's CropBlock: a planted crop that grows through ages 0..7.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.properties.IntegerProperty;

public class CropBlock extends Block {
    public static final IntegerProperty f_52244_ = IntegerProperty.m_61631_("age", 0, 7);

    protected CropBlock(String path) {
        super(path, f_52244_);
    }
}
