// Stand-in for the game host (Minecraft 1.21.1): who runs a command, where, and with what permission.
package net.minecraft.commands;

import net.minecraft.world.phys.Vec2;

import com.mojang.brigadier.LiteralMessage;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;
import java.util.function.Supplier;
import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

public class CommandSourceStack {
    /**
     * Plain English text here; the game uses a translatable message.
     */
    public static final SimpleCommandExceptionType ERROR_NOT_PLAYER =
            new SimpleCommandExceptionType(new LiteralMessage("A player is required to run this command here"));
    private final CommandSource source;
    private final Vec3 worldPosition;
    private final ServerLevel level;
    private final int permissionLevel;
    private final String textName;
    private final MinecraftServer server;
    private final Entity entity;
    private CommandResultCallback callback = CommandResultCallback.EMPTY;
    private boolean silent;

    public CommandSourceStack(CommandSource source, Vec3 pos, ServerLevel level, int permissionLevel, String textName,
                              MinecraftServer server, Entity entity) {
        this.source = source;
        this.worldPosition = pos;
        this.level = level;
        this.permissionLevel = permissionLevel;
        this.textName = textName;
        this.server = server;
        this.entity = entity;
    }

    /** The game's full form: a rotation and a display name too (neither is used here). */
    public CommandSourceStack(CommandSource source, Vec3 pos, Vec2 rotation, ServerLevel level, int permissionLevel, String textName,
                              Component displayName, MinecraftServer server, Entity entity) {
        this(source, pos, level, permissionLevel, textName, server, entity);
    }

    /** A copy told the outcome of each command it runs. */
    public CommandSourceStack withCallback(CommandResultCallback callback) {
        CommandSourceStack s = new CommandSourceStack(source, worldPosition, level, permissionLevel, textName, server, entity);
        s.callback = callback;
        return s;
    }

    public CommandResultCallback callback() { return callback; }

    private CommandSourceStack copy(int permission) {
        CommandSourceStack s = new CommandSourceStack(source, worldPosition, level, permission, textName, server, entity);
        s.callback = callback;
        s.silent = silent;
        return s;
    }

    /** A copy run as another entity (named after it), its output, permission and callback kept. */
    public CommandSourceStack withEntity(Entity entity) {
        CommandSourceStack s = new CommandSourceStack(source, worldPosition, level, permissionLevel, entity.getName().getString(), server, entity);
        s.callback = callback;
        s.silent = silent;
        return s;
    }

    /** A copy with another permission level. */
    public CommandSourceStack withPermission(int permission) { return permission == permissionLevel ? this : copy(permission); }

    /** A copy whose messages (success and failure) go nowhere. */
    public CommandSourceStack withSuppressedOutput() {
        CommandSourceStack s = copy(permissionLevel);
        s.silent = true;
        return s;
    }

    public MinecraftServer getServer() { return server; }
    public ServerLevel getLevel() { return level; }
    public Vec3 getPosition() { return worldPosition; }
    public Entity getEntity() { return entity; }
    public boolean hasPermission(int level) { return permissionLevel >= level; }
    public ServerPlayer getPlayer() { return entity instanceof ServerPlayer p ? p : null; }

    public ServerPlayer getPlayerOrException() throws CommandSyntaxException {
        if (entity instanceof ServerPlayer p) return p;
        throw ERROR_NOT_PLAYER.create();
    }

    public void sendSuccess(Supplier<Component> message, boolean broadcastToAdmins) {
        // Ignores acceptsSuccess and broadcastToAdmins here; the game also checks acceptsSuccess
        // and may inform admins.
        if (!silent) source.sendSystemMessage(message.get());
    }

    public void sendFailure(Component message) {
        // The game also checks acceptsFailure before sending.
        if (!silent) source.sendSystemMessage(Component.empty().append(message).withStyle(ChatFormatting.RED));
    }

    /**
     * The game sends to the player when one runs the command, else to the source.
     */
    public void sendSystemMessage(Component message) { source.sendSystemMessage(message); }
}
