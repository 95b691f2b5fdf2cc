// Stand-in for Minecraft's ListTag: an ordered list of tags that all share one type.
package net.minecraft.nbt;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;

public class ListTag extends AbstractList<Tag> implements Tag {
    private final List<Tag> values = new ArrayList<>();
    private byte elementType = TAG_END;

    @Override
    public byte getId() {
        return TAG_LIST;
    }

    /** The shared type of the elements, 0 while the list has never held one. */
    public int getElementType() {
        return elementType;
    }

    @Override
    public ListTag m_6426_() {
        ListTag copy = new ListTag();
        copy.elementType = elementType;
        values.forEach(value -> copy.values.add(value.m_6426_()));
        return copy;
    }

    private void accept(Tag value) {
        if (value == null || value.getId() == TAG_END) {
            throw new UnsupportedOperationException("Invalid list element " + value);
        }
        if (elementType == TAG_END || values.isEmpty()) {
            elementType = value.getId();
        } else if (elementType != value.getId()) {
            throw new UnsupportedOperationException(
                    "Trying to add tag of type " + value.getId() + " to list of " + elementType);
        }
    }

    @Override
    public Tag get(int index) {
        return values.get(index);
    }

    @Override
    public int size() {
        return values.size();
    }

    @Override
    public Tag set(int index, Tag value) {
        // Unlike the game, a lone element can be replaced by one of another type.
        if (values.size() == 1 && index == 0) {
            elementType = TAG_END;
        }
        accept(value);
        return values.set(index, value);
    }

    @Override
    public void add(int index, Tag value) {
        accept(value);
        values.add(index, value);
    }

    @Override
    public Tag remove(int index) {
        // After the last removal the old element type stays until the next add; the game's list
        // resets it to 0.
        return values.remove(index);
    }

    /** getCompound(index): the element if it is a compound, else a new empty one. */
    public CompoundTag m_128728_(int index) {
        if (index >= 0 && index < values.size() && values.get(index) instanceof CompoundTag tag) {
            return tag;
        }
        return new CompoundTag();
    }

    /** getString(index): the element's text, "" when out of range. */
    public String m_128778_(int index) {
        if (index < 0 || index >= values.size()) {
            return "";
        }
        Tag tag = values.get(index);
        return tag instanceof StringTag ? tag.getAsString() : tag.toString();
    }

    /** getDouble(index): 0 unless the element is a double. */
    public double m_128772_(int index) {
        if (index >= 0 && index < values.size() && values.get(index) instanceof DoubleTag tag) {
            return tag.getAsDouble();
        }
        return 0.0D;
    }

    /** getFloat(index): 0 unless the element is a float. */
    public float m_128775_(int index) {
        if (index >= 0 && index < values.size() && values.get(index) instanceof FloatTag tag) {
            return tag.getAsFloat();
        }
        return 0.0F;
    }

    void setElementType(byte type) {
        elementType = type;
    }

    @Override
    public String getAsString() {
        // Elements are joined with a comma and a space, as List.toString does; the game's text
        // form uses a bare comma.
        return values.toString();
    }

    @Override
    public boolean equals(Object other) {
        return this == other || other instanceof ListTag tag && values.equals(tag.values);
    }

    @Override
    public int hashCode() {
        return values.hashCode();
    }

    @Override
    public String toString() {
        return getAsString();
    }
}
