// Stand-in for the game host (Minecraft 1.21.1): list NBT tag (all elements of one type).
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;
import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;

public class ListTag extends AbstractList<Tag> implements Tag {
    private final List<Tag> list = new ArrayList<>();
    private byte type = TAG_END;

    public ListTag() {}

    ListTag(byte type) { this.type = type; }

    private void check(Tag tag) {
        if (tag.getId() == TAG_END) throw new UnsupportedOperationException("Can't add an END tag to a list");
        if (list.isEmpty()) type = tag.getId();
        else if (tag.getId() != type)
            throw new UnsupportedOperationException("Trying to add tag of type " + tag.getId() + " to list of " + type);
    }

    @Override
    public boolean add(Tag tag) {
        check(tag);
        return list.add(tag);
    }

    @Override
    public void add(int index, Tag tag) {
        check(tag);
        list.add(index, tag);
    }

    @Override
    public Tag set(int index, Tag tag) {
        // Here the only element may be replaced by a tag of another type; the game demands the
        // list's current type.
        if (list.size() == 1 && index == 0) type = tag.getId();
        else if (tag.getId() != type) throw new UnsupportedOperationException("Wrong tag type " + tag.getId() + " for list of " + type);
        return list.set(index, tag);
    }

    /**
     * The element type stays after the last element is removed; the game resets it to END.
     */
    @Override public Tag remove(int index) { return list.remove(index); }
    @Override public Tag get(int index) { return list.get(index); }
    @Override public int size() { return list.size(); }

    public int getElementType() { return type; }

    private Tag at(int i) { return i >= 0 && i < list.size() ? list.get(i) : null; }

    public CompoundTag getCompound(int i) { return at(i) instanceof CompoundTag t ? t : new CompoundTag(); }
    public String getString(int i) { return at(i) instanceof StringTag t ? t.getAsString() : ""; }
    /**
     * Any numeric element is converted here; the game's getInt, getDouble and getFloat give 0
     * unless the element's type matches exactly.
     */
    public int getInt(int i) { return at(i) instanceof NumericTag t ? t.getAsInt() : 0; }
    public double getDouble(int i) { return at(i) instanceof NumericTag t ? t.getAsDouble() : 0; }
    public float getFloat(int i) { return at(i) instanceof NumericTag t ? t.getAsFloat() : 0; }
    public ListTag getList(int i) { return at(i) instanceof ListTag t ? t : new ListTag(); }
    public int[] getIntArray(int i) { return at(i) instanceof IntArrayTag t ? t.getAsIntArray() : new int[0]; }

    @Override
    public ListTag copy() {
        ListTag c = new ListTag(type);
        for (Tag t : list) c.list.add(t.copy());
        return c;
    }

    @Override public byte getId() { return TAG_LIST; }

    @Override
    public void write(DataOutput out) throws IOException {
        out.writeByte(list.isEmpty() ? TAG_END : type);
        out.writeInt(list.size());
        for (Tag t : list) t.write(out);
    }

    @Override public String getAsString() { return toString(); }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder("[");
        for (int i = 0; i < list.size(); i++) sb.append(i == 0 ? "" : ",").append(list.get(i));
        return sb.append(']').toString();
    }
}
