// Stand-in for the game host (NeoForge 21.1): the payload routes between the client and the integrated server of
// this process. Each payload goes through its codec (encoded, then decoded) before its handler runs.
package standin;

import io.netty.buffer.Unpooled;
import java.util.ArrayDeque;
import java.util.HashMap;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.CompletableFuture;
import java.util.function.Consumer;
import java.util.function.Supplier;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.RegistryAccess;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.handling.IPayloadHandler;

public final class Network {
    private record Route<T extends CustomPacketPayload>(StreamCodec<? super RegistryFriendlyByteBuf, T> codec, IPayloadHandler<T> handler) {
    }

    private static final Map<ResourceLocation, Route<?>> SERVERBOUND = new HashMap<>();
    private static final Map<ResourceLocation, Route<?>> CLIENTBOUND = new HashMap<>();
    private static final Queue<Runnable> SERVER_WORK = new ArrayDeque<>();
    private static final Queue<Runnable> CLIENT_WORK = new ArrayDeque<>();

    private Network() {
    }

    public static synchronized <T extends CustomPacketPayload> void register(CustomPacketPayload.Type<T> type,
            StreamCodec<? super RegistryFriendlyByteBuf, T> codec, IPayloadHandler<T> handler, boolean toServer, boolean toClient) {
        Route<T> route = new Route<>(codec, handler);
        if (toServer && SERVERBOUND.putIfAbsent(type.id(), route) != null) throw new IllegalStateException("Payload registered twice: " + type.id());
        if (toClient && CLIENTBOUND.putIfAbsent(type.id(), route) != null) throw new IllegalStateException("Payload registered twice: " + type.id());
    }

    /** From the client to the server, sent by the server player the client plays; dropped without a connection. */
    public static void toServer(CustomPacketPayload payload) {
        Host host = Host.get();
        LocalPlayer lp = Minecraft.getInstance().player;
        if (host.server == null || lp == null) return;
        Minecraft.getInstance().syncPlayer();
        ServerPlayer sender = Minecraft.getInstance().player.serverPlayer();
        deliver(SERVERBOUND, payload, host.server.registryAccess(), sender, SERVER_WORK, p -> toClient(sender, p), "server");
    }

    /** From the server to a player's client; dropped when that player has no client running here. */
    public static void toClient(ServerPlayer target, CustomPacketPayload payload) {
        synchronized (target.payloads) {
            target.payloads.add(payload);
        }
        Minecraft mc = Minecraft.getInstance();
        // Only the player whose client runs in this process gets the payload; in the game, a
        // player on any connected client would.
        if (mc.player == null || !mc.player.getUUID().equals(target.getUUID()) || mc.getSingleplayerServer() != target.getServer()) return;
        mc.syncPlayer();
        deliver(CLIENTBOUND, payload, target.getServer().registryAccess(), mc.player, CLIENT_WORK, Network::toServer, "client");
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static void deliver(Map<ResourceLocation, Route<?>> routes, CustomPacketPayload payload, RegistryAccess access,
            Player player, Queue<Runnable> work, Consumer<CustomPacketPayload> reply, String side) {
        Route route;
        synchronized (Network.class) {
            route = routes.get(payload.type().id());
        }
        if (route == null) throw new UnsupportedOperationException("Payload " + payload.type().id() + " may not be sent to the " + side + "!");
        RegistryFriendlyByteBuf buf = new RegistryFriendlyByteBuf(Unpooled.buffer(), access);
        try {
            route.codec().encode(buf, payload);
            Object decoded = route.codec().decode(buf);
            if (buf.readableBytes() > 0) {
                throw new IllegalStateException("Payload " + payload.type().id() + " was larger than its codec read (" + buf.readableBytes() + " bytes left)");
            }
            // The handler runs at once, inside the send call and on the sender's thread, whereas
            // in NeoForge the payload crosses a connection and is handled later, when the other
            // side receives it.
            route.handler().handle((CustomPacketPayload) decoded, new Context(player, work, reply));
        } finally {
            buf.release();
        }
    }

    /** Runs what the server-side handlers queued (at the start of a server tick). */
    public static void runServerWork() {
        run(SERVER_WORK);
    }

    /** Runs what the client-side handlers queued (at the start of a client tick). */
    public static void runClientWork() {
        run(CLIENT_WORK);
    }

    /** Queues a task for the next client tick. */
    public static void queueClientWork(Runnable task) {
        synchronized (CLIENT_WORK) { CLIENT_WORK.add(task); }
    }

    /** Forgets queued work (the session ends). */
    public static void clearWork() {
        synchronized (SERVER_WORK) { SERVER_WORK.clear(); }
        synchronized (CLIENT_WORK) { CLIENT_WORK.clear(); }
    }

    private static void run(Queue<Runnable> work) {
        while (true) {
            Runnable r;
            synchronized (work) {
                r = work.poll();
            }
            if (r == null) return;
            r.run();
        }
    }

    private record Context(Player player, Queue<Runnable> work, Consumer<CustomPacketPayload> replies) implements IPayloadContext {
        /**
         * Work waits in the queue until the next runServerWork or runClientWork call, so it never
         * runs inside the handler itself.
         */
        @Override public CompletableFuture<Void> enqueueWork(Runnable task) {
            return enqueueWork(() -> {
                task.run();
                return null;
            });
        }

        @Override public <T> CompletableFuture<T> enqueueWork(Supplier<T> task) {
            CompletableFuture<T> f = new CompletableFuture<>();
            synchronized (work) {
                work.add(() -> {
                    try {
                        f.complete(task.get());
                    } catch (RuntimeException | Error e) {
                        f.completeExceptionally(e);
                        throw e;
                    }
                });
            }
            return f;
        }

        @Override public void reply(CustomPacketPayload payload) {
            replies.accept(payload);
        }
    }
}
