package fr.zenvozo.rphone.entity;

/**
 * The shared layout a surface's stickers pack into.
 */
public final class StickerLayout {

    /** Where one layer sits on the face: centre (u,v in 0..1) plus its piece size. */
    public record Slot(float u, float v, float size) {}

    // Index = number of stickers on the surface; each entry gives one slot per sticker.
    private static final Slot[][] LAYOUTS = {
            {},
            {new Slot(0.50f, 0.50f, 0.58f)},                            // 1 layer  — centred feature
            {new Slot(0.29f, 0.71f, 0.38f), new Slot(0.71f, 0.29f, 0.38f)}, // 2 layers — diagonal
            {new Slot(0.30f, 0.70f, 0.38f), new Slot(0.70f, 0.70f, 0.38f), new Slot(0.50f, 0.30f, 0.38f)}, // 3 layers — triangle
            {new Slot(0.30f, 0.70f, 0.38f), new Slot(0.70f, 0.70f, 0.38f), new Slot(0.30f, 0.30f, 0.38f), new Slot(0.70f, 0.30f, 0.38f)}  // 4 layers — corners
    };

    /** Hard cap of stickers per surface (the last layout slot). */
    public static final int MAX = LAYOUTS.length - 1;

    private StickerLayout() {}

    /** Layout for a surface holding {@code count} stickers (clamped to {@link #MAX}). */
    public static Slot[] forCount(int count) {
        // Clamped at both ends: a negative count gives the empty layout and more than MAX gives
        // four slots. Callers must bound their loops by the slot count.
        return LAYOUTS[Math.max(0, Math.min(MAX, count))];
    }
}
