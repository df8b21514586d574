// Stand-in for the game host (Minecraft 1.21.1): a player as the client sees it. It mirrors the server player it
// shows: same UUID, name and network id; position, rotation, hands and game mode are read from it.
package net.minecraft.client.player;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.resources.DefaultPlayerSkin;
import net.minecraft.client.resources.PlayerSkin;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;

public abstract class AbstractClientPlayer extends Player {
    public final ClientLevel clientLevel;
    private final ServerPlayer serverPlayer;

    public AbstractClientPlayer(ClientLevel level, ServerPlayer serverPlayer) {
        super(level, serverPlayer.getGameProfile());
        this.clientLevel = level;
        this.serverPlayer = serverPlayer;
    }

    /** The host's own member: the server player this one shows. */
    public ServerPlayer serverPlayer() { return serverPlayer; }

    /** The player's skin: the default skin of its UUID (no skin is downloaded here). */
    public PlayerSkin getSkin() { return DefaultPlayerSkin.get(getUUID()); }

    @Override public int getId() { return serverPlayer.getId(); }
    @Override public double getX() { return serverPlayer.getX(); }
    @Override public double getY() { return serverPlayer.getY(); }
    @Override public double getZ() { return serverPlayer.getZ(); }
    @Override public Vec3 position() { return serverPlayer.position(); }
    @Override public BlockPos blockPosition() { return serverPlayer.blockPosition(); }
    @Override public float getYRot() { return serverPlayer.getYRot(); }
    @Override public float getXRot() { return serverPlayer.getXRot(); }
    @Override public ItemStack getItemInHand(InteractionHand hand) { return serverPlayer.getItemInHand(hand); }
    @Override public boolean isCreative() { return serverPlayer.isCreative(); }
    @Override public boolean isSpectator() { return serverPlayer.isSpectator(); }
}
