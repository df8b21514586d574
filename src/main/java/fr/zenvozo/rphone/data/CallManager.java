package fr.zenvozo.rphone.data;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/** Suivi serveur des appels en cours : qui appelle qui, et qui est occupe. */
public final class CallManager {
    private CallManager() {}

    public enum State { NONE, OUTGOING, INCOMING, ACTIVE }

    /** Paire d'appel : caller = appelant, callee = appele. */
    public record Call(UUID caller, UUID callee) {}

    /**
     * Both participants map to the same Call, so the call can be found from either side.
     */
    private static final Map<UUID, Call> CALLS = new HashMap<>();

    public static Call callOf(UUID player) {
        return CALLS.get(player);
    }

    public static boolean isBusy(UUID player) {
        return CALLS.containsKey(player);
    }

    /** Demarre un appel : les deux entrent occupes. */
    public static void start(UUID caller, UUID callee) {
        Call call = new Call(caller, callee);
        CALLS.put(caller, call);
        CALLS.put(callee, call);
    }

    /** Termine l'appel du joueur (et de son correspondant). */
    public static void end(UUID player) {
        // Both ids are removed, so either side can hang up for the pair. An id with no call does
        // nothing.
        Call call = CALLS.remove(player);
        if (call != null) {
            CALLS.remove(call.caller);
            CALLS.remove(call.callee);
        }
    }

    /** Le correspondant du joueur, ou null s'il ne telephone pas. */
    public static UUID peerOf(UUID player) {
        Call call = CALLS.get(player);
        if (call == null) return null;
        // Whichever side asks gets the other one.
        return call.caller.equals(player) ? call.callee : call.caller;
    }

    /** Oublie tous les appels en cours. */
    public static void clear() {
        CALLS.clear();
    }
}
