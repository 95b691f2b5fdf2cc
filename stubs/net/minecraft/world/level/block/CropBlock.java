// Stand-in for Minecraft's CropBlock: a planted crop that grows through its ages, 0..7 unless it has ages of its own.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.properties.IntegerProperty;

/**
 * Nothing here makes a crop grow, unlike Minecraft, where random ticks advance its age.
 */
public class CropBlock extends Block {
    public static final IntegerProperty f_52244_ = IntegerProperty.m_61631_("age", 0, 7);

    protected CropBlock(String path) {
        this(path, f_52244_);
    }

    /** A crop that grows through AGE instead (beetroots ripen at 3). */
    protected CropBlock(String path, IntegerProperty age) {
        super(path, age);
    }
}
