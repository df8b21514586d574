package fr.zenvozo.rphone;

import java.util.concurrent.CompletableFuture;
import java.util.function.Supplier;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/** The context of a payload handled as coming from a player without a client here: work runs at once, replies go to that player. */
public final class AsPlayer {
    private AsPlayer() {
    }

    public static IPayloadContext context(ServerPlayer from) {
        return new IPayloadContext() {
            @Override public Player player() { return from; }
            @Override public CompletableFuture<Void> enqueueWork(Runnable task) {
                task.run();
                return CompletableFuture.completedFuture(null);
            }
            @Override public <T> CompletableFuture<T> enqueueWork(Supplier<T> task) {
                return CompletableFuture.completedFuture(task.get());
            }
            @Override public void reply(CustomPacketPayload p) { PacketDistributor.sendToPlayer(from, p); }
        };
    }
}
