// Stand-in for the game host (Minecraft 1.21.1): NBT read accounter token (no limits enforced).
package net.minecraft.nbt;

public final class NbtAccounter {
    private static final NbtAccounter UNLIMITED = new NbtAccounter();

    private NbtAccounter() {}

    public static NbtAccounter unlimitedHeap() { return UNLIMITED; }
}
