// Stand-in for the game host (Minecraft 1.21.1): common base of numeric NBT tags.
package net.minecraft.nbt;

public abstract class NumericTag implements Tag {
    public abstract byte getAsByte();

    public abstract short getAsShort();

    public abstract int getAsInt();

    public abstract long getAsLong();

    public abstract float getAsFloat();

    public abstract double getAsDouble();

    @Override
    public String getAsString() {
        return toString();
    }
}
