// Stand-in for the game host (Minecraft 1.21.1): how a data format is read and written by the data fixers.
package com.mojang.serialization;

public interface DynamicOps<T> {
    T empty();
}
