// Stand-in for the game host (Minecraft 1.21.1): maths helpers.
package net.minecraft.util;

public final class Mth {
    private Mth() {
    }

    public static final float DEG_TO_RAD = (float) (Math.PI / 180.0);
    public static final float RAD_TO_DEG = (float) (180.0 / Math.PI);

    public static float sin(float a) { return (float) Math.sin(a); }
    public static float cos(float a) { return (float) Math.cos(a); }
    public static double atan2(double y, double x) { return Math.atan2(y, x); }
    public static float clamp(float v, float min, float max) { return v < min ? min : Math.min(v, max); }
    public static double clamp(double v, double min, double max) { return v < min ? min : Math.min(v, max); }
    public static int clamp(int v, int min, int max) { return Math.min(Math.max(v, min), max); }
    public static float lerp(float k, float a, float b) { return a + k * (b - a); }
    public static double lerp(double k, double a, double b) { return a + k * (b - a); }
}
