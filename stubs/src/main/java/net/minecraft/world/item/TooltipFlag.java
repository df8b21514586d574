// Stand-in for the game host (Minecraft 1.21.1): whether a tooltip shows its advanced lines.
package net.minecraft.world.item;

public interface TooltipFlag {
    boolean isAdvanced();

    enum Default implements TooltipFlag {
        NORMAL, ADVANCED;

        @Override public boolean isAdvanced() { return this == ADVANCED; }
    }
}
