package fr.zenvozo.rphone;

import fr.zenvozo.rphone.data.PhoneData;
import java.nio.file.Path;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.PacketDistributor;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.io.TempDir;
import standin.Host;

/** What the phone's server tests share: a server started per test, the Dev player, his payloads to the server. */
abstract class RPhoneTestBase {
    final Host host = Host.get();
    @TempDir Path tmp;
    ServerPlayer player;
    ServerLevel level;

    @BeforeEach
    void start() {
        host.startServer(tmp.resolve("world"));
        player = host.player;
        level = player.serverLevel();
    }

    @AfterEach
    void stop() {
        if (host.server != null) host.stopServer();
    }

    PhoneData data() { return PhoneData.get(host.server); }

    /** The Dev client sends a payload; the server handles it at its next tick. */
    void send(CustomPacketPayload payload) {
        PacketDistributor.sendToServer(payload);
        host.tick(2);
    }
}
