// Stand-in for Minecraft's NBT Tag: the type ids and the operations every tag shares.
package net.minecraft.nbt;

public interface Tag {
    byte TAG_END = 0;
    byte TAG_BYTE = 1;
    byte TAG_SHORT = 2;
    byte TAG_INT = 3;
    byte TAG_LONG = 4;
    byte TAG_FLOAT = 5;
    byte TAG_DOUBLE = 6;
    byte TAG_BYTE_ARRAY = 7;
    byte TAG_STRING = 8;
    byte TAG_LIST = 9;
    byte TAG_COMPOUND = 10;
    byte TAG_INT_ARRAY = 11;
    byte TAG_LONG_ARRAY = 12;
    /** Matches any of the six number types in {@code CompoundTag.contains(key, type)}. */
    int TAG_ANY_NUMERIC = 99;

    /** The type id above. */
    byte getId();

    /** copy: a deep copy. */
    Tag m_6426_();

    /** The value as text (SNBT for containers). */
    String getAsString();
}
