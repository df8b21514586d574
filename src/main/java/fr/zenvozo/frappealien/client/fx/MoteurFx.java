/*
 * Runs a post-processing chain over the game's main render target. A singleton keeps the camera
 * matrices from capturerCamera and a depth copy from capturerProfondeur. rendre does nothing until
 * matricesOk is true. It then copies the game colour into a scaled pair of buffers, runs each
 * Passe's shader in turn between the two, can build a five-level bloom by halving and then
 * re-enlarging, and draws the "composite" shader back into the main framebuffer. Programs load on
 * first use and stay cached, and names that failed are skipped until recharger. Effect buffers are
 * rebuilt only when the game resolution changes.
 */
package fr.zenvozo.frappealien.client.fx;

import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.platform.GlStateManager;

import fr.zenvozo.frappealien.FrappeAlien;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.client.Minecraft;

import org.joml.Matrix3f;
import org.joml.Matrix4f;
import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL12;
import org.lwjgl.opengl.GL13;
import org.lwjgl.opengl.GL14;
import org.lwjgl.opengl.GL20;
import org.lwjgl.opengl.GL30;

/**
 * Moteur des passes de post-traitement. Tout est rendu dans des textures de la
 * résolution du jeu (mise à l'échelle sous une limite de pixels), par un seul
 * triangle plein écran par passe, puis composé sur le tampon du jeu.
 *
 * <p>L'état GL appelant est sauvegardé puis remis (framebuffer, programme,
 * VAO, texture liée par unité, viewport, blend/depth/cull/scissor).</p>
 */
public final class MoteurFx {

    /**
     * True when the property is set to any value; every pass then receives Debug = 1.
     */
    public static final boolean DEBUG = System.getProperty("frappealien.debug") != null;

    /**
     * Each bloom level halves the one before it and has its own down and up texture.
     */
    private static final int NIVEAUX_BLOOM = 5;
    /**
     * When the game has more pixels than this, both sides are scaled by sqrt(budget / pixels) so
     * the area stays near it. At 3840x2160 (8,294,400 px) the scale is about 0.5379, giving
     * 2065x1161.
     */
    private static final double BUDGET_PIXELS = 2_400_000.0;

    /**
     * Created by the first get call and never replaced.
     */
    private static MoteurFx instance;

    private final Map<String, Programme> programmes = new HashMap<>();
    /**
     * Names whose load threw an IOException; programme returns null for them without retrying
     * until recharger clears this set.
     */
    private final Set<String> casses = new HashSet<>();

    /**
     * Ping-pong pair at the effect resolution; the index held in ping in rendre is the one holding
     * the current image.
     */
    private final int[] fbo = new int[2];
    private final int[] tex = new int[2];
    private final int[] bloomBasFbo = new int[NIVEAUX_BLOOM];
    private final int[] bloomBasTex = new int[NIVEAUX_BLOOM];
    private final int[] bloomHautFbo = new int[NIVEAUX_BLOOM];
    private final int[] bloomHautTex = new int[NIVEAUX_BLOOM];
    /**
     * Width in [i][0] and height in [i][1] of bloom level i, filled by preparer.
     */
    private final int[][] bloomTaille = new int[NIVEAUX_BLOOM][2];
    /**
     * One empty vertex array, created once and kept across resizes; no vertex attributes are ever
     * set up on it.
     */
    private int vao;

    /**
     * Game resolution the effect buffers were last built for; preparer compares against it.
     */
    private int largeur;
    private int hauteur;
    /**
     * Effect resolution after the pixel-budget scaling, at least 2 on each side.
     */
    private int fxL;
    private int fxH;

    /**
     * Our own depth copy, rebuilt whenever the game's size changes, with the internal format read
     * from the game's depth texture.
     */
    private int profFbo;
    private int profTex;
    private int profL;
    private int profH;
    private int profFormat;
    /**
     * Keeps the copy-failure warning to a single log line.
     */
    private boolean erreurProfondeur;

    /**
     * True while the ping-pong and bloom buffers exist; liberer and preparer depend on it.
     */
    private boolean pret;

    // Matrices et position de caméra prises le long du rendu.
    private final Matrix4f invProj = new Matrix4f();
    /**
     * Transpose of the view rotation, which equals its inverse only while that 3x3 part is a pure
     * rotation.
     */
    private final Matrix3f invVue = new Matrix3f();
    private double camX, camY, camZ;
    /**
     * Set by the first capturerCamera call and never cleared afterwards.
     */
    private boolean matricesOk;

