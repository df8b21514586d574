// Stand-in for the game host (Minecraft 1.21.1): float NBT tag.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;

public final class FloatTag extends NumericTag {
    private final float value;

    private FloatTag(float value) { this.value = value; }

    public static FloatTag valueOf(float value) { return new FloatTag(value); }

    @Override public byte getId() { return TAG_FLOAT; }
    @Override public Tag copy() { return this; }
    @Override public void write(DataOutput out) throws IOException { out.writeFloat(value); }
    @Override public byte getAsByte() { return (byte) Math.floor(value); }
    @Override public short getAsShort() { return (short) Math.floor(value); }
    @Override public int getAsInt() { return (int) Math.floor(value); }
    @Override public long getAsLong() { return (long) Math.floor(value); }
    @Override public float getAsFloat() { return value; }
    @Override public double getAsDouble() { return value; }
    /**
     * Float.compare makes NaN equal itself and 0.0 differ from -0.0, unlike the == test in the
     * game's equals.
     */
    @Override public boolean equals(Object o) { return o instanceof FloatTag t && Float.compare(t.value, value) == 0; }
    @Override public int hashCode() { return Float.hashCode(value); }
    @Override public String toString() { return value + "f"; }
}
