/*
 * Starts a fresh server in a per-test temporary directory before each test, keeps the player who
 * joined, and stops the server afterwards. Tests call until to tick the host until a condition
 * holds, failing once five seconds of wall-clock time have passed.
 */
package fr.zenvozo.rphone.client;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.function.BooleanSupplier;
import net.minecraft.client.Minecraft;
import net.minecraft.server.level.ServerPlayer;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.io.TempDir;
import standin.Host;

/** What the phone's client tests share: a server started per test, the Dev player, waiting on ticks. */
abstract class PhoneClientTestBase {
    final Host host = Host.get();
    final Minecraft mc = Minecraft.getInstance();
    @TempDir Path tmp;
    ServerPlayer player;

    @BeforeEach
    void start() {
        host.startServer(tmp.resolve("world"));
        player = host.player;
        host.tick(1);
    }

    @AfterEach
    void stop() {
        // A test may stop the server itself and leave it null; the check avoids stopping it twice.
        if (host.server != null) host.stopServer();
    }

    void until(BooleanSupplier done) {
        // The limit is wall-clock time, not ticks, so a slow machine gets fewer ticks before the
        // deadline.
        long end = System.currentTimeMillis() + 5000;
        while (!done.getAsBoolean()) {
            assertTrue(System.currentTimeMillis() < end, "délai dépassé");
            host.tick(1);
        }
    }
}
