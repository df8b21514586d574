/*
 * Checks schematic reading, how the chantier takes deposits, and the plan computation. The format
 * test writes Sponge v2, Sponge v3 and structure .nbt files through Schems into the temporary
 * directory, then reads them back with LecteurSchem. The refusal test writes raw compounds to get
 * each error message. The deposit test needs no server. The plan test starts the host's server,
 * lays blocks in the overworld around the origin, and stops the server in a finally block so a
 * failed assertion does not leave it running.
 */
package fr.zenvozo.amelioration;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import fr.zenvozo.amelioration.chantier.Chantier;
import fr.zenvozo.amelioration.chantier.Cout;
import fr.zenvozo.amelioration.chantier.Niveau;
import fr.zenvozo.amelioration.chantier.TerrainData;
import fr.zenvozo.amelioration.schem.LecteurSchem;
import fr.zenvozo.amelioration.schem.Schematique;
import fr.zenvozo.amelioration.travaux.CalculPlan;
import fr.zenvozo.amelioration.travaux.Plan;
import java.nio.file.Path;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import standin.Host;

class AmeliorationRulesTest {
    final Host host = Host.get();
    @TempDir Path tmp;

    static ItemStack pile(String id, int n) { return new ItemStack(BuiltInRegistries.ITEM.get(ResourceLocation.parse(id)), n); }

    /**
     * Scans the parallel positions and etats arrays for the packed coordinate; any cell the
     * schematic did not keep reads as air.
     */
    static BlockState etat(Schematique s, int x, int y, int z) {
        for (int i = 0; i < s.positions.length; i++) if (s.positions[i] == Schematique.pack(x, y, z)) return s.etats[i];
        return Blocks.AIR.defaultBlockState();
    }

    @Test
    void schematicFormatsSpongeV2V3AndStructureWithOldDataVersionsUpgraded() throws Exception {
        String[] blocs = {"minecraft:stone", "minecraft:air", "minecraft:grass", "minecraft:chest[facing=east]"};
        // Names are laid out x fastest, then y, because the length is 1: stone is at (0,0,0), air
        // at (1,0,0), grass at (0,1,0) and the chest at (1,1,0). The size is 3 because the air
        // cell is not counted, and with DataVersion 3465 "minecraft:grass" comes back as short
        // grass.
        Schematique v2 = LecteurSchem.lire(Schems.sponge(tmp.resolve("a.schem"), 2, 3465, 2, 2, 1, blocs, Schems.coffre(2, 1, 1, 0, "minecraft:apple", 2)));
        assertEquals(3, v2.taille());
        assertTrue(etat(v2, 0, 0, 0).is(Blocks.STONE));
        assertTrue(etat(v2, 0, 1, 0).is(Blocks.SHORT_GRASS));
        assertEquals(net.minecraft.core.Direction.EAST, etat(v2, 1, 1, 0).getValue(net.minecraft.world.level.block.ChestBlock.FACING));
        CompoundTag be = v2.blocEntites.get(Schematique.pack(1, 1, 0));
        assertEquals("minecraft:chest", be.getString("id"));
        assertEquals(1, be.getList("Items", 10).size());

        // With DataVersion 3955, "minecraft:grass" and the unknown name are reported in manquants
        // and their cells read as air. The chest's block entity at (0,0,0) is still kept, read
        // from its v3 Data compound.
        Schematique v3 = LecteurSchem.lire(Schems.sponge(tmp.resolve("b.schem"), 3, 3955, 2, 2, 1,
                new String[] {"minecraft:grass", "mod:inconnu", "minecraft:air", "minecraft:stone"}, Schems.coffre(3, 0, 0, 0, "minecraft:apple", 1)));
        assertTrue(etat(v3, 0, 0, 0).isAir());
        assertEquals(java.util.Set.of("minecraft:grass", "mod:inconnu"), v3.manquants);
        assertEquals(1, v3.blocEntites.get(Schematique.pack(0, 0, 0)).getList("Items", 10).size());

        // With width 1 and length 2, index 1 falls at (0,0,1) and index 3 at (0,1,1); the
        // structure_void cell is not counted, so the size is 3.
        Schematique nbt = LecteurSchem.lire(Schems.structure(tmp.resolve("c.nbt"), 3465, 1, 2, 2,
                new String[] {"minecraft:stone", "minecraft:grass", "minecraft:dirt", "minecraft:structure_void"}));
        assertEquals(3, nbt.taille());
        assertTrue(etat(nbt, 0, 0, 1).is(Blocks.SHORT_GRASS));
    }

