// Stand-in for the game host (Minecraft 1.21.1): int NBT tag.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;

public final class IntTag extends NumericTag {
    private final int value;

    private IntTag(int value) { this.value = value; }

    /**
     * Every call makes a new tag, whereas the game hands out shared cached tags for small values.
     */
    public static IntTag valueOf(int value) { return new IntTag(value); }

    @Override public byte getId() { return TAG_INT; }
    @Override public Tag copy() { return this; }
    @Override public void write(DataOutput out) throws IOException { out.writeInt(value); }
    @Override public byte getAsByte() { return (byte) value; }
    @Override public short getAsShort() { return (short) value; }
    @Override public int getAsInt() { return value; }
    @Override public long getAsLong() { return value; }
    @Override public float getAsFloat() { return value; }
    @Override public double getAsDouble() { return value; }
    @Override public boolean equals(Object o) { return o instanceof IntTag t && t.value == value; }
    @Override public int hashCode() { return value; }
    @Override public String toString() { return Integer.toString(value); }
}
