// Stand-in for the game host (Minecraft 1.21.1, its DataFixerUpper library): how a block's type is written (here only named).
package com.mojang.serialization;

public abstract class MapCodec<A> {
}
