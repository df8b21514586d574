// Stand-in for the game host (Minecraft 1.21.1): a block's map colour.
package net.minecraft.world.level.material;

/**
 * Only nine of the game's colours, and without their id index.
 */
public final class MapColor {
    public static final MapColor NONE = new MapColor(0);
    public static final MapColor GRASS = new MapColor(0x7FB238);
    public static final MapColor STONE = new MapColor(0x707070);
    public static final MapColor COLOR_MAGENTA = new MapColor(0xB24CD8);
    public static final MapColor COLOR_ORANGE = new MapColor(0xD87F33);
    public static final MapColor COLOR_PINK = new MapColor(0xF27FA5);
    public static final MapColor DIAMOND = new MapColor(0x5CDBD5);
    public static final MapColor COLOR_BLUE = new MapColor(0x334CB2);
    public static final MapColor METAL = new MapColor(0xA7A7A7);
    public final int col;

    private MapColor(int col) { this.col = col; }
}
