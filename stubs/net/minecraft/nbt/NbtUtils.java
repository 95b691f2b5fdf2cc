// Stand-in for Minecraft's NbtUtils: UUIDs stored as an int array of four, block states as a name with properties.
package net.minecraft.nbt;

import java.util.UUID;

import com.mojang.logging.LogUtils;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;
import org.slf4j.Logger;

public final class NbtUtils {
    private static final Logger LOGGER = LogUtils.getLogger();

    private NbtUtils() {
    }

    /** createUUID */
    public static IntArrayTag m_129226_(UUID uuid) {
        long most = uuid.getMostSignificantBits();
        long least = uuid.getLeastSignificantBits();
        return new IntArrayTag(new int[] {(int) (most >> 32), (int) most, (int) (least >> 32), (int) least});
    }

    /** loadUUID: throws IllegalArgumentException unless the tag is an int array of four. */
    public static UUID m_129233_(Tag tag) {
        if (!(tag instanceof IntArrayTag arrayTag)) {
            throw new IllegalArgumentException("Expected UUID-Tag to be of type int array, but found " + tag);
        }
        int[] parts = arrayTag.getAsArray();
        if (parts.length != 4) {
            throw new IllegalArgumentException("Expected UUID-Array to be of length 4, but found " + parts.length + ".");
        }
        return new UUID((long) parts[0] << 32 | (parts[1] & 0xFFFFFFFFL), (long) parts[2] << 32 | (parts[3] & 0xFFFFFFFFL));
    }

    /** A block state as structure palettes and saved worlds hold it: {Name: "minecraft:wheat", Properties: {age: "7"}}. */
    public static CompoundTag writeBlockState(BlockState state) {
        CompoundTag tag = new CompoundTag();
        tag.m_128359_("Name", state.m_60734_().id().toString());
        if (!state.m_61147_().isEmpty()) {
            CompoundTag properties = new CompoundTag();
            // Each value is written with String.valueOf, where Minecraft writes the property's own
            // getName for the value, so the two differ wherever a value's toString is not its
            // serialized name.
            state.m_61147_().forEach(property -> properties.m_128359_(property.m_61708_(), String.valueOf(state.m_61143_(property))));
            tag.m_128365_("Properties", properties);
        }
        return tag;
    }

    /** Reads what writeBlockState wrote; an unknown block reads as air. */
    public static BlockState readBlockState(CompoundTag tag) {
        ResourceLocation id = ResourceLocation.m_135820_(tag.m_128461_("Name"));
        Block block = id == null ? null : Blocks.byId().get(id);
        if (block == null) {
            LOGGER.warn("Unknown block {}; reading it as air", tag.m_128461_("Name"));
            return Blocks.f_50016_.m_49966_();
        }
        BlockState state = block.m_49966_();
        CompoundTag properties = tag.m_128469_("Properties");
        for (Property<?> property : state.m_61147_()) {
            if (properties.m_128441_(property.m_61708_())) {
                state = withValue(state, property, properties.m_128461_(property.m_61708_()));
            }
        }
        return state;
    }

    private static <T extends Comparable<T>> BlockState withValue(BlockState state, Property<T> property, String text) {
        // A value the property cannot parse leaves the state unchanged with no log line, where
        // Minecraft logs a warning for it.
        return property.m_6215_(text).map(value -> state.m_61124_(property, value)).orElse(state);
    }
}
