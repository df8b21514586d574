// Stand-in for the game host (Minecraft 1.21.1): a mirror of blocks.
package net.minecraft.world.level.block;

import net.minecraft.core.Direction;

public enum Mirror {
    NONE, LEFT_RIGHT, FRONT_BACK;

    /** The rotation a mirror gives to a facing (a facing across the mirror turns half, others stay). */
    public Rotation getRotation(Direction d) {
        boolean travers = (this == LEFT_RIGHT && d.getAxis() == Direction.Axis.Z) || (this == FRONT_BACK && d.getAxis() == Direction.Axis.X);
        return travers ? Rotation.CLOCKWISE_180 : Rotation.NONE;
    }

    public Direction mirror(Direction d) { return getRotation(d).rotate(d); }
}
