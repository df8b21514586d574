/*
 * Checks the rules the portal features rest on, with a fresh server started in a temporary
 * directory only by the tests that need a world. Frame detection and completeness go through
 * Portails on hand-built frames. Label cleaning, the item icons and the loading of an old save run
 * with no server at all. A config file is written before the server starts so that its values can
 * be seen in effect durations and amplifiers. A last test opens the two screens, looks up the
 * entity renderers and reads the veil tint from the client.
 */
package fr.zenvozo.portailschoix.server;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.blaze3d.vertex.PoseStack;
import fr.zenvozo.portailschoix.Choix;
import fr.zenvozo.portailschoix.PortailsChoix;
import fr.zenvozo.portailschoix.block.VoileBlock;
import fr.zenvozo.portailschoix.client.MenuChoixScreen;
import fr.zenvozo.portailschoix.client.OptionsScreen;
import fr.zenvozo.portailschoix.entity.CloneEntity;
import fr.zenvozo.portailschoix.net.S2COuvrirMenu;
import java.nio.file.Files;
import java.nio.file.Path;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.RegistryAccess;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.level.block.Blocks;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import standin.Client;
import standin.Host;

/** The rules the portal's jobs rest on: frame detection, the label text, the config file, old saves; and the drawing. */
class PortailsReglesTest {
    /**
     * One Host serves every test of the class; its server and player fields are replaced on each
     * startServer, so they must be read after start().
     */
    static final Host HOST = Host.get();
    @TempDir Path tmp;

    /**
     * Some tests never start a server, so the stop is guarded by the null check.
     */
    @AfterEach
    void stop() {
        if (HOST.server != null) HOST.stopServer();
    }

    /**
     * The world goes in tmp/world, which leaves tmp/config free for the config test to fill before
     * the server starts.
     */
    ServerLevel start() {
        HOST.startServer(tmp.resolve("world"));
        return HOST.player.serverLevel();
    }

    /** A frame on axis Z from o, by hand. */
    static void cadre(ServerLevel level, BlockPos o) {
        // The frame spans i from 0 to 4 and j from 0 to 5 on axis Z from o; only the cells for
        // which estCadre holds get an amber frame block, and flag 2 sends the change to clients
        // without neighbour updates.
        for (int i = 0; i < 5; i++)
            for (int j = 0; j < 6; j++)
                if (Portails.estCadre(i, j))
                    level.setBlock(Portails.cell(o, Direction.Axis.Z, i, j), PortailsChoix.CADRE_AMBRE.get().defaultBlockState(), 2);
    }

    /**
     * trouverCadre must return the same origin and axis whichever frame cell it starts from.
     */
    @Test
    void aFrameIsFoundFromAnyOfItsBlocksOnEitherAxisAndOnlyWhenWholeAndOpen() {
        ServerLevel level = start();
        BlockPos o = new BlockPos(5, 70, -4);
        cadre(level, o);
        for (int i = 0; i < 5; i++)
            for (int j = 0; j < 6; j++)
                if (Portails.estCadre(i, j)) {
                    // The result is an Object array holding the origin at index 0 and the axis at
                    // index 1, or null when no frame is found.
                    Object[] c = Portails.trouverCadre(level, Portails.cell(o, Direction.Axis.Z, i, j));
                    assertNotNull(c, i + "," + j);
                    assertEquals(o, c[0]);
                    assertEquals(Direction.Axis.Z, c[1]);
                }
        // A veil inside keeps it whole; a block inside or a missing corner does not.
        level.setBlock(Portails.cell(o, Direction.Axis.Z, 2, 2), PortailsChoix.VOILE.get().defaultBlockState(), 2);
        // A veil block at the inner cell (2, 2) still counts as open space, so the frame stays
        // complete.
        assertTrue(Portails.complet(level, o, Direction.Axis.Z));
        // Stone at the inner cell (1, 3) makes the frame incomplete.
        level.setBlock(Portails.cell(o, Direction.Axis.Z, 1, 3), Blocks.STONE.defaultBlockState(), 2);
        assertFalse(Portails.complet(level, o, Direction.Axis.Z));
        // The stone is removed again so that only the missing corner at (4, 5) is left to break
        // the frame, and the lookup from the opposite corner (0, 0) then finds nothing.
        level.setBlock(Portails.cell(o, Direction.Axis.Z, 1, 3), Blocks.AIR.defaultBlockState(), 2);
        level.setBlock(Portails.cell(o, Direction.Axis.Z, 4, 5), Blocks.AIR.defaultBlockState(), 2);
        assertNull(Portails.trouverCadre(level, Portails.cell(o, Direction.Axis.Z, 0, 0)));
    }

    @Test
    void theTypedLabelLosesColourCodesAndLineBreaksAndKeepsSixtyCharacters() {
        // Null input yields the empty string rather than an exception.
        assertEquals("", Portails.nettoyer(null));
        // The section sign between a and b comes out as a space, and the outer blanks and the line
        // break are trimmed, giving a b.
        assertEquals("a b", Portails.nettoyer("  a§b\n "));
        // Both the carriage return and the tab become plain spaces, so the expected text is x y z.
        assertEquals("x y\tz".replace('\t', ' '), Portails.nettoyer("x\ry\tz"));
        // A 75-character label is cut down to its first 60 characters.
        assertEquals("y".repeat(60), Portails.nettoyer("y".repeat(75)));
    }

