// Stand-in for the game host (Minecraft 1.21.1): the names of the data types the fixers know.
package com.mojang.datafixers;

public interface DSL {
    interface TypeReference {
        String typeName();
    }
}
