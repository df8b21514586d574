// Stand-in for the game host (Minecraft 1.21.1): the kind of a container menu.
package net.minecraft.world.inventory;

public class MenuType<T extends AbstractContainerMenu> {
}
