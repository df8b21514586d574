// Stand-in for the game host (Minecraft 1.21.1): the vanilla tool materials.
package net.minecraft.world.item;

public enum Tiers implements Tier {
    WOOD(59, 0), STONE(131, 1), IRON(250, 2), DIAMOND(1561, 3), GOLD(32, 0), NETHERITE(2031, 4);

    private final int uses;
    private final float bonus;

    Tiers(int uses, float bonus) {
        this.uses = uses;
        this.bonus = bonus;
    }

    @Override public int getUses() { return uses; }
    @Override public float getAttackDamageBonus() { return bonus; }
}
