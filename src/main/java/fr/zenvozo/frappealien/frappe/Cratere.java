package fr.zenvozo.frappealien.frappe;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.Vec3;

/**
 * Creuse le grand trou de la frappe. Le sol ne se casse pas d'un coup :
 * le trou s'agrandit peu a peu, du centre vers le bord, et le fond se
 * couvre de roche en fusion.
 *
 * L'ordre de creusage des colonnes est calcule des la creation : le tick ne
 * fait qu'executer.
 */
public final class Cratere {

    /** Drapeaux de setBlock : envoi aux clients, sans mise a jour des voisins ni objets lâches. */
    private static final int DRAPEAUX = 2 | 16 | 32;

    private final ServerLevel level;
    private final Vec3 centre;
    private final int solCentre;
    /** Chaque colonne : x, z, et distance au centre en 64e de bloc (tri). */
    private final List<int[]> colonnes = new ArrayList<>();
    private int prochaine;
    private boolean fini;
    private final RandomSource alea;

    public Cratere(ServerLevel level, Vec3 centre) {
        this.level = level;
        this.centre = centre;
        // The seed comes from the centre, so the same centre always gives the same magma and
        // blackstone pattern.
        this.alea = RandomSource.create((long) (centre.x * 31 + centre.z * 17));

        int cx = (int) Math.floor(centre.x);
        int cz = (int) Math.floor(centre.z);
        // Le sol de reference est celui visé (peut survoler un lac, une route...).
        this.solCentre = Math.min((int) Math.floor(centre.y), level.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, cx, cz));

        // Columns cover a square of side 2r + 1 around the floored centre, kept only inside the
        // circle.
        int r = (int) Math.ceil(Chrono.RAYON);
        for (int x = -r; x <= r; x++) {
            for (int z = -r; z <= r; z++) {
                // Distance from the corner (cx, cz) to the column's middle. The fractional part of
                // the centre is ignored.
                double d = Math.sqrt((x + 0.5) * (x + 0.5) + (z + 0.5) * (z + 0.5));
                if (d <= Chrono.RAYON) {
                    // The distance is stored truncated in 64ths. For example, d = 10.3 gives 659.
                    // The sort and the limit in creuserJusqua use this same unit.
                    colonnes.add(new int[] {cx + x, cz + z, (int) (d * 64)});
                }
            }
        }
        // On creuse du centre vers les bords.
        colonnes.sort(Comparator.comparingInt(c -> c[2]));
    }

    /**
     * Y du fond du trou a une distance donnee du centre : on creuse plus
     * profond au milieu, le bord rejoignant la surface d'origine.
     */
    private int fond(double d) {
        // Elliptic profile. At d = 0 the depth is 32. At d = 25, k = 0.75 and the depth is
        // round(32 * 0.866) = 28. At d = 50 the depth is 0.
        double k = Math.max(0.0, 1.0 - (d / Chrono.RAYON) * (d / Chrono.RAYON));
        return solCentre - (int) Math.round(Chrono.PROFONDEUR * Math.sqrt(k));
    }

    /**
     * Creuse tout ce qui se trouve a moins de 'rayon' blocs du centre.
     * Appele chaque tick par le serveur.
     */
    public void creuserJusqua(double rayon) {
        if (fini) {
            return;
        }
        int limite = (int) (rayon * 64);
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        int budget = 6000; // budget de travail par tick, pour que ca reste fluide
        // The budget is tested before each column and costs 32 per column, so at most 188 columns
        // run per tick. Columns not reached wait in 'prochaine' for the next call.
        while (prochaine < colonnes.size() && colonnes.get(prochaine)[2] <= limite && budget > 0) {
            budget -= Chrono.PROFONDEUR; // cout d'une colonne
            int[] c = colonnes.get(prochaine++);
            creuserColonne(c[0], c[1], c[2] / 64.0, pos);
        }
        // With no columns left, finir only sets the flag.
        if (prochaine >= colonnes.size()) {
            finir();
        }
    }

    private void creuserColonne(int x, int z, double d, BlockPos.MutableBlockPos pos) {
        int fond = fond(d);
        // The heightmap counts leaves and fluids, so trees and water above the column are cleared
        // too.
        int haut = level.getHeight(Heightmap.Types.MOTION_BLOCKING, x, z);
        // Stays one block above the world floor so that bas - 1 is still inside the world.
        int bas = Math.max(fond, level.getMinBuildHeight() + 1);
        BlockState air = Blocks.AIR.defaultBlockState();
        for (int y = haut; y >= bas; y--) {
            pos.set(x, y, z);
            BlockState s = level.getBlockState(pos);
            if (!s.isAir() && !s.is(Blocks.BEDROCK)) {
                level.setBlock(pos, air, DRAPEAUX);
            }
        }
        // Le bloc solide sous le fond devient du magma, avec un peu de
        // blackstone par endroits.
        pos.set(x, bas - 1, z);
        BlockState dessous = level.getBlockState(pos);
        // Fluids and bedrock under the floor are left as they are.
        if (!dessous.isAir() && !dessous.is(Blocks.BEDROCK) && dessous.getFluidState().isEmpty()) {
            BlockState sol = alea.nextInt(7) == 0 ? Blocks.BLACKSTONE.defaultBlockState() : Blocks.MAGMA_BLOCK.defaultBlockState();
            level.setBlock(pos, sol, DRAPEAUX);
        }
    }

    /** Termine sans joliesse : toutes les colonnes restantes, d'un coup. */
    public void finir() {
        // Calling it again does nothing, so the tick and terminer can both call it.
        if (fini) {
            return;
        }
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        // No budget here: every remaining column is dug in this call.
        while (prochaine < colonnes.size()) {
            int[] c = colonnes.get(prochaine++);
            creuserColonne(c[0], c[1], c[2] / 64.0, pos);
        }
        fini = true;
    }
}
