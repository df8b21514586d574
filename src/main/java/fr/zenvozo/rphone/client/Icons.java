package fr.zenvozo.rphone.client;

import net.minecraft.client.gui.GuiGraphics;

/**
 * Petites icônes dessinées à partir d'un motif texte : une ligne par rangée, un caractère par
 * case ('.' vide, '#' contour, 'o' corps, 's' ombre). Le motif est étiré pour tenir dans un
 * carré de {@code size} pixels.
 */
public final class Icons {

    private Icons() {}

    /** Dessine toutes les cases pleines du motif dans la couleur donnée. */
    public static void draw(GuiGraphics g, String pattern, int x, int y, int argb, int size) {
        paint(g, pattern, x, y, size, argb, argb, argb);
    }

    /**
     * Dessine le motif en relief : le corps dans la couleur donnée, l'ombre un peu plus sombre et
     * le contour nettement plus sombre.
     */
    public static void drawShaded(GuiGraphics g, String pattern, int x, int y, int argb, int size) {
        paint(g, pattern, x, y, size, shade(argb, 0.45f), argb, shade(argb, 0.78f));
    }

    private static void paint(GuiGraphics g, String pattern, int x, int y, int size,
                              int outline, int body, int shadow) {
        String[] rows = pattern.strip().split("\n");
        int cols = 0;
        for (String r : rows) cols = Math.max(cols, r.strip().length());
        if (cols == 0 || size <= 0) return;
        for (int row = 0; row < rows.length; row++) {
            String line = rows[row].strip();
            // Cell edges are rounded from the scaled grid, so cells tile the square with no gap.
            int y0 = y + row * size / rows.length, y1 = y + (row + 1) * size / rows.length;
            for (int col = 0; col < line.length(); col++) {
                int color = switch (line.charAt(col)) {
                    case '#' -> outline;
                    case 's' -> shadow;
                    case '.', ' ' -> 0;
                    default -> body;
                };
                if (color == 0) continue;
                int x0 = x + col * size / cols, x1 = x + (col + 1) * size / cols;
                if (x1 > x0 && y1 > y0) g.fill(x0, y0, x1, y1, color);
            }
        }
    }

    /** Même alpha, composantes RGB multipliées par {@code f}. */
    static int shade(int argb, float f) {
        int r = (int) (((argb >> 16) & 0xFF) * f), gr = (int) (((argb >> 8) & 0xFF) * f), b = (int) ((argb & 0xFF) * f);
        return (argb & 0xFF000000) | (r << 16) | (gr << 8) | b;
    }
}
