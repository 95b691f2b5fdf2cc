// Stand-in for Minecraft's NonNullList: a list that refuses nulls; withSize lists are fixed-size and reset to their fill.
package net.minecraft.core;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

public class NonNullList<E> extends AbstractList<E> {
    private final List<E> values;
    private final E defaultValue;

    protected NonNullList(List<E> values, E defaultValue) {
        this.values = values;
        this.defaultValue = defaultValue;
    }

    /** create: an empty list that grows as elements are added. */
    public static <E> NonNullList<E> m_122779_() {
        return new NonNullList<>(new ArrayList<>(), null);
    }

    /** withSize: {@code size} slots, each holding {@code fill}; set works, add and remove do not. */
    @SuppressWarnings("unchecked")
    public static <E> NonNullList<E> m_122780_(int size, E fill) {
        Objects.requireNonNull(fill);
        Object[] slots = new Object[size];
        Arrays.fill(slots, fill);
        return new NonNullList<>((List<E>) Arrays.asList(slots), fill);
    }

    @Override
    public E get(int index) {
        return values.get(index);
    }

    @Override
    public E set(int index, E value) {
        Objects.requireNonNull(value);
        return values.set(index, value);
    }

    @Override
    public void add(int index, E value) {
        Objects.requireNonNull(value);
        values.add(index, value);
    }

    @Override
    public E remove(int index) {
        return values.remove(index);
    }

    @Override
    public int size() {
        return values.size();
    }

    /** A fixed-size list goes back to its fill value in every slot. */
    @Override
    public void clear() {
        if (defaultValue == null) {
            super.clear();
        } else {
            Collections.fill(values, defaultValue);
        }
    }
}
