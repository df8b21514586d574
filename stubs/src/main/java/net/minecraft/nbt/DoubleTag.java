// Stand-in for the game host (Minecraft 1.21.1): double NBT tag.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;

public final class DoubleTag extends NumericTag {
    private final double value;

    private DoubleTag(double value) { this.value = value; }

    public static DoubleTag valueOf(double value) { return new DoubleTag(value); }

    @Override public byte getId() { return TAG_DOUBLE; }
    @Override public Tag copy() { return this; }
    @Override public void write(DataOutput out) throws IOException { out.writeDouble(value); }
    @Override public byte getAsByte() { return (byte) Math.floor(value); }
    @Override public short getAsShort() { return (short) Math.floor(value); }
    @Override public int getAsInt() { return (int) Math.floor(value); }
    @Override public long getAsLong() { return (long) Math.floor(value); }
    @Override public float getAsFloat() { return (float) value; }
    @Override public double getAsDouble() { return value; }
    /**
     * Double.compare makes NaN equal itself and 0.0 differ from -0.0, unlike the == test in the
     * game's equals.
     */
    @Override public boolean equals(Object o) { return o instanceof DoubleTag t && Double.compare(t.value, value) == 0; }
    @Override public int hashCode() { return Double.hashCode(value); }
    @Override public String toString() { return value + "d"; }
}
