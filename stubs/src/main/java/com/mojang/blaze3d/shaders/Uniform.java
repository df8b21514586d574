// Stand-in for the game host (Minecraft 1.21.1): a shader uniform; it keeps the last values set.
package com.mojang.blaze3d.shaders;

import org.joml.Matrix4f;
import org.joml.Vector3f;

public class Uniform {
    private final String name;
    private float[] values = new float[0];
    private Matrix4f matrix;

    public Uniform(String name) {
        this.name = name;
    }

    public String getName() { return name; }
    public float[] values() { return values.clone(); }

    public void set(float x) { values = new float[]{x}; }
    public void set(float x, float y) { values = new float[]{x, y}; }
    public void set(float x, float y, float z) { values = new float[]{x, y, z}; }
    public void set(float x, float y, float z, float w) { values = new float[]{x, y, z, w}; }
    public void set(int x) { values = new float[]{x}; }
    public void set(float[] v) { values = v.clone(); }
    public void set(Vector3f v) { set(v.x(), v.y(), v.z()); }
    public void set(Matrix4f m) { matrix = new Matrix4f(m); }
    /**
     * Empty in this stub, whereas the game's uniform sends its changed values to the shader
     * program.
     */
    public void upload() {}
}
