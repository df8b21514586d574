// Stand-in for the game host (Minecraft 1.21.1): the client's own player. Besides what every client player mirrors,
// its health, inventory and motion are read from its server player, and moving or turning it moves or turns that one.
package net.minecraft.client.player;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;

public class LocalPlayer extends AbstractClientPlayer {
    public final ClientPacketListener connection;
    public Input input = new Input();
    protected final Minecraft minecraft;

    public LocalPlayer(Minecraft minecraft, ClientLevel level, ServerPlayer serverPlayer, ClientPacketListener connection) {
        super(level, serverPlayer);
        this.minecraft = minecraft;
        this.connection = connection;
        sync();
    }

    /** The host's own member: copies the server player's position, rotation, motion and fall into this entity's own fields. */
    public void sync() {
        super.setPos(serverPlayer().getX(), serverPlayer().getY(), serverPlayer().getZ());
        super.setYRot(serverPlayer().getYRot());
        super.setXRot(serverPlayer().getXRot());
        super.setDeltaMovement(serverPlayer().getDeltaMovement());
        fallDistance = serverPlayer().fallDistance;
    }

    @Override public boolean onGround() { return serverPlayer().onGround(); }
    @Override public void setOnGround(boolean b) { serverPlayer().setOnGround(b); }

    @Override public float getHealth() { return serverPlayer().getHealth(); }
    @Override public boolean isDeadOrDying() { return serverPlayer().isDeadOrDying(); }
    @Override public void setYRot(float r) { serverPlayer().setYRot(r); }
    @Override public void setXRot(float r) { serverPlayer().setXRot(r); }
    @Override public void setPos(double x, double y, double z) { serverPlayer().setPos(x, y, z); }
    @Override public Vec3 getDeltaMovement() { return serverPlayer().getDeltaMovement(); }
    @Override public Inventory getInventory() { return serverPlayer().getInventory(); }
    @Override public net.minecraft.world.item.ItemCooldowns getCooldowns() { return serverPlayer().getCooldowns(); }
    /** Closes the menu here and on the server. */
    @Override public void closeContainer() {
        ServerPlayer sp = serverPlayer();
        if (sp.containerMenu.containerId == containerMenu.containerId && sp.containerMenu != sp.inventoryMenu) {
            sp.containerMenu.removed(sp);
            sp.containerMenu = sp.inventoryMenu;
        }
        containerMenu = inventoryMenu;
    }

    @Override public boolean isShiftKeyDown() { return serverPlayer().isShiftKeyDown(); }
    @Override public void setShiftKeyDown(boolean b) { serverPlayer().setShiftKeyDown(b); }

    /** Drops one item (or the whole stack) of the selected slot at the player's feet, as the server does. */
    public boolean drop(boolean fullStack) {
        ItemStack held = serverPlayer().getInventory().getSelected();
        if (held.isEmpty()) return false;
        int n = fullStack ? held.getCount() : 1;
        ItemStack dropped = held.copyWithCount(n);
        held.shrink(n);
        ItemEntity e = new ItemEntity(serverPlayer().level(), serverPlayer().getX(), serverPlayer().getY() + 1.3, serverPlayer().getZ(), dropped);
        e.setPickUpDelay(40);
        e.setThrower(serverPlayer());
        serverPlayer().level().addFreshEntity(e);
        return true;
    }

    /** Chat or action bar of this client; the line is also kept with what the player received. */
    @Override public void displayClientMessage(Component message, boolean actionBar) {
        if (actionBar) minecraft.gui.setOverlayMessage(message, false);
        else minecraft.gui.getChat().addMessage(message);
    }

    @Override public void sendSystemMessage(Component message) {
        minecraft.gui.getChat().addMessage(message);
    }

    /** A sound only this player hears (kept with the sounds played). */
    public void playNotifySound(net.minecraft.sounds.SoundEvent sound, net.minecraft.sounds.SoundSource source, float volume, float pitch) {
        level().playSound(this, getX(), getY(), getZ(), sound, source, volume, pitch);
    }
}
