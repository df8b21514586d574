// Stand-in for the game host (Minecraft 1.21.1): end NBT tag.
package net.minecraft.nbt;

import java.io.DataOutput;

public final class EndTag implements Tag {
    public static final EndTag INSTANCE = new EndTag();

    private EndTag() {}

    @Override public byte getId() { return TAG_END; }
    @Override public Tag copy() { return this; }
    @Override public void write(DataOutput out) {}
    @Override public String getAsString() { return toString(); }
    @Override public boolean equals(Object o) { return o instanceof EndTag; }
    @Override public int hashCode() { return 0; }
    @Override public String toString() { return "END"; }
}