    /**
     * Writes any compound as a compressed NBT file, to feed the reader malformed input.
     */
    static Path brut(Path f, CompoundTag racine) throws Exception {
        net.minecraft.nbt.NbtIo.writeCompressed(racine, f);
        return f;
    }

    @Test
    void unreadableSchematicsAreRefusedWithTheirReason() throws Exception {
        // Only one block name is given for 1100 cells; the size check refuses the file first, with
        // the width, height and length in that order.
        var grand = assertThrows(ErreurTraduite.class, () -> LecteurSchem.lire(Schems.sponge(tmp.resolve("grand.schem"), 2, 3955, 1100, 1, 1,
                new String[] {"minecraft:stone"})));
        assertEquals("Schéma trop grand (1100x1x1)", grand.message().getString());
        CompoundTag sansLargeur = new CompoundTag();
        sansLargeur.putInt("Version", 2);
        // The same compound holding only a Version gets a different refusal from a .schem path
        // than from a .nbt path.
        var inconnu = assertThrows(ErreurTraduite.class, () -> LecteurSchem.lire(brut(tmp.resolve("x.schem"), sansLargeur)));
        assertEquals("Format de schéma inconnu", inconnu.message().getString());
        var sansTaille = assertThrows(ErreurTraduite.class, () -> LecteurSchem.lire(brut(tmp.resolve("x.nbt"), sansLargeur)));
        assertEquals("Structure .nbt sans taille", sansTaille.message().getString());
    }

    @Test
    void depositsFillTheNextLevelsCostsInOrderByItemOrFamily() {
        Chantier c = new Chantier("c");
        c.niveaux.add(new Niveau("A", "a"));
        Niveau b = new Niveau("B", "b");
        b.couts.add(new Cout(ResourceLocation.parse("minecraft:oak_planks"), 10, ResourceLocation.parse("minecraft:planks")));
        b.couts.add(new Cout(ResourceLocation.parse("minecraft:diamond"), 2, null));
        c.niveaux.add(b);
        // Before niveau is set to 0, nothing is taken.
        assertEquals(0, c.deposer(pile("minecraft:diamond", 5)));
        c.niveau = 0;
        ItemStack planches = pile("minecraft:spruce_planks", 64);
        // Spruce planks fill the oak planks cost through its planks family: the cost of 10 takes
        // 10 from the 64, and the deposit shrinks the stack in place to 54.
        assertEquals(10, c.deposer(planches));
        assertEquals(54, planches.getCount());
        assertEquals(0, c.deposer(planches));
        assertEquals(0, c.deposer(pile("minecraft:stone", 3)));
        assertFalse(c.pret());
        ItemStack diamants = pile("minecraft:diamond", 1);
        assertEquals(1, c.deposer(diamants));
        assertTrue(diamants.isEmpty());
        // Only 1 of the 9 diamonds is taken, because 1 of the 2 needed is already there.
        assertEquals(1, c.deposer(pile("minecraft:diamond", 9)));
        assertTrue(c.pret());
        // At the last level no next level exists, so it is not ready and accepts nothing.
        c.niveau = 1;
        assertFalse(c.pret());
        assertEquals(0, c.deposer(pile("minecraft:diamond", 1)));
        // A cost saved with the forge:ingots/iron family loads back with c:ingots/iron and still
        // accepts iron ingots.
        Cout ancien = Cout.charger(new Cout(ResourceLocation.parse("minecraft:iron_ingot"), 4, ResourceLocation.parse("forge:ingots/iron")).sauver());
        assertEquals(ResourceLocation.parse("c:ingots/iron"), ancien.famille);
        assertTrue(ancien.accepte(pile("minecraft:iron_ingot", 1)));
    }

