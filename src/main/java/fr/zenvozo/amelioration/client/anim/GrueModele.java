/*
 * Loads a crane model description from the mod asset grue/grue_tour.txt and bakes its block pieces
 * into separate Cuit objects, one per group, so that each group can be drawn with its own
 * transform. charger reads the file line by line. Keyword lines set the pivot, cable heights,
 * trolley offset and chain offsets, "T" lines add text labels, and other lines become pieces with
 * a group letter, a block state, a matrix and flags. cuire then keeps the pieces of one group and
 * one luminous state and renders each block model through a Cuiseur for each render type. get
 * caches the result, so the asset is read only on the first call.
 */
package fr.zenvozo.amelioration.client.anim;

import com.mojang.blaze3d.vertex.PoseStack;

import fr.zenvozo.amelioration.Amelioration;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.block.BlockRenderDispatcher;
import net.minecraft.client.renderer.block.ModelBlockRenderer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.commands.arguments.blocks.BlockStateParser;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.client.model.data.ModelData;

import org.joml.Matrix4f;

/**
 * Modèle de la grue : pièces par groupe (mât, rotation, chariot, crochet), cuites depuis grue_tour.txt.
 */
final class GrueModele {

    /**
     * A label from a "T" line: the string, an RGB colour parsed as hexadecimal (for example
     * "FF0000" gives 16711680), a font location that is null when tryParse rejects it, and its
     * placement matrix.
     */
    record Texte(String texte, int couleur, ResourceLocation police, Matrix4f matrice) {
    }

    /**
     * One block of the model: groupe is the first character of the line's first field, and
     * lumineux is true when the flags field contains an "L".
     */
    private record Piece(char groupe, BlockState etat, Matrix4f m, boolean lumineux) {
    }

    /** Coordonnées du modèle (m), lues dans l'asset grue_tour.txt. */
    float pivotX = 1.5f;
    /**
     * These defaults stay in effect for any value the asset does not set, including when reading
     * fails partway.
     */
    float pivotZ = 1.5f;
    float hautCable = 28.086f;
    float chariotZ = -15.9f;
    float basCable = 18.21f;
    /**
     * A "Z" line replaces the whole array, so its length equals the number of values on that line;
     * "Z 0.1 -0.2 0.3" gives three entries.
     */
    float[] zChaines = {0.19f, -0.25f};

    Cuit mat; // fixes
    Cuit rotation; // pièces basiques pivotant autour du pivot
    Cuit rotationLumineuse; // émissives, pivotent
    Cuit chariot;
    Cuit crochet;
    Cuit chaine; // une maille de chaîne
    Cuit cube;
    final List<Texte> textes = new ArrayList<>();

    private static GrueModele instance;

    /**
     * Only the first call loads. Later calls return the same instance, even one built after a read
     * error.
     */
    static GrueModele get() {
        if (instance == null) {
            instance = charger();
        }
        return instance;
    }

    /** Rayon du chariot (distance entre le pivot et le chariot). */
    float rayonChariot() {
        // With the default values this is 1.5 - (-15.9) = 17.4.
        return pivotZ - chariotZ;
    }

    private static GrueModele charger() {
        GrueModele g = new GrueModele();
        List<Piece> pieces = new ArrayList<>();
        ResourceLocation fichier = Amelioration.id("grue/grue_tour.txt");
        // Any exception here, from a missing asset to a malformed number, ends the read and is
        // logged. Pieces read before it are still baked below.
        try (BufferedReader r = new BufferedReader(new InputStreamReader(
                Minecraft.getInstance().getResourceManager().open(fichier), StandardCharsets.UTF_8))) {
            String l;
            while ((l = r.readLine()) != null) {
                if (l.isBlank() || l.startsWith("#")) {
                    continue;
                }
                String[] s = l.split("\\|");
                // A line with no "|" is a whitespace-separated keyword line, and unknown keywords
                // are ignored.
                if (s.length == 1) {
                    String[] v = l.trim().split("\\s+");
                    switch (v[0]) {
                        case "P" -> {
                            g.pivotX = f(v[1]);
                            g.pivotZ = f(v[2]);
                        }
                        case "J" -> { g.hautCable = f(v[1]); g.chariotZ = f(v[2]); g.basCable = f(v[3]); }
                        case "Z" -> { g.zChaines = new float[v.length - 1]; for (int i = 1; i < v.length; i++) g.zChaines[i - 1] = f(v[i]); }
                    }
                    continue;
                }
                if (s[0].equals("T") && s.length >= 5) {
                    g.textes.add(new Texte(s[1], Integer.parseInt(s[2], 16),
                            net.minecraft.resources.ResourceLocation.tryParse(s[3]), matrice(s[4])));
                    continue;
                }
                // Lines with fewer than four fields are skipped.
                if (s.length < 4) continue;
                BlockState st;
                try {
                    // A block description that cannot be parsed falls back to yellow concrete, so
                    // the piece is still drawn.
                    st = BlockStateParser.parseForBlock(BuiltInRegistries.BLOCK.asLookup(), s[1], false).blockState();
                } catch (Exception e) {
                    st = Blocks.YELLOW_CONCRETE.defaultBlockState();
                }
                pieces.add(new Piece(s[0].charAt(0), st, matrice(s[2]), s[3].contains("L")));
            }
        } catch (Exception e) {
            Amelioration.LOGGER.error("Grue introuvable ({}), grue simplifiee", fichier, e);
        }
        // Groups M, C and K are baked from non-luminous pieces only. Group R is baked twice, once
        // for each luminous state.
        g.mat = cuire(pieces, 'M', false);
        g.rotation = cuire(pieces, 'R', false);
        g.rotationLumineuse = cuire(pieces, 'R', true);
        g.chariot = cuire(pieces, 'C', false);
        g.crochet = cuire(pieces, 'K', false);
        // These bakes are single blocks at the identity pose, not pieces from the file.
        g.chaine = cuireUn(Blocks.CHAIN.defaultBlockState());
        g.cube = cuireUn(Blocks.WHITE_CONCRETE.defaultBlockState());
        return g;
    }

