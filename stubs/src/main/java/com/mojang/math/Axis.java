// Stand-in for the game host (Minecraft 1.21.1): turns about the x, y and z axes, as quaternions (JOML).
package com.mojang.math;

import org.joml.Quaternionf;
import org.joml.Vector3f;

@FunctionalInterface
public interface Axis {
    Axis XN = rad -> new Quaternionf().rotationAxis(rad, new Vector3f(-1, 0, 0));
    Axis XP = rad -> new Quaternionf().rotationAxis(rad, new Vector3f(1, 0, 0));
    Axis YN = rad -> new Quaternionf().rotationAxis(rad, new Vector3f(0, -1, 0));
    Axis YP = rad -> new Quaternionf().rotationAxis(rad, new Vector3f(0, 1, 0));
    Axis ZN = rad -> new Quaternionf().rotationAxis(rad, new Vector3f(0, 0, -1));
    Axis ZP = rad -> new Quaternionf().rotationAxis(rad, new Vector3f(0, 0, 1));

    Quaternionf rotation(float radians);

    default Quaternionf rotationDegrees(float degrees) { return rotation((float) Math.toRadians(degrees)); }
}
