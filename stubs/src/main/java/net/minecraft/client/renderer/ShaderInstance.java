// Stand-in for the game host (Minecraft 1.21.1): a shader program, by name and vertex format (never compiled here); uniforms hold their values.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.VertexFormat;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceProvider;

public class ShaderInstance implements AutoCloseable {
    private final String name;
    private final Map<String, com.mojang.blaze3d.shaders.Uniform> uniforms = new HashMap<>();

    public ShaderInstance(ResourceProvider provider, ResourceLocation location, VertexFormat format) throws IOException {
        this(location.toString(), format);
    }

    public ShaderInstance(ResourceProvider provider, String name, VertexFormat format) throws IOException {
        this(name, format);
    }

    private ShaderInstance(String name, VertexFormat format) {
        this.name = name;
    }

    /** A shader known to the host by name (the game's own programs). */
    public static ShaderInstance named(String name, VertexFormat format) { return new ShaderInstance(name, format); }

    /** The chunk offset uniform, when the shader has one (it has none here). */
    public com.mojang.blaze3d.shaders.Uniform CHUNK_OFFSET;

    public String getName() { return name; }
    public int getId() { return 0; }

    public com.mojang.blaze3d.shaders.Uniform getUniform(String uniformName) {
        return uniforms.computeIfAbsent(uniformName, com.mojang.blaze3d.shaders.Uniform::new);
    }

    public com.mojang.blaze3d.shaders.Uniform safeGetUniform(String uniformName) { return getUniform(uniformName); }

    public void apply() {}
    public void clear() {}

    @Override
    public void close() {}
}
