package fr.zenvozo.amelioration.travaux;

import fr.zenvozo.amelioration.chantier.Chantier;
import fr.zenvozo.amelioration.schem.Schematique;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.state.BlockState;

/** Où, dans le monde, vient se poser un bloc d'une schématique, selon le chantier. */
public final class Placement {

    private Placement() { }

    /**
     * Décalage vertical du bas du décor en mode centré : le décalage Y de la
     * schématique, borné entre {@code -(sy - 1)} et 0.
     */
    public static int basCentre(Schematique s) {
        // Example: with sy = 5 and a Y offset of -7 this gives -4, so the top layer sits at the
        // origin's height. A positive offset gives 0, which puts the bottom layer at the origin.
        return Math.max(-(s.sy - 1), Math.min(0, s.decalage.getY()));
    }

    /**
     * Position d'un bloc dans l'espace de la schématique, une fois appliqué le mode
     * de placement choisi.
     */
    public static int[] relatif(boolean centre, Schematique s, int p) {
        int x = Schematique.px(p);
        int y = Schematique.py(p);
        int z = Schematique.pz(p);
        if (centre) {
            // Integer halving: sx = 5 gives -2 to 2, and sx = 4 gives -2 to 1, so even sizes lean
            // toward negative X and Z.
            return new int[]{x - s.sx / 2, y + basCentre(s), z - s.sz / 2};
        }
        return new int[]{x + s.decalage.getX(), y + s.decalage.getY(), z + s.decalage.getZ()};
    }

    /** Position monde d'un bloc de la schématique, une fois le chantier appliqué. */
    public static BlockPos monde(Chantier ch, Schematique s, int p) {
        int[] r = relatif(ch.centre, s, p);
        // The rotation turns around the origin, after the placement offset.
        return ch.origine.offset(tourner(r[0], r[1], r[2], ch.rotation));
    }

    /** Le bloc, tourné selon l'orientation du chantier. */
    public static BlockState etat(Chantier ch, BlockState st) {
        return ch.rotation == Rotation.NONE ? st : st.rotate(ch.rotation);
    }

    public static BlockPos tourner(int x, int y, int z, Rotation r) {
        return switch (r) {
            // Quarter turns about the vertical axis, with Y unchanged. CLOCKWISE_90 sends +X
            // (east) to +Z (south).
            case CLOCKWISE_90 -> new BlockPos(-z, y, x);
            case CLOCKWISE_180 -> new BlockPos(-x, y, -z);
            case COUNTERCLOCKWISE_90 -> new BlockPos(z, y, -x);
            default -> new BlockPos(x, y, z);
        };
    }

    /**
     * Même chose pour un point décimal, tourné à l'intérieur d'un bloc unité (d'où
     * les {@code 1 - ...}).
     */
    public static double[] tournerPoint(double x, double y, double z, Rotation r) {
        return switch (r) {
            // Example: (0.2, y, 0.7) turned CLOCKWISE_90 gives (0.3, y, 0.2), still inside the
            // same block.
            case CLOCKWISE_90 -> new double[]{1 - z, y, x};
            case CLOCKWISE_180 -> new double[]{1 - x, y, 1 - z};
            case COUNTERCLOCKWISE_90 -> new double[]{z, y, 1 - x};
            default -> new double[]{x, y, z};
        };
    }

    /** Le point, converti dans l'espace de la schématique selon le mode de placement. */
    public static double[] relatifPoint(boolean centre, Schematique s, double x, double y, double z) {
        if (centre) {
            // sx / 2 is integer division, as in relatif(), so points line up with blocks; only the
            // fraction of the point is kept.
            return new double[]{x - s.sx / 2, y + basCentre(s), z - s.sz / 2};
        }
        return new double[]{x + s.decalage.getX(), y + s.decalage.getY(), z + s.decalage.getZ()};
    }

    /**
     * Boîte englobante de la schématique selon le mode de placement : coins minimum
     * puis maximum, inclusifs.
     */
    public static int[] boite(boolean centre, Schematique s) {
        int x0 = centre ? -s.sx / 2 : s.decalage.getX();
        int y0 = centre ? basCentre(s) : s.decalage.getY();
        int z0 = centre ? -s.sz / 2 : s.decalage.getZ();
        // Example: centred with sx = 5, X runs from -2 to 2.
        return new int[]{x0, y0, z0, x0 + s.sx - 1, y0 + s.sy - 1, z0 + s.sz - 1};
    }

    public static Rotation depuisRegard(Direction d) {
        // NORTH, UP and DOWN give no rotation.
        return switch (d) {
            case EAST -> Rotation.CLOCKWISE_90;
            case SOUTH -> Rotation.CLOCKWISE_180;
            case WEST -> Rotation.COUNTERCLOCKWISE_90;
            default -> Rotation.NONE;
        };
    }
}
