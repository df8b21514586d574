package fr.zenvozo.rphone.raoull;

import javax.annotation.Nullable;

/**
 * Les <b>maisons des joueurs</b>. La liste est dans la CONFIG, une ligne par maison au format
 * {@code nom=x1 y1 z1 x2 y2 z2}.
 */
public final class Maisons {
    private Maisons() {}

    /** Maisons par défaut de la config. */
    public static final java.util.List<String> PAR_DEFAUT = java.util.List.of(
            "Ondine=232 58 -520 284 108 -470",
            "Pervenche=286 62 -522 357 109 -478",
            "Capucine=335 64 -470 375 101 -418",
            "Rosalie=290 62 -412 352 110 -362",
            "Mirabelle=228 60 -405 282 96 -358");

    /** Nom comparable : sans accents, sans espaces, en minuscules ({@code "Grande Maison"} = {@code "grandemaison"}). */
    public static String normaliser(String s) {
        // Lowercases, splits accented letters, strips the marks, then drops everything outside a-z
        // and 0-9. For example, "Élodie-2" becomes "elodie2".
        return java.text.Normalizer.normalize(s.toLowerCase(java.util.Locale.ROOT), java.text.Normalizer.Form.NFD)
                .replaceAll("\\p{M}", "").replaceAll("[^a-z0-9]", "");
    }

    /** Les noms connus, à l'affichage (pour les messages d'erreur). */
    public static java.util.List<String> noms() {
        java.util.List<String> out = new java.util.ArrayList<>();
        try {
            // Any failure, for example config not loaded yet, yields the names gathered so far.
            // Names keep their original spelling, only trimmed.
            for (String e : fr.zenvozo.rphone.RpConfig.MAISONS.get()) {
                int i = e.indexOf('=');
                if (i > 0) out.add(e.substring(0, i).trim());
            }
        } catch (Throwable ignored) {}
        return out;
    }

    /** Résout une maison par son nom ; {@code null} si inconnue ou mal notée. */
    @Nullable
    public static net.minecraft.world.phys.AABB boite(String nom) {
        String n = normaliser(nom);
        // The first line whose name matches wins. If it has fewer than six values, null is
        // returned without looking at later lines.
        for (String e : fr.zenvozo.rphone.RpConfig.MAISONS.get()) {
            int i = e.indexOf('=');
            if (i <= 0 || !normaliser(e.substring(0, i)).equals(n)) continue;
            // Values may be separated by spaces, commas or semicolons; values past the sixth are
            // ignored.
            String[] c = e.substring(i + 1).trim().split("[ ,;]+");
            if (c.length < 6) return null;
            try {
                double x1 = Double.parseDouble(c[0]), y1 = Double.parseDouble(c[1]), z1 = Double.parseDouble(c[2]);
                double x2 = Double.parseDouble(c[3]), y2 = Double.parseDouble(c[4]), z2 = Double.parseDouble(c[5]);
                // +1 sur les max : les coordonnées sont des blocs, inclus dans la maison
                return new net.minecraft.world.phys.AABB(
                        Math.min(x1, x2), Math.min(y1, y2), Math.min(z1, z2),
                        Math.max(x1, x2) + 1, Math.max(y1, y2) + 1, Math.max(z1, z2) + 1);
            } catch (NumberFormatException ex) { return null; }
        }
        return null;
    }

    /** Retire puis rajoute la maison nommée, centrée sur {@code centre} : ±6 blocs à
     *  l'horizontale, de -2 à +5 en hauteur. */
    public static void ajouter(String nom, net.minecraft.core.BlockPos centre) {
        // A centre of 100 64 200 gives "nom=94 62 194 106 69 206", which is 13×8×13 blocks once
        // read back by boite.
        String ligne = nom + "=" + (centre.getX() - 6) + " " + (centre.getY() - 2) + " " + (centre.getZ() - 6)
                + " " + (centre.getX() + 6) + " " + (centre.getY() + 5) + " " + (centre.getZ() + 6);
        java.util.List<String> l = new java.util.ArrayList<>();
        String n = normaliser(nom);
        for (String e : fr.zenvozo.rphone.RpConfig.MAISONS.get()) {
            int i = e.indexOf('=');
            // Every line with the same normalised name is dropped. The new one is appended last,
            // so re-adding replaces.
            if (i > 0 && normaliser(e.substring(0, i)).equals(n)) continue;
            l.add(e);
        }
        l.add(ligne);
        fr.zenvozo.rphone.RpConfig.MAISONS.set(l);
        // Writes the changed list to the config file.
        fr.zenvozo.rphone.RpConfig.SPEC.save();
    }

    /** Une place praticable près du centre de la maison (deux blocs libres sur un sol solide).
     *  Sinon, le centre, un bloc au-dessus du bas du volume. */
    public static net.minecraft.world.phys.Vec3 sol(net.minecraft.world.level.Level l,
                                                    net.minecraft.world.phys.AABB b) {
        int cx = (int) Math.floor((b.minX + b.maxX) / 2);
        int cz = (int) Math.floor((b.minZ + b.maxZ) / 2);
        int y0 = (int) Math.floor(b.minY), y1 = (int) Math.floor(b.maxY);
        // Square rings of radius 0 to 8 around the centre; within a column, the lowest height is
        // tried first.
        for (int r = 0; r <= 8; r++)
            for (int dx = -r; dx <= r; dx++)
                for (int dz = -r; dz <= r; dz++) {
                    if (Math.max(Math.abs(dx), Math.abs(dz)) != r) continue;
                    for (int y = y0; y < y1; y++) {
                        net.minecraft.core.BlockPos p = new net.minecraft.core.BlockPos(cx + dx, y, cz + dz);
                        // A fluid below also counts as floor, since libre is false for it.
                        if (libre(l, p) && libre(l, p.above()) && !libre(l, p.below()))
                            return net.minecraft.world.phys.Vec3.atBottomCenterOf(p);
                    }
                }
        return new net.minecraft.world.phys.Vec3(cx + 0.5, y0 + 1, cz + 0.5);
    }

    private static boolean libre(net.minecraft.world.level.Level l, net.minecraft.core.BlockPos p) {
        return l.getBlockState(p).getCollisionShape(l, p).isEmpty() && l.getFluidState(p).isEmpty();
    }
}
