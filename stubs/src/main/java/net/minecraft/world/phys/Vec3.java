// Stand-in for the game host (Minecraft 1.21.1): a 3D vector.
package net.minecraft.world.phys;

public class Vec3 implements net.minecraft.core.Position {
    public static final Vec3 ZERO = new Vec3(0, 0, 0);

    public final double x;
    public final double y;
    public final double z;

    public Vec3(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public Vec3(org.joml.Vector3f v) { this(v.x(), v.y(), v.z()); }

    @Override public double x() { return x; }
    @Override public double y() { return y; }
    @Override public double z() { return z; }

    public double horizontalDistanceSqr() { return x * x + z * z; }

    public Vec3 normalize() {
        double l = length();
        return l < 1.0E-4 ? ZERO : new Vec3(x / l, y / l, z / l);
    }

    public Vec3 lerp(Vec3 to, double k) { return new Vec3(x + (to.x - x) * k, y + (to.y - y) * k, z + (to.z - z) * k); }
    public double dot(Vec3 v) { return x * v.x + y * v.y + z * v.z; }
    public Vec3 cross(Vec3 v) { return new Vec3(y * v.z - z * v.y, z * v.x - x * v.z, x * v.y - y * v.x); }
    public double horizontalDistance() { return Math.sqrt(x * x + z * z); }

    public Vec3 add(double dx, double dy, double dz) { return new Vec3(x + dx, y + dy, z + dz); }
    public Vec3 add(Vec3 v) { return add(v.x, v.y, v.z); }
    public Vec3 subtract(Vec3 v) { return add(-v.x, -v.y, -v.z); }
    public Vec3 scale(double f) { return new Vec3(x * f, y * f, z * f); }
    public double lengthSqr() { return x * x + y * y + z * z; }
    public double length() { return Math.sqrt(lengthSqr()); }
    /** The unit vector looking along a pitch and yaw, in degrees. */
    public static Vec3 directionFromRotation(float xRot, float yRot) {
        // Uses exact double sine and cosine; the game's version goes through Mth's float lookup
        // table, so its results differ slightly.
        double c = Math.cos(-yRot * (Math.PI / 180) - Math.PI);
        double s = Math.sin(-yRot * (Math.PI / 180) - Math.PI);
        double pc = -Math.cos(-xRot * (Math.PI / 180));
        double ps = Math.sin(-xRot * (Math.PI / 180));
        return new Vec3(s * pc, ps, c * pc);
    }

    public static Vec3 atCenterOf(net.minecraft.core.Vec3i p) { return new Vec3(p.getX() + 0.5, p.getY() + 0.5, p.getZ() + 0.5); }

    public double distanceToSqr(double px, double py, double pz) {
        double dx = px - x, dy = py - y, dz = pz - z;
        return dx * dx + dy * dy + dz * dz;
    }

    public double distanceToSqr(Vec3 v) { return subtract(v).lengthSqr(); }
    public double distanceTo(Vec3 v) { return Math.sqrt(distanceToSqr(v)); }

    /**
     * Compares with ==, so 0.0 equals -0.0 and NaN never equals itself; the game compares with
     * Double.compare, which does the opposite in both cases.
     */
    @Override public boolean equals(Object o) { return o instanceof Vec3 v && v.x == x && v.y == y && v.z == z; }
    @Override public int hashCode() { return Double.hashCode(x) * 961 + Double.hashCode(y) * 31 + Double.hashCode(z); }
    @Override public String toString() { return "(" + x + ", " + y + ", " + z + ")"; }

    public static Vec3 atBottomCenterOf(net.minecraft.core.Vec3i p) { return new Vec3(p.getX() + 0.5, p.getY(), p.getZ() + 0.5); }
    public static Vec3 atLowerCornerOf(net.minecraft.core.Vec3i p) { return new Vec3(p.getX(), p.getY(), p.getZ()); }
    public Vec3 multiply(double fx, double fy, double fz) { return new Vec3(x * fx, y * fy, z * fz); }
}
