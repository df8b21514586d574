package fr.zenvozo.amelioration.schem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.block.state.BlockState;

/** Un build lu : blocs, blocs-entités et entités, prêts à être placés. Les positions sont
 *  relatives au coin du build. */
public final class Schematique {

    public final String fichier;
    public final int sx, sy, sz;
    /** Décalage lu dans le fichier (Offset en v3, WEOffset sinon). */
    public final BlockPos decalage;
    /** positions[i] pack (x|y<<10|z<<20) relatif au build ; etats[i] son état. Blocs non-air. */
    public int[] positions = new int[0];
    public BlockState[] etats = new BlockState[0];
    /** NBT des blocs-entités, clé = même position pack que ci-dessus. */
    public final Map<Integer, CompoundTag> blocEntites = new HashMap<>();
    /** Entités : position relative au build + NBT complet (id inclus). */
    public final List<Entite> entites = new ArrayList<>();
    /** Noms d'états impossibles à lire : les blocs correspondants ont été omis. */
    public final Set<String> manquants = new TreeSet<>();

    public Schematique(String fichier, int sx, int sy, int sz, BlockPos decalage) {
        this.fichier = fichier; this.sx = sx; this.sy = sy; this.sz = sz; this.decalage = decalage;
    }

    /**
     * Number of non-air blocks kept.
     */
    public int taille() { return positions.length; }

    /**
     * Each axis gets 10 bits, 0 to 1023; larger values wrap through the mask. pack(1, 2, 3) = 1 +
     * 2<<10 + 3<<20 = 3147777. The top two bits stay clear, so the result is never negative.
     */
    public static int pack(int x, int y, int z) { return (x & 1023) | ((y & 1023) << 10) | ((z & 1023) << 20); }
    public static int px(int p) { return p & 1023; }
    public static int py(int p) { return (p >> 10) & 1023; }
    public static int pz(int p) { return (p >> 20) & 1023; }

    public record Entite(CompoundTag tag, double x, double y, double z) {}
}
