package fr.zenvozo.portailschoix;

import java.nio.file.Path;
import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.block.Blocks;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.io.TempDir;
import standin.Host;

/** What the portal tests share: a server started per test on a stone floor, the Dev player, what he was told. */
abstract class PortailsTestBase {
    static final Host HOST = Host.get();
    final Minecraft mc = Minecraft.getInstance();
    @TempDir Path world;
    ServerPlayer player;
    ServerLevel level;

    @BeforeEach
    void start() {
        HOST.startServer(world);
        player = HOST.player;
        level = player.serverLevel();
        sol(level);
    }

    @AfterEach
    void stop() {
        if (HOST.server != null) HOST.stopServer();
    }

    /** A stone floor at y 64 from -12 to 12. */
    static void sol(ServerLevel level) {
        for (int x = -12; x <= 12; x++)
            for (int z = -12; z <= 12; z++) level.setBlock(new BlockPos(x, 64, z), Blocks.STONE.defaultBlockState(), 2);
    }

    boolean received(String text) { return player.received.stream().anyMatch(l -> l.contains(text)); }
}
