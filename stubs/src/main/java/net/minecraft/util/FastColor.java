// Stand-in for the game host (Minecraft 1.21.1): packing colours into ints.
package net.minecraft.util;

public final class FastColor {
    private FastColor() {
    }

    public static final class ARGB32 {
        private ARGB32() {
        }

        public static int alpha(int c) { return c >>> 24; }
        public static int red(int c) { return c >> 16 & 0xFF; }
        public static int green(int c) { return c >> 8 & 0xFF; }
        public static int blue(int c) { return c & 0xFF; }
        public static int color(int a, int r, int g, int b) { return a << 24 | r << 16 | g << 8 | b; }

        /**
         * Each channel is rounded here, so 0.5 gives 128, while vanilla floors value × 255 and
         * gives 127.
         */
        public static int colorFromFloat(float a, float r, float g, float b) {
            return color(Math.round(a * 255), Math.round(r * 255), Math.round(g * 255), Math.round(b * 255));
        }
    }
}
