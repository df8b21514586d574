// Stand-in for the game host (Minecraft 1.21.1): rotations about the six axis directions.
package com.mojang.math;

import org.joml.Quaternionf;
import org.joml.Vector3f;

/**
 * Has no of(Vector3f) factory for rotation about an arbitrary axis, which the game's Axis offers.
 */
@FunctionalInterface
public interface Axis {
    Axis XN = a -> new Quaternionf().rotationAxis(a, new Vector3f(-1, 0, 0));
    Axis XP = a -> new Quaternionf().rotationAxis(a, new Vector3f(1, 0, 0));
    Axis YN = a -> new Quaternionf().rotationAxis(a, new Vector3f(0, -1, 0));
    Axis YP = a -> new Quaternionf().rotationAxis(a, new Vector3f(0, 1, 0));
    Axis ZN = a -> new Quaternionf().rotationAxis(a, new Vector3f(0, 0, -1));
    Axis ZP = a -> new Quaternionf().rotationAxis(a, new Vector3f(0, 0, 1));

    Quaternionf rotation(float radians);

    default Quaternionf rotationDegrees(float degrees) { return rotation((float) Math.toRadians(degrees)); }
}
