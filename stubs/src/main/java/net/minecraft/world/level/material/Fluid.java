// Stand-in for the game host (Minecraft 1.21.1): a kind of fluid.
package net.minecraft.world.level.material;

public class Fluid {
    private final String name;

    Fluid(String name) {
        this.name = name;
    }

    @Override public String toString() { return name; }
}
