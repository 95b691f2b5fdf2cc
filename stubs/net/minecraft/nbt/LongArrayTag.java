// Stand-in for Minecraft's LongArrayTag: an array of long values.
package net.minecraft.nbt;

import java.util.Arrays;

public final class LongArrayTag implements Tag {
    private final long[] values;

    public LongArrayTag(long[] values) {
        this.values = values;
    }

    public long[] getAsArray() {
        return values;
    }

    @Override
    public byte getId() {
        return TAG_LONG_ARRAY;
    }

    @Override
    public LongArrayTag m_6426_() {
        return new LongArrayTag(values.clone());
    }

    @Override
    public String getAsString() {
        StringBuilder out = new StringBuilder("[L;");
        for (int i = 0; i < values.length; i++) {
            // Elements print bare; the game's text form adds an L after each, as in [L;1L,2L].
            out.append(i == 0 ? "" : ",").append(values[i]);
        }
        return out.append(']').toString();
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof LongArrayTag tag && Arrays.equals(values, tag.values);
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(values);
    }

    @Override
    public String toString() {
        return getAsString();
    }
}
