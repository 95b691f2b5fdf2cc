// Stand-in for Minecraft's IntTag: one int value.
package net.minecraft.nbt;

public final class IntTag extends NumericTag {
    private final int value;

    private IntTag(int value) {
        this.value = value;
    }

    public static IntTag valueOf(int value) {
        // Makes a new tag on each call; the game caches the tags from -128 to 1024.
        return new IntTag(value);
    }

    @Override
    public Number getAsNumber() {
        return value;
    }

    @Override
    public byte getId() {
        return TAG_INT;
    }

    @Override
    public IntTag m_6426_() {
        return this;
    }

    @Override
    public String toString() {
        return value + "";
    }
}
