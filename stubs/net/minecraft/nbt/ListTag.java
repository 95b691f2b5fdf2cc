// Stand-in for Minecraft's ListTag.
package net.minecraft.nbt;

public class ListTag extends java.util.AbstractList<net.minecraft.nbt.Tag> implements net.minecraft.nbt.Tag {
    private final java.util.List<net.minecraft.nbt.Tag> values = new java.util.ArrayList<>();

    @Override
    public net.minecraft.nbt.Tag get(int index) {
        return values.get(index);
    }

    @Override
    public int size() {
        return values.size();
    }

}
