// Stand-in for the game host (Minecraft 1.21.1): long NBT tag.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;

public final class LongTag extends NumericTag {
    private final long value;

    private LongTag(long value) { this.value = value; }

    /**
     * This always builds a new tag, whereas the game hands out cached instances for values from
     * -128 to 1024.
     */
    public static LongTag valueOf(long value) { return new LongTag(value); }

    @Override public byte getId() { return TAG_LONG; }
    @Override public Tag copy() { return this; }
    @Override public void write(DataOutput out) throws IOException { out.writeLong(value); }
    @Override public byte getAsByte() { return (byte) value; }
    @Override public short getAsShort() { return (short) value; }
    @Override public int getAsInt() { return (int) value; }
    @Override public long getAsLong() { return value; }
    @Override public float getAsFloat() { return value; }
    @Override public double getAsDouble() { return value; }
    @Override public boolean equals(Object o) { return o instanceof LongTag t && t.value == value; }
    @Override public int hashCode() { return Long.hashCode(value); }
    @Override public String toString() { return value + "L"; }
}
