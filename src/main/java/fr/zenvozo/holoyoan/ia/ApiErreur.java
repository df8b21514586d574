/*
 * Holds one API failure: HTTP status, error type, message detail and a retry flag. depuis builds
 * it from a non-200 response body, and depuisFlux builds it from an error event in the stream with
 * status 0. phraseJoueur turns it into a French sentence for the player, testing causes in a fixed
 * order.
 */
package fr.zenvozo.holoyoan.ia;

/** Une erreur de l'API Anthropic qu'on sait traduire pour le joueur. */
public class ApiErreur extends Exception {
    /**
     * 0 when the error came from an event in the stream and not from an HTTP status.
     */
    public final int statut;
    public final String type;
    public final String detail;
    public final boolean reessayable;

    public ApiErreur(int statut, String type, String detail, boolean reessayable) {
        super(statut + " " + type + " : " + detail);
        this.statut = statut;
        // Null type or detail becomes "", so the comparisons in phraseJoueur never meet null.
        this.type = type == null ? "" : type;
        this.detail = detail == null ? "" : detail;
        this.reessayable = reessayable;
    }

    /** Corps d'erreur attendu : {"type":"error","error":{"type":"...","message":"..."}} */
    static ApiErreur depuis(int statut, String corps) {
        String type = "";
        // The raw body is the fallback message if it is not JSON of the expected shape.
        String message = corps == null ? "" : corps;
        try {
            com.google.gson.JsonObject o = com.google.gson.JsonParser.parseString(corps).getAsJsonObject();
            com.google.gson.JsonObject e = o.getAsJsonObject("error");
            if (e != null) {
                if (e.has("type")) type = e.get("type").getAsString();
                if (e.has("message")) message = e.get("message").getAsString();
            }
        } catch (Exception ignore) {
            // pas du JSON : on garde le corps brut
        }
        // Retryable for 429 and any status of 500 or more (529 included), or for these types
        // whatever the status. Example: 503 is retryable, 400 with type api_error is too, and 401
        // is not.
        boolean reessai = statut == 429 || statut == 529 || statut >= 500
                || "overloaded_error".equals(type) || "api_error".equals(type);
        // The detail is cut to its first 600 characters.
        return new ApiErreur(statut, type, message.length() > 600 ? message.substring(0, 600) : message, reessai);
    }

    /** Evenement `error` dans le flux SSE : {"type":"error","error":{...}} */
    static ApiErreur depuisFlux(com.google.gson.JsonObject evenement) {
        String type = "";
        String message = "";
        com.google.gson.JsonObject e = evenement.getAsJsonObject("error");
        if (e != null) {
            if (e.has("type")) type = e.get("type").getAsString();
            if (e.has("message")) message = e.get("message").getAsString();
        }
        // Only the type is available here, so rate_limit_error is listed as well, matching the 429
        // case of the HTTP path.
        boolean reessai = "overloaded_error".equals(type) || "api_error".equals(type) || "rate_limit_error".equals(type);
        return new ApiErreur(0, type, message, reessai);
    }

    public String phraseJoueur() {
        // Lowercased so the keyword tests ignore case. The order matters: a 401 always gets the
        // key message, and the credit keywords come before the 403 test, so a 403 whose detail
        // mentions billing gets the credit message.
        String d = detail.toLowerCase();
        if (statut == 401 || "authentication_error".equals(type)) {
            return "Ma cl\u00e9 est refus\u00e9e. Recolle-la EN ENTIER avec le bouton de la cl\u00e9, en haut de cette fen\u00eatre.";
        }
        if (d.contains("credit") || d.contains("billing") || d.contains("balance")) {
            return "Il n'y a plus de cr\u00e9dit sur le compte de l'IA (console.anthropic.com).";
        }
        if (statut == 403 || "permission_error".equals(type)) {
            return "Ma cl\u00e9 n'a pas le droit d'utiliser ce mod\u00e8le. Change le mod\u00e8le dans la config.";
        }
        if (statut == 429 || "rate_limit_error".equals(type)) {
            return "Trop de questions d'un coup ! Attends une petite minute.";
        }
        if (statut == 529 || "overloaded_error".equals(type)) {
            return "Les serveurs de l'IA sont d\u00e9bord\u00e9s, r\u00e9essaie dans une minute.";
        }
        if (statut == 404 || "not_found_error".equals(type)) {
            return "Le mod\u00e8le choisi dans la config n'existe pas.";
        }
        if (statut >= 500) {
            return "Les serveurs de l'IA ont un souci, r\u00e9essaie dans un instant.";
        }
        // Shows the type when the status is 0, so a stream error of type invalid_request_error
        // appears as "erreur invalid_request_error".
        return "J'ai bugg\u00e9 (erreur " + (statut == 0 ? type : String.valueOf(statut)) + "). R\u00e9essaie, et si \u00e7a continue regarde les logs du serveur.";
    }
}
