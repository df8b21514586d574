/*
 * Holds one works plan: header fields, a list of cranes, and two lists of animated pieces (those
 * leaving and those arriving), with a way to turn it into compressed bytes and back. encoder
 * writes every field in a fixed order into a FriendlyByteBuf and deflates the result. decoder
 * inflates and reads the same fields in that same order. Any field added, removed or reordered
 * must therefore change in encoder, decoder, ecrire and lire together, or every later field is
 * read from the wrong bytes.
 */
package fr.zenvozo.amelioration.travaux;

import io.netty.buffer.Unpooled;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.DataFormatException;
import java.util.zip.Deflater;
import java.util.zip.Inflater;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;

/**
 * Le plan de travaux, envoyé compressé aux joueurs, puis rejoué localement.
 */
public final class Plan {

    public static final int VOL = 34;

    /**
     * Un morceau de construction animé.
     */
    public static final class Morceau {
        /** Blocs du morceau, empaquetés (voir Schematique#px). */
        public int[] pos = new int[0];
        /** State ids, parallèles à {@link #pos}. */
        public int[] etats = new int[0];
        public float cx, cz;
        /** Emprise verticale. */
        public float minY, maxY;
        public float demiX, demiZ;
        public int t1, t2, t3;
        /** Indice de la grue qui porte le morceau, -1 s'il n'y en a pas. */
        public int grue = -1;
        public float vx, vy, vz;
        public float ax, ay, az;
        public float angle;
    }

    /**
     * Une grue de chantier.
     */
    public static final class Grue {
        public float x, y, z;
        public float echelle = 1f;
        /** Angle du bras au repos. */
        public float angleRepos;
        public float sortieX, sortieZ;
        /** Indices des morceaux portés par cette grue. */
        public int[] morceaux = new int[0];
    }

    /** Identifiant du plan. */
    public int id;
    public String chantier = "";
    public String dimension = "";
    /** Début absolu du vol (game time), duree en ticks. */
    public long t0;
    public int duree;
    /** Coin minimal de la zone des travaux, dans le monde. */
    public BlockPos base = BlockPos.ZERO;
    public int sx, sy, sz;
    public float hautVol;
    public int finGrues;
    public int bouffee;

    public final List<Grue> grues = new ArrayList<>();

    /** Ce qui DISPARAÎT. */
    public final List<Morceau> anciens = new ArrayList<>();
    /** Ce qui ARRIVE. */
    public final List<Morceau> nouveaux = new ArrayList<>();

    /**
     * Empaquette le plan et le compresse (deflate, niveau le plus rapide).
     */
    public byte[] encoder() {
        // Unpooled heap buffer that grows as fields are written; it is released once its bytes are
        // copied out.
        FriendlyByteBuf b = new FriendlyByteBuf(Unpooled.buffer());
        b.writeVarInt(id);
        b.writeUtf(chantier);
        b.writeUtf(dimension);
        b.writeLong(t0);
        b.writeVarInt(duree);
        b.writeBlockPos(base);
        b.writeVarInt(sx);
        b.writeVarInt(sy);
        b.writeVarInt(sz);
        b.writeFloat(hautVol);
        b.writeVarInt(finGrues);
        b.writeVarInt(bouffee);

        // The crane count goes first so decoder knows how many crane records to read before the
        // piece lists start.
        b.writeVarInt(grues.size());
        for (Grue g : grues) {
            b.writeFloat(g.x);
            b.writeFloat(g.y);
            b.writeFloat(g.z);
            b.writeFloat(g.echelle);
            b.writeFloat(g.angleRepos);
            b.writeFloat(g.sortieX);
            b.writeFloat(g.sortieZ);
            // writeVarIntArray writes the array length and then each element, so an empty array
            // costs a single byte.
            b.writeVarIntArray(g.morceaux);
        }
        ecrire(b, anciens);
        ecrire(b, nouveaux);

        // The raw bytes are copied out before release, because the buffer must not be touched
        // after it is freed.
        byte[] brut = new byte[b.readableBytes()];
        b.readBytes(brut);
        b.release();
        Deflater d = new Deflater(Deflater.BEST_SPEED);
        d.setInput(brut);
        d.finish();
        // Only a starting size for the output. For 3000 raw bytes it starts at 3000 / 3 + 64 =
        // 1064 bytes and grows if the deflated data is larger.
        ByteArrayOutputStream out = new ByteArrayOutputStream(brut.length / 3 + 64);
        byte[] tampon = new byte[65536];
        // finish() has been called, so each deflate call drains up to 65536 bytes until the whole
        // stream, trailer included, is out.
        while (!d.finished()) {
            int n = d.deflate(tampon);
            out.write(tampon, 0, n);
        }
        // end() frees the Deflater's native memory, which is not otherwise released at once.
        d.end();
        return out.toByteArray();
    }

