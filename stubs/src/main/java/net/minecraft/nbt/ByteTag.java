// Stand-in for the game host (Minecraft 1.21.1): byte NBT tag.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;

public final class ByteTag extends NumericTag {
    private final byte value;

    private ByteTag(byte value) { this.value = value; }

    /**
     * Every call makes a new tag, whereas the game hands out one cached tag for each byte value.
     */
    public static ByteTag valueOf(byte value) { return new ByteTag(value); }

    @Override public byte getId() { return TAG_BYTE; }
    @Override public Tag copy() { return this; }
    @Override public void write(DataOutput out) throws IOException { out.writeByte(value); }
    @Override public byte getAsByte() { return value; }
    @Override public short getAsShort() { return value; }
    @Override public int getAsInt() { return value; }
    @Override public long getAsLong() { return value; }
    @Override public float getAsFloat() { return value; }
    @Override public double getAsDouble() { return value; }
    @Override public boolean equals(Object o) { return o instanceof ByteTag t && t.value == value; }
    @Override public int hashCode() { return value; }
    @Override public String toString() { return value + "b"; }
}
