// Stand-in for the game host (Minecraft 1.21.1): uploads meshes to the GPU; nothing is drawn.
package com.mojang.blaze3d.vertex;

public final class BufferUploader {
    private BufferUploader() {
    }

    public static void drawWithShader(MeshData mesh) {
        if (mesh != null) mesh.close();
    }

    public static void draw(MeshData mesh) {
        if (mesh != null) mesh.close();
    }

    public static void reset() {
    }
}
