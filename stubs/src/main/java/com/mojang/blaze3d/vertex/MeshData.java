// Stand-in for the game host (Minecraft 1.21.1): a built mesh, ready to upload (nothing is uploaded).
package com.mojang.blaze3d.vertex;

public class MeshData implements AutoCloseable {
    public final VertexFormat.Mode mode;
    public final int vertexCount;

    public MeshData(VertexFormat.Mode mode, int vertexCount) {
        this.mode = mode;
        this.vertexCount = vertexCount;
    }

    @Override
    public void close() {
    }
}
