/*
 * Checks the level table, the weighted block draw and the save format of the game state. Only the
 * registry check needs the host and its registries. The draw entries are "id" or "id*weight", and
 * ids ending in "_substitute" are skipped both by the draw and by the registry check.
 */
package fr.zenvozo.oneblock;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;
import org.junit.jupiter.api.Test;
import standin.Host;

class PaliersTest {

    @Test
    void levelsAreClampedToTheTable() {
        // Levels are clamped to the table: 0 gives the first level and 15 the tenth, of the 10
        // listed.
        assertEquals("Plaines", Paliers.palier(0).nom());
        assertEquals("Plaines", Paliers.palier(1).nom());
        assertEquals("Chaos", Paliers.palier(10).nom());
        assertEquals("Chaos", Paliers.palier(15).nom());
        assertEquals(10, Paliers.nombre());
    }

    @Test
    void theDrawNeverRepeatsThePreviousBlockAndSkipsSubstitutes() {
        // A fixed seed makes the weighted count below repeatable.
        RandomSource r = RandomSource.create(42);
        String[] liste = {"grass_block*12", "dirt*8", "heart_of_the_sea_block_substitute*50"};
        // The previous grass_block is excluded and the substitute is skipped, so dirt is the only
        // possible result, checked 200 times.
        for (int i = 0; i < 200; i++) assertEquals("dirt", Paliers.tirer(r, liste, "grass_block"));
        // When the only entry is the previous block, the draw gives stone instead.
        assertEquals("stone", Paliers.tirer(r, new String[]{"dirt"}, "dirt"));
        int grass = 0;
        // An empty previous id excludes nothing: grass weighs 12 of 20, since the substitute's 50
        // is ignored, so about 1560 of 2600 draws are expected, inside the 1300 to 1800 bounds.
        for (int i = 0; i < 2600; i++) if (Paliers.tirer(r, liste, "").equals("grass_block")) grass++;
        assertTrue(grass > 1300 && grass < 1800, "grass_block weighs 12 of 20: " + grass);
    }

    @Test
    void everyIdTheLevelsNameIsAGameEntry() {
        // The host is obtained first, before any registry lookup below.
        Host.get();
        for (Paliers.Palier p : Paliers.LISTE) {
            check(p.blocs(), id -> BuiltInRegistries.BLOCK.containsKey(id));
            check(p.rares(), id -> BuiltInRegistries.BLOCK.containsKey(id));
            check(p.mobs(), id -> BuiltInRegistries.ENTITY_TYPE.containsKey(id));
            check(p.coffre(), id -> BuiltInRegistries.ITEM.containsKey(id));
        }
    }

    private static void check(String[] ids, java.util.function.Predicate<ResourceLocation> exists) {
        for (String s : ids) {
            // Counts after "*" are dropped, and substitutes are skipped as the draw skips them.
            String id = s.split("\\*")[0];
            if (!id.endsWith("_substitute")) assertTrue(exists.test(ResourceLocation.withDefaultNamespace(id)), id);
        }
    }

    @Test
    void savedStateRoundTrips() {
        OneBlockData d = new OneBlockData();
        d.actif = true;
        d.dim = "minecraft:overworld";
        d.pos = new BlockPos(3, -60, 12);
        d.palier = 7;
        d.cassages = 5;
        d.total = 321;
        d.dernier = "ice";
        // The state is saved and loaded back with null as the registry provider.
        OneBlockData back = OneBlockData.load(d.save(new CompoundTag(), null), null);
        assertTrue(back.actif);
        assertEquals(d.pos, back.pos);
        assertEquals(7, back.palier);
        assertEquals(5, back.cassages);
        assertEquals(321, back.total);
        assertEquals("ice", back.dernier);

        // A fresh state saves with no position, level 1 and a non-null dimension.
        OneBlockData empty = OneBlockData.load(new OneBlockData().save(new CompoundTag(), null), null);
        assertNull(empty.pos);
        assertEquals(1, empty.palier);
        assertNotEquals(null, empty.dim);
    }
}
