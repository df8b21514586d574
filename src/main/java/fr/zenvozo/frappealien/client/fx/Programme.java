/*
 * Builds a GL program from shader resources and sets its uniforms. charger reads the shared vertex
 * shader and nom.fsh, expands #include lines recursively, and prefixes a version line. It then
 * compiles, binds output 0 to fragColor and links, throwing IOException with the GL log on failure
 * after deleting what it created. Uniform locations are looked up once per name and cached, -1
 * included, so setting a uniform the shader lacks does nothing. The setters call glUniform without
 * a program argument, so utiliser must run first.
 */
package fr.zenvozo.frappealien.client.fx;

import com.mojang.blaze3d.platform.GlStateManager;

import java.io.IOException;
import java.io.InputStream;
import java.nio.FloatBuffer;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

import net.minecraft.client.Minecraft;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix3f;
import org.joml.Matrix4f;
import org.lwjgl.BufferUtils;
import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL13;
import org.lwjgl.opengl.GL20;
import org.lwjgl.opengl.GL30;

/**
 * Un programme GLSL de la chaîne des effets : un triangle plein écran, donc
 * une seule entrée commune et tout sort des uniformes.
 */
public final class Programme {

    /**
     * One 16-float buffer shared by every instance; each matrix call clears it before filling it.
     */
    private static final java.nio.FloatBuffer TAMPON = BufferUtils.createFloatBuffer(16);

    private final int id;
    private final Map<String, Integer> uniformes = new HashMap<>();

    private Programme(int id) {
        this.id = id;
    }

    /**
     * Compile le fragment {@code nom.fsh} posé dans {@code assets/frappealien/shaders/}.
     * Les includes ({@code #include "x.glsl"}) sont étendus à la main.
     */
    public static Programme charger(String nom) throws IOException {
        String vs = source("plein_ecran.vsh");
        String fs = source(nom + ".fsh");
        int v = compiler(GL20.GL_VERTEX_SHADER, vs, "plein_ecran.vsh");
        int f;
        // If the fragment shader fails, the already compiled vertex shader is deleted before the
        // exception goes on.
        try {
            f = compiler(GL20.GL_FRAGMENT_SHADER, fs, nom + ".fsh");
        } catch (IOException e) {
            GL20.glDeleteShader(v);
            throw e;
        }
        int p = GL20.glCreateProgram();
        GL20.glAttachShader(p, v);
        GL20.glAttachShader(p, f);
        // Must come before linking, since output locations are fixed at link time.
        GL30.glBindFragDataLocation(p, 0, "fragColor");
        GL20.glLinkProgram(p);
        // The shaders are only flagged for deletion while attached, and are freed along with the
        // program.
        GL20.glDeleteShader(v);
        GL20.glDeleteShader(f);
        if (GL20.glGetProgrami(p, GL20.GL_LINK_STATUS) == GL11.GL_FALSE) {
            String log = GL20.glGetProgramInfoLog(p, 8192);
            GL20.glDeleteProgram(p);
            throw new IOException("Liaison du shader " + nom + " : " + log);
        }
        return new Programme(p);
    }

    private static String source(String fichier) throws IOException {
        return source(fichier, 0);
    }

    /**
     * The top file is level 0, so six nested levels are allowed and a seventh throws; this also
     * stops an include cycle.
     */
    private static String source(String fichier, int profondeur) throws IOException {
        if (profondeur > 6) {
            throw new IOException("Trop d'includes : " + fichier);
        }
        ResourceLocation loc = ResourceLocation.fromNamespaceAndPath("frappealien", "shaders/" + fichier);
        Optional<Resource> res = Minecraft.getInstance().getResourceManager().getResource(loc);
        if (res.isEmpty()) {
            throw new IOException("Shader introuvable : " + loc);
        }
        String texte;
        try (InputStream in = res.get().open()) {
            texte = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        StringBuilder sb = new StringBuilder();
        // Lines are trimmed only to detect #include; other lines are kept as they are.
        for (String ligne : texte.split("\n")) {
            String l = ligne.trim();
            if (l.startsWith("#include")) {
                // Un include sans nom entre guillemets est ignoré.
                int debut = l.indexOf('"');
                int fin = l.lastIndexOf('"');
                if (debut >= 0 && fin > debut) {
                    sb.append(source(l.substring(debut + 1, fin), profondeur + 1)).append('\n');
                }
            } else {
                sb.append(ligne).append('\n');
            }
        }
        return sb.toString();
    }

    private static int compiler(int type, String src, String nom) throws IOException {
        int sh = GL20.glCreateShader(type);
        // The version line is prepended here, so sources must not declare their own.
        GL20.glShaderSource(sh, "#version 150\n" + src);
        GL20.glCompileShader(sh);
        if (GL20.glGetShaderi(sh, GL20.GL_COMPILE_STATUS) == GL11.GL_FALSE) {
            String log = GL20.glGetShaderInfoLog(sh, 8192);
            GL20.glDeleteShader(sh);
            throw new IOException("Compilation du shader " + nom + " : " + log);
        }
        return sh;
    }

    public void utiliser() {
        GlStateManager._glUseProgram(id);
    }

    public void supprimer() {
        GL20.glDeleteProgram(id);
    }

    private int u(String nom) {
        Integer loc = uniformes.get(nom);
        if (loc == null) {
            // A missing uniform yields -1, which is cached as well, so the lookup is not repeated.
            loc = GL20.glGetUniformLocation(id, nom);
            uniformes.put(nom, loc);
        }
        return loc;
    }

    public void f1(String nom, float valeur) {
        int l = u(nom);
        if (l >= 0) GL20.glUniform1f(l, valeur);
    }

    public void f2(String nom, float x, float y) {
        int l = u(nom);
        if (l >= 0) GL20.glUniform2f(l, x, y);
    }

    public void f3(String nom, float x, float y, float z) {
        int l = u(nom);
        if (l >= 0) GL20.glUniform3f(l, x, y, z);
    }

    public void f3(String nom, Vec3 v) {
        f3(nom, (float) v.x, (float) v.y, (float) v.z);
    }

    public void f4(String nom, float x, float y, float z, float w) {
        int l = u(nom);
        if (l >= 0) GL20.glUniform4f(l, x, y, z, w);
    }

    public void i1(String nom, int valeur) {
        int l = u(nom);
        if (l >= 0) GL20.glUniform1i(l, valeur);
    }

    public void mat4(String nom, Matrix4f m) {
        int l = u(nom);
        if (l < 0) return;
        // clear() resets position and limit before the matrix writes its floats from position 0.
        TAMPON.clear();
        m.get(TAMPON);
        GL20.glUniformMatrix4fv(l, false, TAMPON);
    }

    public void mat3(String nom, Matrix3f m) {
        int l = u(nom);
        if (l < 0) return;
        TAMPON.clear();
        m.get(TAMPON);
        // Limiting to 9 floats uploads exactly one 3x3 matrix; the next clear() restores the full
        // capacity.
        TAMPON.limit(9);
        GL20.glUniformMatrix3fv(l, false, TAMPON);
    }

    /** Lie une texture sur une unité et l'expose au sampler du même nom. */
    public void texture(String nom, int unite, int idTexture) {
        // The unit is left active, and the program must already be in use for the sampler index to
        // land.
        GlStateManager._activeTexture(GL13.GL_TEXTURE0 + unite);
        GlStateManager._bindTexture(idTexture);
        i1(nom, unite);
    }
}
