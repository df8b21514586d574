// Stand-in for the game host (Minecraft 1.21.1): a fixed-size list whose empty slots hold a default.
package net.minecraft.core;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class NonNullList<E> extends AbstractList<E> {
    private final List<E> list;
    private final E defaultValue;

    private NonNullList(List<E> list, E defaultValue) {
        this.list = list;
        this.defaultValue = defaultValue;
    }

    /** An empty list that grows. */
    public static <E> NonNullList<E> create() { return new NonNullList<>(new ArrayList<>(), null); }

    @Override public void add(int i, E e) { list.add(i, e); }

    @Override public E remove(int i) { return list.remove(i); }

    public static <E> NonNullList<E> withSize(int size, E defaultValue) {
        return new NonNullList<>(new ArrayList<>(Collections.nCopies(size, defaultValue)), defaultValue);
    }

    @Override public E get(int i) { return list.get(i); }
    /**
     * Null becomes the default here, where the game's list throws on a null element.
     */
    @Override public E set(int i, E e) { return list.set(i, e == null ? defaultValue : e); }
    @Override public int size() { return list.size(); }
    @Override public void clear() { if (defaultValue == null) list.clear(); else Collections.fill(list, defaultValue); }
}
