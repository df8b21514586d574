/*
 * Registers the mod's four payload types under one protocol version and wraps the send calls. The
 * single server-to-client disguise payload is handed to ClientHooks. Each of the three
 * client-to-server payloads is decoded by its codec and dispatched to its own handle method with
 * the sending player. Every handler goes through enqueueWork, so it runs on the main game thread
 * rather than the network thread.
 */
package fr.zenvozo.prophunt.net;

import fr.zenvozo.prophunt.client.ClientHooks;

import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

/** Channel setup and payload helpers. */
@EventBusSubscriber(modid = "prophunt", bus = EventBusSubscriber.Bus.MOD)
public final class Net {

    /**
     * Passed to the registrar as the channel version, which both sides must agree on for these
     * payloads to be accepted.
     */
    private static final String VERSION = "5";

    private Net() {
    }

    @SubscribeEvent
    public static void register(RegisterPayloadHandlersEvent event) {
        PayloadRegistrar reg = event.registrar(VERSION);

        reg.playToClient(
                S2CDisguise.TYPE, S2CDisguise.CODEC,
                (msg, ctx) -> ctx.enqueueWork(() -> ClientHooks.onDisguise(msg)));

        reg.playToServer(
                C2SRotate.TYPE, C2SRotate.CODEC,
                (msg, ctx) -> ctx.enqueueWork(() -> {
                    // ctx.player() is typed as Player; the pattern check means only a ServerPlayer
                    // reaches handle, and otherwise the message is dropped.
                    Player p = ctx.player();
                    if (p instanceof ServerPlayer sp) {
                        msg.handle(sp);
                    }
                }));

        reg.playToServer(
                C2STaunt.TYPE, C2STaunt.CODEC,
                (msg, ctx) -> ctx.enqueueWork(() -> {
                    Player p = ctx.player();
                    if (p instanceof ServerPlayer sp) {
                        msg.handle(sp);
                    }
                }));

        reg.playToServer(
                C2SFreeze.TYPE, C2SFreeze.CODEC,
                (msg, ctx) -> ctx.enqueueWork(() -> {
                    Player p = ctx.player();
                    if (p instanceof ServerPlayer sp) {
                        msg.handle(sp);
                    }
                }));
    }

    public static void toAll(CustomPacketPayload msg) {
        PacketDistributor.sendToAllPlayers(msg);
    }

    public static void toPlayer(ServerPlayer player, CustomPacketPayload msg) {
        PacketDistributor.sendToPlayer(player, msg);
    }

    /**
     * sendToServer is a client-side call, unlike the two broadcast helpers above.
     */
    public static void toServer(CustomPacketPayload msg) {
        PacketDistributor.sendToServer(msg);
    }
}
