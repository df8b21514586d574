package fr.zenvozo.amelioration;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import fr.zenvozo.amelioration.chantier.Chantier;
import fr.zenvozo.amelioration.chantier.Chantiers;
import java.nio.file.Files;
import java.nio.file.Path;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import standin.Host;

class AmeliorationJobsTest {
    static final String[] MAISON = {"minecraft:stone", "minecraft:chest", "minecraft:stone", "minecraft:stone"};
    final Host host = Host.get();
    @TempDir Path tmp;
    ServerPlayer player;
    ServerLevel level;

    @BeforeEach
    void start() {
        host.startServer(tmp.resolve("world"));
        player = host.player;
        level = player.serverLevel();
        Schems.sponge(schems().resolve("maison.schem"), 2, 3955, 2, 2, 1, MAISON, Schems.coffre(2, 1, 0, 0, "minecraft:diamond", 3));
    }

    @AfterEach
    void stop() {
        if (host.server != null) host.stopServer();
    }

    Path schems() { return tmp.resolve("config/amelioration/schems"); }

    static Block bloc(String id) { return BuiltInRegistries.BLOCK.get(ResourceLocation.parse(id)); }

    boolean received(String text) { return player.received.stream().anyMatch(l -> l.contains(text)); }

    Chantier chantier(String nom) { return Chantiers.get(host.server, nom); }

    @Test
    void commandsCreateFillBuildAndEmptyASite() throws Exception {
        level.setBlock(new BlockPos(0, 66, 0), bloc("minecraft:dirt").defaultBlockState(), 3);
        host.command("amelio creer ferme");
        assertTrue(received("Chantier « ferme » créé en 0, 65, 0"));
        assertTrue(Files.isRegularFile(tmp.resolve("config/amelioration/chantiers/ferme.json")));

        host.command("amelio ajouter ferme maison La maison");
        assertTrue(received("Niveau 0 « La maison » ajouté"));
        assertTrue(Files.readString(tmp.resolve("config/amelioration/chantiers/ferme.json")).contains("\"schem\": \"maison\""));

        host.command("amelio niveau ferme 0");
        assertTrue(level.getBlockState(new BlockPos(0, 65, 0)).is(Blocks.STONE));
        assertTrue(level.getBlockState(new BlockPos(1, 65, 0)).is(Blocks.CHEST));
        assertTrue(level.getBlockState(new BlockPos(0, 66, 0)).is(Blocks.STONE));
        ChestBlockEntity coffre = (ChestBlockEntity) level.getBlockEntity(new BlockPos(1, 65, 0));
        assertEquals(3, coffre.getItem(0).getCount());
        assertEquals("minecraft:diamond", coffre.getItem(0).getItem().toString());
        assertEquals(0, chantier("ferme").niveau);

        host.command("amelio liste");
        assertTrue(received("ferme — niveau 0/0 en 0, 65, 0"));

        host.command("amelio vider ferme");
        assertTrue(level.getBlockState(new BlockPos(0, 65, 0)).isAir());
        assertTrue(level.getBlockState(new BlockPos(0, 66, 0)).is(bloc("minecraft:dirt")));
        assertEquals(-1, chantier("ferme").niveau);

        host.command("amelio infos grange");
        assertTrue(received("Chantier inconnu : « grange »"));
    }
}
