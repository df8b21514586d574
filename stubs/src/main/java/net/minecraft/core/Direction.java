// Stand-in for the game host (Minecraft 1.21.1): the six directions.
package net.minecraft.core;

import java.util.Iterator;
import java.util.List;
import net.minecraft.util.RandomSource;

public enum Direction implements net.minecraft.util.StringRepresentable {
    DOWN(0, -1, 0), UP(0, 1, 0), NORTH(0, 0, -1), SOUTH(0, 0, 1), WEST(-1, 0, 0), EAST(1, 0, 0);

    private final int dx, dy, dz;

    Direction(int dx, int dy, int dz) {
        this.dx = dx;
        this.dy = dy;
        this.dz = dz;
    }

    public int getStepX() { return dx; }
    /** The index of the direction: down 0, up 1, north 2, south 3, west 4, east 5. */
    public int get3DDataValue() { return ordinal(); }
    public static Direction from3DDataValue(int i) { return values()[Math.abs(i % 6)]; }
    public Direction getOpposite() {
        return switch (this) {
            case DOWN -> UP; case UP -> DOWN; case NORTH -> SOUTH; case SOUTH -> NORTH; case WEST -> EAST; case EAST -> WEST;
        };
    }
    public Axis getAxis() { return dx != 0 ? Axis.X : dy != 0 ? Axis.Y : Axis.Z; }
    public int getStepY() { return dy; }
    public int getStepZ() { return dz; }
    public String getName() { return name().toLowerCase(); }
    @Override public String getSerializedName() { return getName(); }

    /** The next horizontal direction turning clockwise seen from above (north, east, south, west). */
    public Direction getClockWise() {
        return switch (this) { case NORTH -> EAST; case EAST -> SOUTH; case SOUTH -> WEST; case WEST -> NORTH; default -> throw new IllegalStateException("No clockwise of " + this); };
    }

    public Direction getCounterClockWise() {
        // Up and down give themselves back here, where the game throws an IllegalStateException as
        // getClockWise does.
        return switch (this) { case NORTH -> WEST; case WEST -> SOUTH; case SOUTH -> EAST; case EAST -> NORTH; default -> this; };
    }

    /** South 0, west 1, north 2, east 3; -1 for up and down. */
    public int get2DDataValue() {
        return switch (this) { case SOUTH -> 0; case WEST -> 1; case NORTH -> 2; case EAST -> 3; default -> -1; };
    }

    public float toYRot() { return (get2DDataValue() & 3) * 90.0F; }

    /** The direction an entity faces from its yaw (0 = south, 90 = west). */
    public static Direction fromYRot(double yRot) {
        int i = (int) Math.floor(yRot / 90.0 + 0.5) & 3;
        return new Direction[]{SOUTH, WEST, NORTH, EAST}[i];
    }

    public enum Axis implements net.minecraft.util.StringRepresentable {
        X, Y, Z;

        public String getName() { return name().toLowerCase(); }
        @Override public String getSerializedName() { return getName(); }

        public double choose(double x, double y, double z) { return this == X ? x : this == Y ? y : z; }
        public int choose(int x, int y, int z) { return this == X ? x : this == Y ? y : z; }
    }

    public enum Plane implements Iterable<Direction> {
        HORIZONTAL(List.of(NORTH, EAST, SOUTH, WEST)), VERTICAL(List.of(UP, DOWN));

        private final List<Direction> faces;

        Plane(List<Direction> faces) { this.faces = faces; }

        public Direction getRandomDirection(RandomSource random) { return faces.get(random.nextInt(faces.size())); }
        @Override public Iterator<Direction> iterator() { return faces.iterator(); }
    }

    public Vec3i getNormal() { return new Vec3i(dx, dy, dz); }

    /** The rotation turning the up axis to this direction. */
    public org.joml.Quaternionf getRotation() {
        return switch (this) {
            case DOWN -> new org.joml.Quaternionf().rotationX((float) Math.PI);
            case UP -> new org.joml.Quaternionf();
            case NORTH -> new org.joml.Quaternionf().rotationXYZ((float) Math.PI / 2, 0, (float) Math.PI);
            case SOUTH -> new org.joml.Quaternionf().rotationX((float) Math.PI / 2);
            case WEST -> new org.joml.Quaternionf().rotationXYZ((float) Math.PI / 2, 0, (float) Math.PI / 2);
            case EAST -> new org.joml.Quaternionf().rotationXYZ((float) Math.PI / 2, 0, (float) -Math.PI / 2);
        };
    }
}