    private MoteurFx() {
    }

    public static MoteurFx get() {
        if (instance == null) {
            instance = new MoteurFx();
        }
        return instance;
    }

    /** Garde l'inverse de la projection et la rotation inverse de la vue (sa transposée). */
    public void capturerCamera(Matrix4f projection, Matrix4f vue, double x, double y, double z) {
        // The projection is copied before inversion, so the caller's matrix is left unchanged.
        invProj.set(projection).invert();
        Matrix3f rot = new Matrix3f();
        vue.get3x3(rot);
        invVue.set(rot).transpose();
        camX = x;
        camY = y;
        camZ = z;
        matricesOk = true;
    }

    public boolean matricesOk() {
        return matricesOk;
    }

    /**
     * Copie le tampon de profondeur du jeu, tel qu'il est au moment de l'appel,
     * dans une texture à nous.
     */
    public void capturerProfondeur() {
        // Returns early below 4 pixels on either side, leaving any earlier copy in place.
        Minecraft mc = Minecraft.getInstance();
        var principal = mc.getMainRenderTarget();
        int l = principal.width;
        int h = principal.height;
        if (l < 4 || h < 4) {
            return;
        }
        int src = principal.getDepthTextureId();
        // Allocates on the first call or when the size changes; otherwise only the copy below
        // runs.
        if (profTex == 0 || profL != l || profH != h) {
            if (profTex != 0) {
                GL30.glDeleteFramebuffers(profFbo);
                GL11.glDeleteTextures(profTex);
            }
            // The game's depth texture is bound on unit 0 just long enough to read its internal
            // format; the unit and binding are restored afterwards.
            int uniteAvant = GL11.glGetInteger(GL13.GL_ACTIVE_TEXTURE);
            GlStateManager._activeTexture(GL13.GL_TEXTURE0);
            int avant = GL11.glGetInteger(GL11.GL_TEXTURE_BINDING_2D);
            GlStateManager._bindTexture(src);
            profFormat = GL11.glGetTexLevelParameteri(GL11.GL_TEXTURE_2D, 0, GL11.GL_TEXTURE_INTERNAL_FORMAT);

            profTex = GL11.glGenTextures();
            GlStateManager._bindTexture(profTex);
            // Using the game's own internal format keeps glCopyTexSubImage2D between the two depth
            // formats compatible.
            GL11.glTexImage2D(GL11.GL_TEXTURE_2D, 0, profFormat, l, h, 0,
                    GL11.GL_DEPTH_COMPONENT, GL11.GL_FLOAT, (java.nio.ByteBuffer) null);
            // Nearest filtering, and compare mode off below, so a sampler reads raw depth values
            // rather than interpolated or comparison results.
            GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_MIN_FILTER, GL11.GL_NEAREST);
            GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_MAG_FILTER, GL11.GL_NEAREST);
            GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_WRAP_S, GL12.GL_CLAMP_TO_EDGE);
            GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_WRAP_T, GL12.GL_CLAMP_TO_EDGE);
            GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL14.GL_TEXTURE_COMPARE_MODE, GL11.GL_NONE);
            GlStateManager._bindTexture(avant);
            GlStateManager._activeTexture(uniteAvant);

            profFbo = GL30.glGenFramebuffers();
            int fboAvant = GL11.glGetInteger(GL30.GL_FRAMEBUFFER_BINDING);
            GlStateManager._glBindFramebuffer(GL30.GL_FRAMEBUFFER, profFbo);
            GL30.glFramebufferTexture2D(GL30.GL_FRAMEBUFFER, GL30.GL_DEPTH_ATTACHMENT,
                    GL11.GL_TEXTURE_2D, profTex, 0);
            // With no colour attachment, the draw and read buffers must be NONE or the framebuffer
            // is reported incomplete.
            GL11.glDrawBuffer(GL11.GL_NONE);
            GL11.glReadBuffer(GL11.GL_NONE);
            int etat = GL30.glCheckFramebufferStatus(GL30.GL_FRAMEBUFFER);
            if (etat != GL30.GL_FRAMEBUFFER_COMPLETE) {
                FrappeAlien.LOGGER.warn("Frappe Alien : tampon de profondeur incomplet ({}, format {})",
                        etat, profFormat);
            }
            GlStateManager._glBindFramebuffer(GL30.GL_FRAMEBUFFER, fboAvant);
            profL = l;
            profH = h;
            FrappeAlien.LOGGER.info("Frappe Alien : copie de profondeur {}x{} (format {})", l, h, profFormat);
        }

        // glGetError below discards an earlier pending error so err reflects the copy alone.
        // Binding GL_FRAMEBUFFER at the end resets both read and draw bindings to the saved draw
        // binding.
        int fboAvant = GL11.glGetInteger(GL30.GL_FRAMEBUFFER_BINDING);
        // Copie par glCopyTexSubImage2D, le tampon principal lié en lecture.
        GL11.glGetError();
        GlStateManager._glBindFramebuffer(GL30.GL_READ_FRAMEBUFFER, principal.frameBufferId);
        int uniteAvant = GL11.glGetInteger(GL13.GL_ACTIVE_TEXTURE);
        GlStateManager._activeTexture(GL13.GL_TEXTURE0);
        int texAvant = GL11.glGetInteger(GL11.GL_TEXTURE_BINDING_2D);
        GlStateManager._bindTexture(profTex);
        // Because the target has a depth format, this copies the depth of the bound read
        // framebuffer, l by h from the origin.
        GL11.glCopyTexSubImage2D(GL11.GL_TEXTURE_2D, 0, 0, 0, 0, 0, l, h);
        int err = GL11.glGetError();
        GlStateManager._bindTexture(texAvant);
        GlStateManager._activeTexture(uniteAvant);
        GlStateManager._glBindFramebuffer(GL30.GL_FRAMEBUFFER, fboAvant);
        if (err != GL11.GL_NO_ERROR && !erreurProfondeur) {
            erreurProfondeur = true;
            FrappeAlien.LOGGER.warn("Frappe Alien : copie de profondeur impossible (erreur OpenGL {})", err);
        }
    }

    /**
     * Drops every program and forgotten failure so they load again from resources on next use, and
     * releases the effect textures; the buffers and depth copy are kept.
     */
    public void recharger() {
        for (Programme p : programmes.values()) {
            p.supprimer();
        }
        programmes.clear();
        casses.clear();
        TexturesFx.toutOublier();
    }

    /**
     * Returns the cached program or loads it. A load failure is remembered so the log line appears
     * once, and null tells the caller to skip that pass. Only IOException is caught.
     */
    private Programme programme(String nom) {
        Programme p = programmes.get(nom);
        if (p != null) {
            return p;
        }
        if (casses.contains(nom)) {
            return null;
        }
        try {
            p = Programme.charger(nom);
            programmes.put(nom, p);
            return p;
        } catch (IOException e) {
            casses.add(nom);
            FrappeAlien.LOGGER.error("Frappe Alien : shader {} inutilisable, la passe est sautee.\n{}", nom, e.getMessage());
            return null;
        }
    }

    /**
     * Half-float RGBA keeps values above 1 between passes. The texture is left bound on whichever
     * unit is active.
     */
    private static int creerTexture(int l, int h) {
        int id = GL11.glGenTextures();
        GlStateManager._bindTexture(id);
        GL11.glTexImage2D(GL11.GL_TEXTURE_2D, 0, GL30.GL_RGBA16F, l, h, 0,
                GL11.GL_RGBA, GL11.GL_FLOAT, (java.nio.ByteBuffer) null);
        GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_MIN_FILTER, GL11.GL_LINEAR);
        GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_MAG_FILTER, GL11.GL_LINEAR);
        GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_WRAP_S, GL12.GL_CLAMP_TO_EDGE);
        GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_WRAP_T, GL12.GL_CLAMP_TO_EDGE);
        return id;
    }

    /**
     * Leaves the new framebuffer bound; callers bind what they need afterwards.
     */
    private static int creerFbo(int texture) {
        int f = GL30.glGenFramebuffers();
        GlStateManager._glBindFramebuffer(GL30.GL_FRAMEBUFFER, f);
        GL30.glFramebufferTexture2D(GL30.GL_FRAMEBUFFER, GL30.GL_COLOR_ATTACHMENT0,
                GL11.GL_TEXTURE_2D, texture, 0);
        int etat = GL30.glCheckFramebufferStatus(GL30.GL_FRAMEBUFFER);
        if (etat != GL30.GL_FRAMEBUFFER_COMPLETE) {
            FrappeAlien.LOGGER.warn("Frappe Alien : tampon incomplet ({})", etat);
        }
        return f;
    }

    /**
     * Leaves the vertex array and the depth copy alone.
     */
    private void liberer() {
        if (!pret) {
            return;
        }
        for (int i = 0; i < 2; i++) {
            GL30.glDeleteFramebuffers(fbo[i]);
            GL11.glDeleteTextures(tex[i]);
        }
        for (int i = 0; i < NIVEAUX_BLOOM; i++) {
            GL30.glDeleteFramebuffers(bloomBasFbo[i]);
            GL11.glDeleteTextures(bloomBasTex[i]);
            GL30.glDeleteFramebuffers(bloomHautFbo[i]);
            GL11.glDeleteTextures(bloomHautTex[i]);
        }
        pret = false;
    }

    /**
     * At 1920x1080 (2,073,600 px, under the budget) the scale is 1, so the effect buffers are
     * 1920x1080. The bloom levels are then 960x540, 480x270, 240x135, 120x67 and 60x33.
     */
    private void preparer(int l, int h) {
        if (pret && l == largeur && h == hauteur) {
            return;
        }
        liberer();
        largeur = l;
        hauteur = h;
        // The max(1.0, …) avoids a division by zero, and min(1.0, …) means buffers are never
        // larger than the game.
        double echelle = Math.min(1.0, Math.sqrt(BUDGET_PIXELS / Math.max(1.0, (double) l * h)));
        fxL = Math.max(2, (int) (l * echelle));
        fxH = Math.max(2, (int) (h * echelle));

        // Called from rendre after the eight texture units are saved, so these textures are
        // created while unit 7 is active and the final restore rebinds it.
        for (int i = 0; i < 2; i++) {
            tex[i] = creerTexture(fxL, fxH);
            fbo[i] = creerFbo(tex[i]);
        }
        int bl = fxL;
        int bh = fxH;
        for (int i = 0; i < NIVEAUX_BLOOM; i++) {
            // Halving happens before the size is stored, so level 0 is already half the effect
            // resolution.
            bl = Math.max(2, bl / 2);
            bh = Math.max(2, bh / 2);
            bloomTaille[i][0] = bl;
            bloomTaille[i][1] = bh;
            bloomBasTex[i] = creerTexture(bl, bh);
            bloomBasFbo[i] = creerFbo(bloomBasTex[i]);
            bloomHautTex[i] = creerTexture(bl, bh);
            bloomHautFbo[i] = creerFbo(bloomHautTex[i]);
        }
        if (vao == 0) {
            vao = GL30.glGenVertexArrays();
        }
        pret = true;
        FrappeAlien.LOGGER.info("Frappe Alien : tampons d'effets {}x{} (jeu {}x{})", fxL, fxH, l, h);
    }

    /** Les uniformes que toutes les passes partagent. */
    private void communs(Programme p, int entree, int profondeur, float temps, int l, int h) {
        // Unit 0 carries the input and unit 1 the depth, so extra samplers use unit 2 or above.
        // Uniforms a shader lacks are skipped by Programme.
        p.utiliser();
        p.texture("DiffuseSampler", 0, entree);
        p.texture("DepthSampler", 1, profondeur);
        p.f2("OutSize", l, h);
        p.f1("Temps", temps);
        p.mat4("InvProj", invProj);
        p.mat3("InvVue", invVue);
        p.f3("CamPos", (float) camX, (float) camY, (float) camZ);
        p.f1("Debug", DEBUG ? 1f : 0f);
    }

    private void triangle() {
        // One triangle of three vertices and no attributes, drawn with the shader already in use.
        GL11.glDrawArrays(GL11.GL_TRIANGLES, 0, 3);
    }

    /**
     * Rend la chaîne : les passes données, puis le bloom et la composition
     * finale sur le tampon du jeu.
     */
    public void rendre(List<Passe> passes, EcranFx ecran, float temps) {
        // Returns before touching any GL state if no camera was captured, the target is under 4
        // pixels, or there are no passes and the screen effects are inactive.
        Minecraft mc = Minecraft.getInstance();
        RenderTarget principal = mc.getMainRenderTarget();
        if (!matricesOk || principal.width < 4 || principal.height < 4) {
            return;
        }
        if (passes.isEmpty() && !ecran.actif()) {
            return;
        }

        // État GL appelant, on le rend dans son état exact.
        int fboAvant = GL11.glGetInteger(GL30.GL_FRAMEBUFFER_BINDING);
        int programmeAvant = GL11.glGetInteger(GL20.GL_CURRENT_PROGRAM);
        int vaoAvant = GL11.glGetInteger(GL30.GL_VERTEX_ARRAY_BINDING);
        int uniteAvant = GL11.glGetInteger(GL13.GL_ACTIVE_TEXTURE);
        // Only units 0 to 7 are saved and restored; this code uses 0 to 2, and pass settings may
        // bind others.
        int[] texturesAvant = new int[8];
        for (int i = 0; i < 8; i++) {
            GlStateManager._activeTexture(GL13.GL_TEXTURE0 + i);
            texturesAvant[i] = GL11.glGetInteger(GL11.GL_TEXTURE_BINDING_2D);
        }
        int[] vue = new int[4];
        GL11.glGetIntegerv(GL11.GL_VIEWPORT, vue);
        boolean blend = GL11.glIsEnabled(GL11.GL_BLEND);
        boolean prof = GL11.glIsEnabled(GL11.GL_DEPTH_TEST);
        boolean cull = GL11.glIsEnabled(GL11.GL_CULL_FACE);
        boolean ciseaux = GL11.glIsEnabled(GL11.GL_SCISSOR_TEST);
        boolean masqueProf = GL11.glGetBoolean(GL11.GL_DEPTH_WRITEMASK);

        // Runs after the save so the bindings it changes are covered by the restore.
        preparer(principal.width, principal.height);
        GlStateManager._disableBlend();
        GlStateManager._disableDepthTest();
        GlStateManager._disableCull();
        GlStateManager._disableScissorTest();
        // Depth writes off so the full-screen triangles never alter the game's depth buffer.
        GlStateManager._depthMask(false);
        GlStateManager._colorMask(true, true, true, true);

        GL30.glBindVertexArray(vao);

        // Falls back to the game's own depth texture until capturerProfondeur has made a copy.
        int profondeur = profTex != 0 ? profTex : principal.getDepthTextureId();

        // Copie de taille éventuellement différente, le filtrage linéaire fait
        // la mise à l'échelle.
        GlStateManager._glBindFramebuffer(GL30.GL_READ_FRAMEBUFFER, principal.frameBufferId);
        // The blit scales to the effect resolution with linear filtering; the read binding stays
        // on the main buffer until the first pass binds GL_FRAMEBUFFER.
        GlStateManager._glBindFramebuffer(GL30.GL_DRAW_FRAMEBUFFER, fbo[0]);
        GL30.glBlitFramebuffer(0, 0, largeur, hauteur, 0, 0, fxL, fxH, GL11.GL_COLOR_BUFFER_BIT, GL11.GL_LINEAR);
        int ping = 0;

        GL11.glViewport(0, 0, fxL, fxH);

        // Les passes données, en ping-pong entre les deux tampons.
        for (Passe passe : passes) {
            // Each pass reads tex[ping], writes the other buffer, then flips ping. With two passes
            // the image goes 0 to 1 then 1 to 0, ending at 0. A skipped pass does not flip, so the
            // image carries through unchanged.
            Programme p = programme(passe.programme());
            if (p == null) {
                continue;
            }
            GlStateManager._glBindFramebuffer(GL30.GL_FRAMEBUFFER, fbo[ping ^ 1]);
            communs(p, tex[ping], profondeur, temps, fxL, fxH);
            // The settings run after communs, with the program already in use, so they can add or
            // overwrite uniforms.
            passe.reglages().accept(p);
            triangle();
            ping ^= 1;
        }

        // Bloom, dans la résolution d'effets.
        int bloomFinal = 0;
        // Bloom runs only when its strength is above 0.001.
        if (ecran.bloom > 0.001f) {
            Programme bas = programme("bloom_bas");
            Programme haut = programme("bloom_haut");
            if (bas != null && haut != null) {
                int entree = tex[ping];
                int el = fxL;
                int eh = fxH;
                // Downsampling: each level reads the previous one, and TexelSize is that of the
                // source being read. Only level 0 gets the seuilBloom threshold; later levels get
                // -1.
                for (int i = 0; i < NIVEAUX_BLOOM; i++) {
                    GlStateManager._glBindFramebuffer(GL30.GL_FRAMEBUFFER, bloomBasFbo[i]);
                    GL11.glViewport(0, 0, bloomTaille[i][0], bloomTaille[i][1]);
                    communs(bas, entree, profondeur, temps, bloomTaille[i][0], bloomTaille[i][1]);
                    bas.f2("TexelSize", 1f / el, 1f / eh);
                    bas.f1("Seuil", i == 0 ? ecran.seuilBloom : -1f);
                    triangle();
                    entree = bloomBasTex[i];
                    el = bloomTaille[i][0];
                    eh = bloomTaille[i][1];
                }
                // Upsampling starts from the smallest down level and goes from level 3 to 0. Each
                // step blends the enlarged previous result (unit 0) with the down texture of the
                // same level (unit 2), and TexelSize is that of the smaller level i + 1.
                int precedent = bloomBasTex[NIVEAUX_BLOOM - 1];
                for (int i = NIVEAUX_BLOOM - 2; i >= 0; i--) {
                    GlStateManager._glBindFramebuffer(GL30.GL_FRAMEBUFFER, bloomHautFbo[i]);
                    GL11.glViewport(0, 0, bloomTaille[i][0], bloomTaille[i][1]);
                    communs(haut, precedent, profondeur, temps, bloomTaille[i][0], bloomTaille[i][1]);
                    haut.texture("AuxSampler", 2, bloomBasTex[i]);
                    haut.f2("TexelSize", 1f / bloomTaille[i + 1][0], 1f / bloomTaille[i + 1][1]);
                    triangle();
                    precedent = bloomHautTex[i];
                }
                // Ends as level 0's up texture, at half the effect resolution. It stays 0 when
                // bloom is off or either program is missing, and the composite then gets BloomOk =
                // 0.
                bloomFinal = precedent;
            }
        }

        // Composition finale, dans le véritable tampon du jeu.
        Programme comp = programme("composite");
        // Without the composite program nothing is written back, and the game image is left as it
        // was.
        if (comp != null) {
            GlStateManager._glBindFramebuffer(GL30.GL_FRAMEBUFFER, principal.frameBufferId);
            // The viewport goes back to full game size, so linear sampling enlarges the effect
            // image if it was scaled down.
            GL11.glViewport(0, 0, largeur, hauteur);
            communs(comp, tex[ping], profondeur, temps, largeur, hauteur);
            comp.texture("BloomSampler", 2, bloomFinal);
            comp.f1("BloomOk", bloomFinal == 0 ? 0f : 1f);
            comp.f1("Secousse", ecran.secousse);
            comp.f1("Aberration", ecran.aberration);
            comp.f1("ZoomFlou", ecran.zoomFlou);
            comp.f1("Bloom", ecran.bloom);
            comp.f1("Desature", ecran.desature);
            comp.f1("LignesVitesse", ecran.lignesVitesse);
            comp.f1("Grain", ecran.grain);
            comp.f1("Contraste", ecran.contraste);
            comp.f4("Flash", ecran.flashR, ecran.flashG, ecran.flashB, ecran.flashA);
            comp.f4("Vignette", ecran.vignetteR, ecran.vignetteG, ecran.vignetteB, ecran.vignetteA);
            triangle();
        }

        // Restauration.
        for (int i = 7; i >= 0; i--) {
            GlStateManager._activeTexture(GL13.GL_TEXTURE0 + i);
            GlStateManager._bindTexture(texturesAvant[i]);
        }
        GlStateManager._activeTexture(uniteAvant);
        // Binding GL_FRAMEBUFFER restores both the read and draw bindings to the saved draw
        // binding.
        GlStateManager._glBindFramebuffer(GL30.GL_FRAMEBUFFER, fboAvant);
        GL11.glViewport(vue[0], vue[1], vue[2], vue[3]);
        GlStateManager._glUseProgram(programmeAvant);
        GL30.glBindVertexArray(vaoAvant);
        if (blend) GlStateManager._enableBlend();
        if (prof) GlStateManager._enableDepthTest();
        if (cull) GlStateManager._enableCull();
        if (ciseaux) GlStateManager._enableScissorTest();
        GlStateManager._depthMask(masqueProf);
    }
}
