// Stand-in for Minecraft's StructureTemplate: a saved block structure (size, palette, blocks) placed into a level.
package net.minecraft.world.level.levelgen.structure.templatesystem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Vec3i;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.nbt.NumericTag;
import net.minecraft.nbt.Tag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.structure.BoundingBox;

public class StructureTemplate {

    private final Vec3i size;
    /** Blocks at template-local positions. */
    private final List<StructureBlockInfo> blocks;

    /** An empty template: size 0, no blocks. */
    public StructureTemplate() {
        this(new Vec3i(0, 0, 0), List.of());
    }

    private StructureTemplate(Vec3i size, List<StructureBlockInfo> blocks) {
        this.size = size;
        this.blocks = Collections.unmodifiableList(blocks);
    }

    public Vec3i m_163801_() {
        return size;
    }

    /** filterBlocks: the template's blocks of that kind, at positions moved by the offset. */
    public List<StructureBlockInfo> m_74603_(BlockPos offset, StructurePlaceSettings settings, Block block) {
        List<StructureBlockInfo> found = new ArrayList<>();
        for (StructureBlockInfo info : blocks) {
            if (info.f_74676_().m_60713_(block)) {
                // The settings are ignored here, so no rotation or mirror moves the position,
                // unlike Minecraft's filterBlocks.
                found.add(new StructureBlockInfo(worldPosition(offset, info), info.f_74676_(), info.f_74677_()));
            }
        }
        return found;
    }

    /**
     * placeInWorld: sets every block at offset + its local position, skipping positions outside
     * the settings' bounding box when one is given. An empty template places nothing and fails.
     */
    public boolean m_230328_(ServerLevel level, BlockPos offset, BlockPos pivot, StructurePlaceSettings settings,
            RandomSource random, int flags) {
        if (blocks.isEmpty()) {
            return false;
        }
        BoundingBox box = settings.m_74409_();
        for (StructureBlockInfo info : blocks) {
            BlockPos position = worldPosition(offset, info);
            if (box == null || box.m_71051_(position)) {
                // Saved block-entity nbt is not applied here, and the pivot and random are
                // ignored, unlike Minecraft, which loads each block entity's data and transforms
                // positions around the pivot.
                level.m_7731_(position, info.f_74676_(), flags);
            }
        }
        return true;
    }

    private static BlockPos worldPosition(BlockPos offset, StructureBlockInfo info) {
        return offset.m_7918_(info.f_74675_().m_123341_(), info.f_74675_().m_123342_(), info.f_74675_().m_123343_());
    }

    /** Reads the saved structure format: size, palette (or the first of palettes) and blocks. */
    static StructureTemplate load(CompoundTag tag) {
        ListTag sizeTag = tag.m_128437_("size", Tag.TAG_INT);
        Vec3i size = sizeTag.size() == 3
                ? new Vec3i(intAt(sizeTag, 0), intAt(sizeTag, 1), intAt(sizeTag, 2))
                : new Vec3i(0, 0, 0);
        ListTag palette = tag.m_128437_("palette", Tag.TAG_COMPOUND);
        if (palette.isEmpty()) {
            ListTag palettes = tag.m_128437_("palettes", Tag.TAG_LIST);
            if (!palettes.isEmpty()) {
                // Only the first palette is used here, unlike Minecraft, which picks one of
                // several palettes at random when placing.
                palette = (ListTag) palettes.get(0);
            }
        }
        List<BlockState> states = new ArrayList<>();
        for (int index = 0; index < palette.size(); index++) {
            states.add(NbtUtils.readBlockState(palette.m_128728_(index)));
        }
        List<StructureBlockInfo> blocks = new ArrayList<>();
        ListTag blockTags = tag.m_128437_("blocks", Tag.TAG_COMPOUND);
        for (int index = 0; index < blockTags.size(); index++) {
            CompoundTag entry = blockTags.m_128728_(index);
            ListTag pos = entry.m_128437_("pos", Tag.TAG_INT);
            int stateIndex = entry.m_128451_("state");
            if (pos.size() != 3 || stateIndex < 0 || stateIndex >= states.size()) {
                continue;
            }
            CompoundTag nbt = entry.m_128425_("nbt", Tag.TAG_COMPOUND) ? entry.m_128469_("nbt") : null;
            blocks.add(new StructureBlockInfo(new BlockPos(intAt(pos, 0), intAt(pos, 1), intAt(pos, 2)),
                    states.get(stateIndex), nbt));
        }
        // Saved entities are never read here, unlike Minecraft's templates.
        return new StructureTemplate(size, blocks);
    }

    private static int intAt(ListTag list, int index) {
        Tag element = list.get(index);
        return element instanceof NumericTag number ? number.getAsInt() : 0;
    }

    public static record StructureBlockInfo(BlockPos f_74675_, BlockState f_74676_, CompoundTag f_74677_) {
    }
}
