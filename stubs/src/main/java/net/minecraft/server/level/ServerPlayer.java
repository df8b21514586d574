// Stand-in for the game host (Minecraft 1.21.1): a player on the server; what it is sent is printed and kept.
package net.minecraft.server.level;

import com.mojang.authlib.GameProfile;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.GameType;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;

public class ServerPlayer extends Player {
    public ServerGamePacketListenerImpl connection = new ServerGamePacketListenerImpl(this);
    public final ServerPlayerGameMode gameMode = new ServerPlayerGameMode(this);
    /** Every line this player was sent (chat, action bar, titles, boss bars), in order. */
    public final List<String> received = new ArrayList<>();
    /** Every payload sent to this player, in order (kept even when no client of it runs here). */
    public final List<net.minecraft.network.protocol.common.custom.CustomPacketPayload> payloads = new ArrayList<>();
    /** The particles the server sent to this player, one per packet, in order. */
    public final List<net.minecraft.core.particles.ParticleOptions> particles = new ArrayList<>();
    private Component tabListDisplayName;
    private boolean tabListNameAsked;
    private final MinecraftServer server;

    public ServerPlayer(MinecraftServer server, ServerLevel level, GameProfile profile) {
        super(level, profile);
        this.server = server;
    }

    public MinecraftServer getServer() { return server; }

    /** What the client is told of the level when the player (re)spawns in it. */
    public net.minecraft.network.protocol.game.CommonPlayerSpawnInfo createCommonSpawnInfo(ServerLevel level) {
        return new net.minecraft.network.protocol.game.CommonPlayerSpawnInfo(level.dimension(), gameMode.getGameModeForPlayer());
    }

    /** Sends the abilities (flying, building) again; the client mirrors the server here. */
    public void onUpdateAbilities() { }

    /** Forgets what was last sent of health, food and experience, so it is sent again. */
    public void resetSentInfo() { }
    public ServerLevel serverLevel() { return (ServerLevel) level(); }

    /** Keeps and prints a line the player is sent. */
    public void receive(String line) {
        received.add(line);
        System.out.println(line);
    }

    @Override public void sendSystemMessage(Component message) { sendSystemMessage(message, false); }

    public void sendSystemMessage(Component message, boolean overlay) {
        receive((overlay ? "[action] " : "") + message.getString());
    }

    @Override public void displayClientMessage(Component message, boolean actionBar) { sendSystemMessage(message, actionBar); }

    /** Moves the player, to another dimension too (PlayerEvent.PlayerChangedDimensionEvent once it is there). */
    public void teleportTo(ServerLevel level, double x, double y, double z, float yRot, float xRot) {
        ServerLevel from = serverLevel();
        if (level != from) {
            from.removePlayer(this);
            moveTo(x, y, z, yRot, xRot);
            level.addFreshEntity(this);
            NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerChangedDimensionEvent(this, from.dimension(), level.dimension()));
            return;
        }
        moveTo(x, y, z, yRot, xRot);
    }

    /** The name in the tab list, as the listeners of PlayerEvent.TabListNameFormat make it (null: the plain name). */
    public Component getTabListDisplayName() {
        if (!tabListNameAsked) {
            tabListDisplayName = NeoForge.EVENT_BUS.post(new PlayerEvent.TabListNameFormat(this)).getDisplayName();
            tabListNameAsked = true;
        }
        return tabListDisplayName;
    }

    /** Asks the listeners of PlayerEvent.TabListNameFormat for the tab list name again. */
    public void refreshTabListName() { tabListNameAsked = false; }

    public boolean setGameMode(GameType type) { return gameMode.changeGameModeForPlayer(type); }
    @Override public boolean isCreative() { return gameMode.isCreative(); }
    @Override public boolean isSpectator() { return gameMode.getGameModeForPlayer() == GameType.SPECTATOR; }

    public int getPermissionLevel() { return server.getProfilePermissions(getGameProfile()); }
    public boolean hasPermissions(int level) { return getPermissionLevel() >= level; }

    private int containerCounter;

    /** Opens the menu here and its copy on this player's client (built there from the extra data). */
    @Override
    public java.util.OptionalInt openMenu(net.minecraft.world.MenuProvider provider,
            java.util.function.Consumer<net.minecraft.network.RegistryFriendlyByteBuf> extraData) {
        if (containerMenu != inventoryMenu) closeContainer();
        containerCounter = containerCounter % 100 + 1;
        net.minecraft.world.inventory.AbstractContainerMenu menu = provider.createMenu(containerCounter, getInventory(), this);
        if (menu == null) return java.util.OptionalInt.empty();
        containerMenu = menu;
        net.minecraft.network.RegistryFriendlyByteBuf buf = new net.minecraft.network.RegistryFriendlyByteBuf(io.netty.buffer.Unpooled.buffer(), server.registryAccess());
        if (extraData != null) extraData.accept(buf);
        standin.Menus.openOnClient(this, menu, provider.getDisplayName(), buf);
        menu.broadcastChanges();
        return java.util.OptionalInt.of(containerCounter);
    }

    @Override public java.util.OptionalInt openMenu(net.minecraft.world.MenuProvider provider) { return openMenu(provider, null); }

    /** Closes the menu here and on the client. */
    @Override public void closeContainer() {
        int id = containerMenu.containerId;
        doCloseContainer();
        standin.Menus.closeOnClient(this, id);
    }

    /** Each tick the open menu sends its changes and closes when no longer valid. */
    @Override public void tick() {
        super.tick();
        containerMenu.broadcastChanges();
        if (containerMenu != inventoryMenu && !containerMenu.stillValid(this)) closeContainer();
    }

    public CommandSourceStack createCommandSourceStack() {
        return new CommandSourceStack(this, position(), serverLevel(), getPermissionLevel(), getScoreboardName(), server, this);
    }
}
