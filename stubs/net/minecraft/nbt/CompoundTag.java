// Stand-in for Minecraft's CompoundTag: named child tags with typed getters that fall back to defaults.
package net.minecraft.nbt;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class CompoundTag implements Tag {
    /**
     * Keeps insertion order, and writing and printing follow it; the game's compound uses a hash
     * map with no set order.
     */
    private final Map<String, Tag> tags = new LinkedHashMap<>();

    @Override
    public byte getId() {
        return TAG_COMPOUND;
    }

    @Override
    public CompoundTag m_6426_() {
        CompoundTag copy = new CompoundTag();
        tags.forEach((key, value) -> copy.tags.put(key, value.m_6426_()));
        return copy;
    }

    /** getAllKeys */
    public Set<String> m_128431_() {
        return tags.keySet();
    }

    /** isEmpty */
    public boolean m_128456_() {
        return tags.isEmpty();
    }

    /** put: stores the tag, returning the one it replaced. */
    public Tag m_128365_(String key, Tag value) {
        if (value == null) {
            throw new NullPointerException("Invalid null NBT value with key " + key);
        }
        return tags.put(key, value);
    }

    /** putByte */
    public void m_128344_(String key, byte value) {
        tags.put(key, ByteTag.valueOf(value));
    }

    /** putShort */
    public void m_128376_(String key, short value) {
        tags.put(key, ShortTag.valueOf(value));
    }

    /** putInt */
    public void m_128405_(String key, int value) {
        tags.put(key, IntTag.valueOf(value));
    }

    /** putLong */
    public void m_128356_(String key, long value) {
        tags.put(key, LongTag.valueOf(value));
    }

    /** putFloat */
    public void m_128350_(String key, float value) {
        tags.put(key, FloatTag.m_128566_(value));
    }

    /** putDouble */
    public void m_128347_(String key, double value) {
        tags.put(key, DoubleTag.m_128500_(value));
    }

    /** putString */
    public void m_128359_(String key, String value) {
        tags.put(key, StringTag.m_129297_(value));
    }

    /** putBoolean: stored as a byte 1 or 0. */
    public void m_128379_(String key, boolean value) {
        tags.put(key, ByteTag.valueOf((byte) (value ? 1 : 0)));
    }

    /** putUUID: stored as an int array of four. */
    public void m_128362_(String key, UUID value) {
        tags.put(key, NbtUtils.m_129226_(value));
    }

    /** get: the tag under the key, or null. */
    public Tag m_128423_(String key) {
        return tags.get(key);
    }

    /** The type id under the key, 0 when absent. */
    public byte getTagType(String key) {
        Tag tag = tags.get(key);
        return tag == null ? TAG_END : tag.getId();
    }

    /** contains(key) */
    public boolean m_128441_(String key) {
        return tags.containsKey(key);
    }

    /** contains(key, type): the key holds a tag of that type; type 99 accepts any number type. */
    public boolean m_128425_(String key, int type) {
        int actual = getTagType(key);
        if (actual == type) {
            return true;
        }
        return type == TAG_ANY_NUMERIC && actual >= TAG_BYTE && actual <= TAG_DOUBLE;
    }

    /** remove */
    public void m_128473_(String key) {
        tags.remove(key);
    }

    private NumericTag numeric(String key) {
        return m_128425_(key, TAG_ANY_NUMERIC) ? (NumericTag) tags.get(key) : null;
    }

    /** 0 when absent or not a number. */
    public byte m_128445_(String key) {
        NumericTag tag = numeric(key);
        return tag == null ? 0 : tag.getAsByte();
    }

    /** getShort */
    public short m_128448_(String key) {
        NumericTag tag = numeric(key);
        return tag == null ? 0 : tag.getAsShort();
    }

    /** getInt */
    public int m_128451_(String key) {
        NumericTag tag = numeric(key);
        return tag == null ? 0 : tag.getAsInt();
    }

    /** getLong */
    public long m_128454_(String key) {
        NumericTag tag = numeric(key);
        return tag == null ? 0L : tag.getAsLong();
    }

    /** getFloat */
    public float m_128457_(String key) {
        NumericTag tag = numeric(key);
        return tag == null ? 0.0F : tag.getAsFloat();
    }

    /** getDouble */
    public double m_128459_(String key) {
        NumericTag tag = numeric(key);
        return tag == null ? 0.0D : tag.getAsDouble();
    }

    /** getBoolean: a non-zero byte. */
    public boolean m_128471_(String key) {
        return m_128445_(key) != 0;
    }

    /** getString: "" when absent or not a string. */
    public String m_128461_(String key) {
        return m_128425_(key, TAG_STRING) ? tags.get(key).getAsString() : "";
    }

    /** hasUUID: an int array of four under the key. */
    public boolean m_128403_(String key) {
        Tag tag = tags.get(key);
        return tag instanceof IntArrayTag array && array.getAsArray().length == 4;
    }

    /** getUUID: throws IllegalArgumentException unless hasUUID holds. */
    public UUID m_128342_(String key) {
        return NbtUtils.m_129233_(tags.get(key));
    }

    /** getCompound: the stored compound, or a new detached one when absent or of another type. */
    public CompoundTag m_128469_(String key) {
        return m_128425_(key, TAG_COMPOUND) ? (CompoundTag) tags.get(key) : new CompoundTag();
    }

    /** getList: the stored list if its elements have the given type (or it is empty), else a new empty list. */
    public ListTag m_128437_(String key, int elementType) {
        if (m_128425_(key, TAG_LIST)) {
            ListTag list = (ListTag) tags.get(key);
            if (list.isEmpty() || list.getElementType() == elementType) {
                return list;
            }
        }
        return new ListTag();
    }

    @Override
    public String getAsString() {
        StringBuilder out = new StringBuilder("{");
        tags.forEach((key, value) -> {
            if (out.length() > 1) {
                out.append(',');
            }
            // Keys print unquoted and in insertion order; the game's text form sorts the keys and
            // quotes any key with characters other than letters, digits and ._+-.
            out.append(key).append(':').append(value);
        });
        return out.append('}').toString();
    }

    @Override
    public boolean equals(Object other) {
        return this == other || other instanceof CompoundTag tag && tags.equals(tag.tags);
    }

    @Override
    public int hashCode() {
        return tags.hashCode();
    }

    @Override
    public String toString() {
        return getAsString();
    }
}
