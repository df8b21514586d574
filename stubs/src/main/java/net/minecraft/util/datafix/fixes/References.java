// Stand-in for the game host (Minecraft 1.21.1): the data types the fixers upgrade.
package net.minecraft.util.datafix.fixes;

import com.mojang.datafixers.DSL;

public final class References {
    public static final DSL.TypeReference BLOCK_ENTITY = () -> "block_entity";
    public static final DSL.TypeReference ENTITY = () -> "entity";
    public static final DSL.TypeReference BLOCK_STATE = () -> "block_state";
    public static final DSL.TypeReference STRUCTURE = () -> "structure";

    private References() {}
}
