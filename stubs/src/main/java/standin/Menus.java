// Stand-in for the game host (Minecraft 1.21.1): the client's side of a menu the server opens: its copy built from
// the extra data, the screen registered for its kind, the server's slot changes copied in, closing from the server.
package standin;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerListener;
import net.minecraft.world.item.ItemStack;

public final class Menus {
    private Menus() {}

    /** The client of this server player, when it is the one that joined. */
    private static Minecraft client(ServerPlayer sp) {
        Minecraft mc = Minecraft.getInstance();
        return mc.player != null && mc.player.serverPlayer() == sp ? mc : null;
    }

    public static void openOnClient(ServerPlayer sp, AbstractContainerMenu server, Component title, RegistryFriendlyByteBuf data) {
        Minecraft mc = client(sp);
        if (mc == null) return;
        AbstractContainerMenu copy;
        try {
            copy = server.getType().create(server.containerId, mc.player.getInventory(), data);
        } catch (UnsupportedOperationException e) {
            return;
        }
        mc.player.containerMenu = copy;
        server.addSlotListener(new ContainerListener() {
            @Override public void slotChanged(AbstractContainerMenu m, int slot, ItemStack stack) {
                if (mc.player != null && mc.player.containerMenu == copy && slot < copy.slots.size()
                        && copy.getSlot(slot).container != m.getSlot(slot).container) {
                    copy.getSlot(slot).container.setItem(copy.getSlot(slot).getContainerSlot(), stack.copy());
                }
                copy.setCarried(m.getCarried().copy());
            }
        });
        Screen screen = MenuScreens.create(copy, mc.player.getInventory(), title);
        if (screen != null) mc.setScreen(screen);
    }

    public static void closeOnClient(ServerPlayer sp, int containerId) {
        Minecraft mc = client(sp);
        if (mc == null || mc.player.containerMenu.containerId != containerId) return;
        mc.player.containerMenu = mc.player.inventoryMenu;
        if (mc.screen instanceof AbstractContainerScreen<?>) mc.setScreen(null);
    }
}
