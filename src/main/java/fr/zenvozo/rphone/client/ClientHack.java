/*
 * Holds client state filled by S2CHack and S2CSpy payloads, as public static fields that other
 * classes read. onPacket appends timestamped console lines, or sets expiry deadlines for the lock,
 * inversion and forced-rain effects. onSpy splits tab-separated lines into one of two tables and
 * picks which view to show. locked() and inverted() compare the clock against those deadlines, so
 * each effect ends on its own without another packet. tick puts the rain level back once its
 * deadline passes, and reset wipes the state on disconnect.
 */
package fr.zenvozo.rphone.client;

import fr.zenvozo.rphone.net.S2CHack;
import fr.zenvozo.rphone.net.S2CSpy;

import java.time.LocalTime;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

import net.minecraft.client.Minecraft;

/**
 * Miroir CLIENT des effets des payloads S2CHack / S2CSpy.
 *
 * <p>Toutes les comparaisons de delai utilisent {@code System.currentTimeMillis()}.</p>
 */
public final class ClientHack {

    private ClientHack() {}

    // --- Console ----------------------------------------------------------
    public static final Deque<String> CONSOLE = new ArrayDeque<>();

    // --- Blocage, inversion, meteo ---------------------------------------
    public static long lockedUntil = 0L;
    public static long invertedUntil = 0L;
    public static long rainUntil = 0L;

    // --- Espionnage -------------------------------------------------------
    public static String spyTitle = "";
    /** Liste : trois champs par ligne ; chat : deux champs par ligne. */
    public static final List<String[]> SPY_LIST = new ArrayList<>();
    public static final List<String[]> SPY_CHAT = new ArrayList<>();
    /** 0 = aucune vue, 1 = SPY_LIST, 2 = SPY_CHAT. */
    public static int spyView = 0;
    /**
     * Set back to 0 by each onSpy so new data starts at the top. reset leaves it and spyTitle as
     * they are.
     */
    public static int spyScroll = 0;

    public static void onSpy(S2CSpy p) {
        spyTitle = p.title;
        spyScroll = 0;
        // For any other kind, both tables and spyView stay as they were, but the title and scroll
        // are still replaced.
        if ("list".equals(p.kind)) {
            SPY_LIST.clear();
            for (String l : p.lines) {
                // A limit of -1 keeps trailing empty fields, so "a\tb\t" gives three fields with
                // an empty third. Lines with fewer than three fields are dropped, and fields past
                // the third are ignored.
                String[] f = l.split("\t", -1);
                if (f.length >= 3) SPY_LIST.add(new String[]{f[0], f[1], f[2]});
            }
            spyView = 1;
        } else if ("chat".equals(p.kind)) {
            SPY_CHAT.clear();
            for (String l : p.lines) {
                // A limit of 2 keeps any later tabs inside the message text. A line with no tab
                // gets an empty second field.
                String[] f = l.split("\t", 2);
                SPY_CHAT.add(new String[]{f[0], f.length > 1 ? f[1] : ""});
            }
            spyView = 2;
        }
    }

    public static void onPacket(S2CHack p) {
        long now = System.currentTimeMillis();
        switch (p.kind) {
            case "log" -> {
                CONSOLE.addLast(stamp() + " " + p.text);
                while (CONSOLE.size() > 40) CONSOLE.pollFirst();
            }
            case "lock" -> {
                // The 1000L makes the product a long, so 30 seconds gives now + 30000. A new lock
                // replaces the old deadline even if it is shorter.
                lockedUntil = now + p.seconds * 1000L;
                // Ferme le telephone s'il est ouvert.
                Minecraft mc = Minecraft.getInstance();
                // Closes an open phone screen so the lock takes effect at once.
                if (mc.screen instanceof PhoneScreen ps) ps.onClose();
                ClientPhone.pushNotification(null, "SYSTEME", "Telephone verrouille...");
            }
            case "invert" -> invertedUntil = now + p.seconds * 1000L;
            case "rain" -> {
                rainUntil = now + p.seconds * 1000L;
                Minecraft mc = Minecraft.getInstance();
                if (mc.level != null) mc.level.setRainLevel(1.0f);
            }
            case "clear" -> {
                rainUntil = 0L;
                Minecraft mc = Minecraft.getInstance();
                if (mc.level != null) mc.level.setRainLevel(0f);
            }
            default -> {}
        }
    }

    public static boolean locked() {
        return System.currentTimeMillis() < lockedUntil;
    }

    public static boolean inverted() {
        return System.currentTimeMillis() < invertedUntil;
    }

    /** Relache la meteo forcee a l'expiration. */
    public static void tick(Minecraft mc) {
        if (rainUntil != 0L && System.currentTimeMillis() >= rainUntil) {
            rainUntil = 0L;
            // Clears the rain only if the level is not really raining, so real rain is not cut
            // off.
            if (mc.level != null && !mc.level.getLevelData().isRaining()) mc.level.setRainLevel(0f);
        }
    }

    /** Deconnexion : tout ce qui est lie a la partie precedente s'efface. */
    public static void reset() {
        CONSOLE.clear();
        SPY_LIST.clear();
        SPY_CHAT.clear();
        spyView = 0;
        lockedUntil = 0L;
        invertedUntil = 0L;
        rainUntil = 0L;
    }

    /**
     * Local time padded to two digits, so 9:05:03 becomes "[09:05:03]".
     */
    private static String stamp() {
        LocalTime t = LocalTime.now();
        return String.format("[%02d:%02d:%02d]", t.getHour(), t.getMinute(), t.getSecond());
    }
}
