// Stand-in for the game host (Minecraft 1.21.1): a weapon that shoots projectiles.
package net.minecraft.world.item;

public abstract class ProjectileWeaponItem extends Item {
    public ProjectileWeaponItem(Properties p) {
        super(p);
    }
}
