// Stand-in for the game host (Minecraft 1.21.1): the experimental features a world has on (none here).
package net.minecraft.world.flag;

public final class FeatureFlagSet {
    private static final FeatureFlagSet EMPTY = new FeatureFlagSet();

    private FeatureFlagSet() {
    }

    public static FeatureFlagSet of() { return EMPTY; }
}
