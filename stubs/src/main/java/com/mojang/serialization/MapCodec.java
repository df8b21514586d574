// Stand-in for the game host (Minecraft 1.21.1): a codec of a map-shaped value (blocks hand one to the game; here it only keeps how to rebuild the value).
package com.mojang.serialization;

import java.util.function.Supplier;

public abstract class MapCodec<A> {
    /** A codec that builds its value from a supplier (what the game's simpleCodec does from the block's properties). */
    public static <A> MapCodec<A> unit(Supplier<A> factory) {
        return new MapCodec<>() {
            @Override public A build() { return factory.get(); }
        };
    }

    public abstract A build();
}
