// Stand-in for the game host (Minecraft 1.21.1): the game's data fixer. Here it knows the block renames between old data versions and 1.21.1
// (a state's Name is renamed when its data version is older than the rename); other data pass unchanged.
package net.minecraft.util.datafix;

import com.mojang.datafixers.DSL;
import com.mojang.datafixers.DataFixer;
import com.mojang.serialization.Dynamic;
import java.util.List;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.util.datafix.fixes.References;

public final class DataFixers {
    /** A rename of a block id, made at a data version. */
    private record Renommage(int version, String ancien, String nouveau) {}

    private static final List<Renommage> BLOCS = List.of(
            new Renommage(3692, "minecraft:grass", "minecraft:short_grass"));

    private static final DataFixer FIXER = new DataFixer() {
        @Override
        @SuppressWarnings("unchecked")
        public <T> Dynamic<T> update(DSL.TypeReference type, Dynamic<T> input, int version, int newVersion) {
            if (type != References.BLOCK_STATE || !(input.getValue() instanceof CompoundTag t)) return input;
            CompoundTag c = t.copy();
            String nom = c.getString("Name");
            for (Renommage r : BLOCS) if (version < r.version() && newVersion >= r.version() && nom.equals(r.ancien())) nom = r.nouveau();
            c.putString("Name", nom);
            return new Dynamic<>(input.getOps(), (T) c);
        }
    };

    private DataFixers() {}

    public static DataFixer getDataFixer() { return FIXER; }
}
