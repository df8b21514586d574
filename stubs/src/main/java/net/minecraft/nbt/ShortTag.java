// Stand-in for the game host (Minecraft 1.21.1): short NBT tag.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;

public final class ShortTag extends NumericTag {
    private final short value;

    private ShortTag(short value) { this.value = value; }

    /**
     * This always builds a new tag, whereas the game hands out cached instances for values from
     * -128 to 1024.
     */
    public static ShortTag valueOf(short value) { return new ShortTag(value); }

    @Override public byte getId() { return TAG_SHORT; }
    @Override public Tag copy() { return this; }
    @Override public void write(DataOutput out) throws IOException { out.writeShort(value); }
    @Override public byte getAsByte() { return (byte) value; }
    @Override public short getAsShort() { return value; }
    @Override public int getAsInt() { return value; }
    @Override public long getAsLong() { return value; }
    @Override public float getAsFloat() { return value; }
    @Override public double getAsDouble() { return value; }
    @Override public boolean equals(Object o) { return o instanceof ShortTag t && t.value == value; }
    @Override public int hashCode() { return value; }
    @Override public String toString() { return value + "s"; }
}