    private static float f(String s) {
        return Float.parseFloat(s);
    }

    /** 12 valeurs row-major → matrice JOML (colonnes). */
    private static Matrix4f matrice(String s) {
        String[] v = s.trim().split("\\s+");
        float[] m = new float[12];
        // Missing tokens stay 0, and tokens past the twelfth are ignored.
        for (int i = 0; i < 12 && i < v.length; i++) {
            m[i] = f(v[i]);
        }
        // The input is row-major, while this constructor takes columns, so column 0 is (m0, m4,
        // m8) and the translation is (m3, m7, m11). For example, "1 0 0 5 0 1 0 2 0 0 1 -3" is no
        // rotation with a translation of (5, 2, -3).
        return new Matrix4f(
                m[0], m[4], m[8], 0f,
                m[1], m[5], m[9], 0f,
                m[2], m[6], m[10], 0f,
                m[3], m[7], m[11], 1f);
    }

    /** Cuit les pièces d'un groupe (et d'un état lumineux) dans leurs buffers par RenderType. */
    private static Cuit cuire(List<Piece> pieces, char groupe, boolean lumineux) {
        Cuit.Cuiseur cs = new Cuit.Cuiseur();
        BlockRenderDispatcher brd = Minecraft.getInstance().getBlockRenderer();
        ModelBlockRenderer mr = brd.getModelRenderer();
        // The fixed seed makes the render types and model choice come out the same on every bake.
        RandomSource rnd = RandomSource.create(42L);
        PoseStack ps = new PoseStack();
        for (Piece p : pieces) {
            if (p.groupe != groupe || p.lumineux != lumineux) continue;
            BakedModel model = brd.getBlockModel(p.etat);
            // set overwrites the pose, so each piece is placed by its own matrix alone and nothing
            // accumulates from earlier pieces.
            ps.last().pose().set(p.m);
            for (RenderType rt : model.getRenderTypes(p.etat, rnd, ModelData.EMPTY)) {
                Enregistreur e = cs.pour(rt);
                // The recorder's size before this render is passed to ombrer, marking where this
                // model's output begins.
                int debut = e.taille();
                mr.renderModel(ps.last(), e, p.etat, model, 1f, 1f, 1f, 15728880,
                        OverlayTexture.NO_OVERLAY, ModelData.EMPTY, rt);
                e.ombrer(debut);
            }
        }
        return cs.finir();
    }

    /**
     * Same as cuire for a single block state, with no group filter and an untransformed pose.
     */
    private static Cuit cuireUn(BlockState st) {
        Cuit.Cuiseur cs = new Cuit.Cuiseur();
        BlockRenderDispatcher brd = Minecraft.getInstance().getBlockRenderer();
        BakedModel model = brd.getBlockModel(st);
        PoseStack ps = new PoseStack();
        for (RenderType rt : model.getRenderTypes(st, RandomSource.create(42L), ModelData.EMPTY)) {
            Enregistreur e = cs.pour(rt);
            int debut = e.taille();
            brd.getModelRenderer().renderModel(ps.last(), e, st, model, 1f, 1f, 1f, 15728880,
                    OverlayTexture.NO_OVERLAY, ModelData.EMPTY, rt);
            e.ombrer(debut);
        }
        return cs.finir();
    }
}
