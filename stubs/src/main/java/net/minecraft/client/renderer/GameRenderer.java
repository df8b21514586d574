// Stand-in for the game host (Minecraft 1.21.1): the frame renderer; it holds the camera and names the game's shaders (never compiled).
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.VertexFormat;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import net.minecraft.client.Camera;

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
    public static ShaderInstance getPositionTexShader() { return shader("position_tex", DefaultVertexFormat.POSITION_TEX); }
    public static ShaderInstance getRendertypeSolidShader() { return shader("rendertype_solid", DefaultVertexFormat.BLOCK); }
    public static ShaderInstance getRendertypeCutoutShader() { return shader("rendertype_cutout", DefaultVertexFormat.BLOCK); }
    public static ShaderInstance getRendertypeTranslucentShader() { return shader("rendertype_translucent", DefaultVertexFormat.BLOCK); }
    public static ShaderInstance getRendertypeEntityCutoutNoCullShader() { return shader("rendertype_entity_cutout_no_cull", DefaultVertexFormat.NEW_ENTITY); }
    public static ShaderInstance getRendertypeEntityTranslucentShader() { return shader("rendertype_entity_translucent", DefaultVertexFormat.NEW_ENTITY); }
    public static ShaderInstance getRendertypeEntityTranslucentEmissiveShader() { return shader("rendertype_entity_translucent_emissive", DefaultVertexFormat.NEW_ENTITY); }
    public static ShaderInstance getRendertypeLinesShader() { return shader("rendertype_lines", DefaultVertexFormat.POSITION_COLOR_NORMAL); }

    @Override
    public void close() {}
}