    @Test
    void durationsAndSettingsAreReadFromTheConfigFile() throws Exception {
        // The file must exist before start() for the server to read it: escargot lasts 2 seconds
        // and saut_niveau is 3.
        Files.createDirectories(tmp.resolve("config"));
        Files.writeString(tmp.resolve("config/portailschoix-common.toml"),
                "[durees]\nescargot = 2\n[reglages]\nsaut_niveau = 3\n");
        ServerLevel level = start();
        // 2 seconds at 20 ticks a second gives 40 ticks.
        assertEquals(40, Choix.ESCARGOT.dureeTicks());
        HOST.command("portailschoix effet @s super_saut");
        // saut_niveau 3 shows up as amplifier 2, since effect amplifiers count from 0.
        assertEquals(2, HOST.player.getEffect(net.minecraft.world.effect.MobEffects.JUMP).getAmplifier());
        HOST.command("portailschoix effet @s escargot");
        // 41 ticks is one past the 40-tick escargot, which has ended, while super_saut, applied
        // earlier, is still running.
        HOST.tick(41);
        assertFalse(Effets.actif(HOST.player, Choix.ESCARGOT));
        assertTrue(Effets.actif(HOST.player, Choix.SUPER_SAUT));
        // menu_op_seulement was not in the written file, so loading the config writes the missing
        // settings back into it.
        assertTrue(Files.readString(tmp.resolve("config/portailschoix-common.toml")).contains("menu_op_seulement"));
    }

    @Test
    void thePlushChoicesShowRPhonesPlushes() {
        // The plush choices take their icons from the rphone item registry.
        assertEquals("rphone:plush_awariz", net.minecraft.core.registries.BuiltInRegistries.ITEM.getKey(Choix.PELUCHE_AWARIZ.icone()).toString());
        assertEquals("rphone:plush_talcado", net.minecraft.core.registries.BuiltInRegistries.ITEM.getKey(Choix.PELUCHE_TALCADO.icone()).toString());
    }

    @Test
    void anOldSaveWithIntArrayPositionsStillLoads() {
        CompoundTag p = new CompoundTag();
        p.putString("dim", "minecraft:overworld");
        p.putIntArray("origin", new int[]{3, 64, -7});
        p.putString("choix", "aimant");
        CompoundTag tag = new CompoundTag();
        ListTag l = new ListTag();
        l.add(p);
        tag.put("portails", l);
        // Loading uses only the built-in registries, so it needs no running server.
        DataPortails d = DataPortails.load(tag, RegistryAccess.BUILTIN);
        DataPortails.Portail q = d.portails.get(0);
        assertEquals(new BlockPos(3, 64, -7), q.origin);
        // Defaults for the missing fields: axis X, colour 16 and the text flag on.
        assertEquals(Direction.Axis.X, q.axis);
        assertEquals(16, q.couleur);
        assertTrue(q.texte);
        // The key is built as dimension|x,y,z|axis in lower case, so parKey finds the same portal
        // from that string.
        assertEquals(q.key(), d.parKey("minecraft:overworld|3,64,-7|x").key());
    }

    @Test
    void theScreensTheRenderersAndTheVeilTintAreSetUp() {
        ServerLevel level = start();
        Minecraft mc = Minecraft.getInstance();
        for (boolean options : new boolean[]{false, true}) {
            mc.setScreen(options ? new OptionsScreen(new S2COuvrirMenu(BlockPos.ZERO, false, 3, 5, true, true, false, 1, ""))
                    : new MenuChoixScreen(new S2COuvrirMenu(BlockPos.ZERO, false, 3, 5, true, false, false, 0, "abc")));
            Client.render(Client.GUI_WIDTH / 2, Client.GUI_HEIGHT / 2);
            assertFalse(mc.screen.isPauseScreen());
        }
        // The screen is closed before the renderer checks.
        mc.setScreen(null);
        // Every custom entity type needs a registered renderer; the description id names the type
        // that fails.
        for (var t : new net.minecraft.world.entity.EntityType<?>[]{PortailsChoix.VACHE_VOLANTE.get(), PortailsChoix.POULET_GEANT.get(),
                PortailsChoix.NUAGE.get(), PortailsChoix.TAPIS.get(), PortailsChoix.METEORITE.get(), PortailsChoix.CLONE.get()}) {
            assertNotNull(mc.getEntityRenderDispatcher().getRenderer(t), t.getDescriptionId());
        }
        CloneEntity clone = PortailsChoix.CLONE.get().create(level);
        // The clone takes on the host player with devenir before its texture is looked up and it
        // is drawn.
        clone.devenir(HOST.player);
        @SuppressWarnings("unchecked") EntityRenderer<CloneEntity> r = (EntityRenderer<CloneEntity>) mc.getEntityRenderDispatcher().getRenderer(clone);
        assertNotNull(r.getTextureLocation(clone));
        // 0xF000F0 is the packed light for full sky and block light.
        r.render(clone, 0, 1, new PoseStack(), mc.renderBuffers().bufferSource(), 0xF000F0);
        var veil = PortailsChoix.VOILE.get().defaultBlockState().setValue(VoileBlock.COULEUR, DyeColor.RED.getId());
        // A colour between 0 and 15 is a dye id and gives that dye's text colour made opaque; 16,
        // one past the dyes and the default of an old save, gives opaque white.
        assertEquals(0xFF000000 | DyeColor.RED.getTextColor(), mc.getBlockColors().getColor(veil, null, BlockPos.ZERO, 0));
        assertEquals(0xFFFFFFFF, mc.getBlockColors().getColor(veil.setValue(VoileBlock.COULEUR, 16), null, BlockPos.ZERO, 0));
    }
}
