/*
 * Wraps java.util.zip Deflater and Inflater to turn byte arrays into zlib streams and back, for
 * plans and previews before Net splits them into parts.
 */
package fr.zenvozo.amelioration.net;

import java.io.ByteArrayOutputStream;
import java.util.zip.DataFormatException;
import java.util.zip.Deflater;
import java.util.zip.Inflater;

/** Compression zlib (Deflater) des plans d'animation et des aperçus. */
public final class Compression {

    private Compression() {
    }

    public static byte[] compresser(byte[] brut) {
        // niveau 1 : le plus rapide
        Deflater d = new Deflater(Deflater.BEST_SPEED);
        d.setInput(brut);
        d.finish();
        // The initial capacity is only a guess and the stream grows as needed; for example, 300000
        // input bytes start at 100064.
        ByteArrayOutputStream out = new ByteArrayOutputStream(brut.length / 3 + 64);
        byte[] tampon = new byte[64 * 1024];
        while (!d.finished()) {
            int n = d.deflate(tampon);
            out.write(tampon, 0, n);
        }
        // end() frees the native zlib memory held by the Deflater.
        d.end();
        return out.toByteArray();
    }

    public static byte[] decompresser(byte[] compresse) throws DataFormatException {
        Inflater inf = new Inflater();
        inf.setInput(compresse);
        ByteArrayOutputStream out = new ByteArrayOutputStream(compresse.length * 4);
        byte[] tampon = new byte[64 * 1024];
        while (!inf.finished()) {
            int n = inf.inflate(tampon);
            // Truncated input, or a stream needing a preset dictionary, would make inflate return
            // 0 forever; stopping here returns what was inflated so far. Corrupt data raises
            // DataFormatException instead.
            if (n == 0 && (inf.needsInput() || inf.needsDictionary())) break;
            out.write(tampon, 0, n);
        }
        inf.end();
        return out.toByteArray();
    }
}