    /** @throws DataFormatException si les données compressées sont invalides. */
    public static Plan decoder(byte[] compresse) throws DataFormatException {
        Inflater inf = new Inflater();
        inf.setInput(compresse);
        // Only a size hint: four times the compressed length, grown as needed.
        ByteArrayOutputStream out = new ByteArrayOutputStream(compresse.length * 4);
        byte[] tampon = new byte[65536];
        while (!inf.finished()) {
            int n = inf.inflate(tampon);
            // When nothing comes out and the Inflater wants more input or a dictionary, another
            // pass cannot progress, so the loop stops rather than spinning forever.
            if (n == 0 && (inf.needsInput() || inf.needsDictionary())) break;
            out.write(tampon, 0, n);
        }
        inf.end();
        // The header, cranes and piece lists are read in exactly the order encoder wrote them.
        FriendlyByteBuf b = new FriendlyByteBuf(Unpooled.wrappedBuffer(out.toByteArray()));
        Plan p = new Plan();
        p.id = b.readVarInt();
        p.chantier = b.readUtf();
        p.dimension = b.readUtf();
        p.t0 = b.readLong();
        p.duree = b.readVarInt();
        p.base = b.readBlockPos();
        p.sx = b.readVarInt();
        p.sy = b.readVarInt();
        p.sz = b.readVarInt();
        p.hautVol = b.readFloat();
        p.finGrues = b.readVarInt();
        p.bouffee = b.readVarInt();

        // Number of crane records that follow, as written from grues.size().
        int ng = b.readVarInt();
        for (int i = 0; i < ng; i++) {
            Grue g = new Grue();
            g.x = b.readFloat();
            g.y = b.readFloat();
            g.z = b.readFloat();
            g.echelle = b.readFloat();
            g.angleRepos = b.readFloat();
            g.sortieX = b.readFloat();
            g.sortieZ = b.readFloat();
            g.morceaux = b.readVarIntArray();
            p.grues.add(g);
        }
        lire(b, p.anciens);
        lire(b, p.nouveaux);
        return p;
    }

    /**
     * Each list is a count followed by one record per piece. lire must read the same fields in the
     * same order.
     */
    private static void ecrire(FriendlyByteBuf b, List<Morceau> l) {
        b.writeVarInt(l.size());
        for (Morceau m : l) {
            b.writeVarIntArray(m.pos);
            b.writeVarIntArray(m.etats);
            b.writeFloat(m.cx);
            b.writeFloat(m.cz);
            b.writeFloat(m.minY);
            b.writeFloat(m.maxY);
            b.writeFloat(m.demiX);
            b.writeFloat(m.demiZ);
            b.writeVarInt(m.t1);
            b.writeVarInt(m.t2);
            b.writeVarInt(m.t3);
            // -1 décalé pour tenir en VarInt non signé.
            b.writeVarInt(m.grue + 1);
            b.writeFloat(m.vx);
            b.writeFloat(m.vy);
            b.writeFloat(m.vz);
            b.writeFloat(m.ax);
            b.writeFloat(m.ay);
            b.writeFloat(m.az);
            b.writeFloat(m.angle);
        }
    }

    private static void lire(FriendlyByteBuf b, List<Morceau> l) {
        int n = b.readVarInt();
        for (int i = 0; i < n; i++) {
            Morceau m = new Morceau();
            m.pos = b.readVarIntArray();
            m.etats = b.readVarIntArray();
            m.cx = b.readFloat();
            m.cz = b.readFloat();
            m.minY = b.readFloat();
            m.maxY = b.readFloat();
            m.demiX = b.readFloat();
            m.demiZ = b.readFloat();
            m.t1 = b.readVarInt();
            m.t2 = b.readVarInt();
            m.t3 = b.readVarInt();
            // Undoes the +1 shift made when writing: a stored 0 gives -1 (no crane), and a stored
            // 3 gives crane index 2.
            m.grue = b.readVarInt() - 1;
            m.vx = b.readFloat();
            m.vy = b.readFloat();
            m.vz = b.readFloat();
            m.ax = b.readFloat();
            m.ay = b.readFloat();
            m.az = b.readFloat();
            m.angle = b.readFloat();
            l.add(m);
        }
    }
}