    @Test
    void thePlanOnlyMovesWhatChangesRemembersTheTerrainAndSurvivesEncoding() throws Exception {
        host.startServer(tmp.resolve("world"));
        try {
            ServerLevel level = host.server.overworld();
            Chantier ch = new Chantier("p");
            ch.origine = new BlockPos(10, 70, 10);
            // Terrain outside the old schematic: the stone at origin plus (2,0,0) and the chain at
            // (1,1,0) are set before anything else.
            level.setBlock(new BlockPos(12, 70, 10), Blocks.STONE.defaultBlockState(), 3);
            level.setBlock(new BlockPos(11, 71, 10), net.minecraft.world.level.block.Blocks.CHAIN.defaultBlockState(), 3);
            Schematique ancien = LecteurSchem.lire(Schems.sponge(tmp.resolve("a.schem"), 2, 3955, 2, 1, 1,
                    new String[] {"minecraft:stone", "minecraft:stone"}));
            // The old schematic's two stones are placed at the origin, as if that level were
            // built.
            level.setBlock(new BlockPos(10, 70, 10), Blocks.STONE.defaultBlockState(), 3);
            level.setBlock(new BlockPos(11, 70, 10), Blocks.STONE.defaultBlockState(), 3);
            // The new schematic is 3x2x1: stone, dirt, dirt on the bottom row, then air, dirt,
            // air. Relative (0,0,0) keeps its stone and is not moved. The stone at (1,0,0), the
            // terrain stone at (2,0,0) and the chain at (1,1,0) are removed, making 3, and the
            // three dirt blocks are placed, also 3.
            Schematique nouveau = LecteurSchem.lire(Schems.sponge(tmp.resolve("b.schem"), 2, 3955, 3, 2, 1,
                    new String[] {"minecraft:stone", "minecraft:dirt", "minecraft:dirt", "minecraft:air", "minecraft:dirt", "minecraft:air"}));
            TerrainData terrain = TerrainData.get(level, "p");
            // The 7 passed here becomes the plan's id, as the decoded plan shows.
            CalculPlan.Resultat r = CalculPlan.calculer(level, ch, ancien, nouveau, terrain, 100, 0, 7, level.getRandom());
            assertEquals(3, r.nbRetires);
            assertEquals(3, r.nbPoses);
            // Only the replaced cells outside the old schematic are remembered in the terrain;
            // (11,70,10) belonged to the old level.
            assertTrue(terrain.connu(new BlockPos(12, 70, 10).asLong()));
            assertTrue(terrain.connu(new BlockPos(11, 71, 10).asLong()));
            assertFalse(terrain.connu(new BlockPos(11, 70, 10).asLong()));

            Plan plan = r.plan;
            // The encode and decode round trip must keep id, base, duree, the list sizes and the
            // first entries' arrays.
            Plan lu = Plan.decoder(plan.encoder());
            assertEquals(7, lu.id);
            assertEquals(plan.base, lu.base);
            assertEquals(plan.duree, lu.duree);
            assertEquals(plan.grues.size(), lu.grues.size());
            assertEquals(plan.nouveaux.size(), lu.nouveaux.size());
            assertTrue(java.util.Arrays.equals(plan.nouveaux.get(0).etats, lu.nouveaux.get(0).etats));
            assertTrue(java.util.Arrays.equals(plan.anciens.get(0).pos, lu.anciens.get(0).pos));
        } finally {
            host.stopServer();
        }
    }
}
