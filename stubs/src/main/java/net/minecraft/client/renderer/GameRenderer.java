// Stand-in for the game host (Minecraft 1.21.1): the frame renderer; it holds the camera and names the game's shaders (never compiled).
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.VertexFormat;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import net.minecraft.client.Camera;

/**
 * Each shader getter builds a named, never-compiled instance once per name and shares it, unlike
 * Minecraft's shaders loaded from resources.
 */
public class GameRenderer implements AutoCloseable {
    private static final Map<String, ShaderInstance> SHADERS = new ConcurrentHashMap<>();
    private final Camera mainCamera = new Camera();
    private final LightTexture lightTexture = new LightTexture();

    private static ShaderInstance shader(String name, VertexFormat format) {
        return SHADERS.computeIfAbsent(name, n -> ShaderInstance.named(n, format));
    }

    public Camera getMainCamera() { return mainCamera; }
    public LightTexture lightTexture() { return lightTexture; }

    public static ShaderInstance getPositionColorShader() { return shader("position_color", DefaultVertexFormat.POSITION_COLOR); }
    public static ShaderInstance getRendertypeTranslucentShader() { return shader("rendertype_translucent", DefaultVertexFormat.BLOCK); }

    @Override
    public void close() {}
}
