package fr.zenvozo.holoyoan.ia;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import fr.zenvozo.holoyoan.HoloConfig;
import fr.zenvozo.holoyoan.HoloYoan;
import fr.zenvozo.holoyoan.Registre;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.function.Supplier;

import net.minecraft.commands.CommandSource;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.phys.Vec3;

/**
 * Les outils de Holo : la panoplie tendue au modèle à chaque tour. Internet
 * (recherche et lecture) côté Anthropic ; les commandes et le pack côté serveur —
 * exécutés ici, sur le thread serveur pour tout ce qui touche au monde.
 */
final class Outils {

    private Outils() {}

    /** Les définitions envoyées à l'API : commandes et outils serveur, plus les
     *  outils web natifs quand l'option est ouverte (leur version dépend du modèle). */
    static JsonArray definitions(boolean moderne, boolean internet) {
        JsonArray liste = new JsonArray();
        liste.add(outil("commande",
                "Exécute une commande Minecraft sur le serveur, en OP, à la position du joueur qui te parle " +
                        "(~ ~ ~ = ses pieds, @s = lui). Sert à agir sur la map : tp, give, taille (Pehkui /scale), " +
                        "heure, météo, gamemode, effect, fill, clone, summon, commandes des mods... " +
                        "Le texte renvoyé par le jeu t'est rendu. Les actions dangereuses sont confirmées par le joueur (Oui / Non) avant d'être faites.",
                new String[][]{
                        {"commande", "La commande SANS le / du début. Exemple : time set day"},
                        {"raison", "En quelques mots, ce que fait la commande, affiché au joueur. Exemple : mettre le jour"}}));
        liste.add(outil("aide_commande",
                "Donne la syntaxe exacte d'une commande installée (tous ses arguments), lue dans le jeu. " +
                        "À utiliser avant d'utiliser ou d'expliquer une commande de mod.",
                new String[][]{{"commande", "Le nom de la commande, sans /. Exemple : scale"}}));
        liste.add(outil("infos_mod",
                "Tout ce qu'on sait d'un mod installé : description, objets, mobs, effets, commandes, " +
                        "et le guide détaillé s'il existe (mods de Lunabelle). Marche aussi avec le nom d'une note de Luna.",
                new String[][]{{"mod", "L'id du mod (exemple : pehkui) ou son nom"}}));
        liste.add(outil("chercher",
                "Cherche dans le pack installé : objets, blocs, mobs, effets, enchantements, biomes, " +
                        "commandes, mods. Les noms côté serveur sont souvent en anglais : cherche avec des mots anglais ou des morceaux d'id.",
                new String[][]{{"texte", "Ce qu'on cherche. Exemple : gun, banana, scale"}}));
        liste.add(outil("recette",
                "Comment fabriquer un objet : les recettes du pack qui le donnent (établi, four, forge...).",
                new String[][]{{"objet", "L'id de l'objet (exemple : minecraft:diamond_pickaxe) ou son nom"}}));
        liste.add(outil("joueurs",
                "Les joueurs connectés : pseudo, prénom RP, position, dimension, mode de jeu, vie, objet en main.",
                new String[0][]));
        if (internet) {
            JsonObject recherche = new JsonObject();
            recherche.addProperty("type", moderne ? "web_search_20260209" : "web_search_20250305");
            recherche.addProperty("name", "web_search");
            recherche.addProperty("max_uses", 3);
            liste.add(recherche);
            if (moderne) { // web_fetch seulement avec un modèle moderne
                JsonObject lecture = new JsonObject();
                lecture.addProperty("type", "web_fetch_20260209");
                lecture.addProperty("name", "web_fetch");
                lecture.addProperty("max_uses", 3);
                liste.add(lecture);
            }
        }
        return liste;
    }

    private static JsonObject outil(String nom, String description, String[][] parametres) {
        JsonObject o = new JsonObject();
        o.addProperty("name", nom);
        o.addProperty("description", description);
        JsonObject schema = new JsonObject();
        schema.addProperty("type", "object");
        JsonObject props = new JsonObject();
        JsonArray requis = new JsonArray();
        for (String[] p : parametres) {
            JsonObject prop = new JsonObject();
            prop.addProperty("type", "string");
            prop.addProperty("description", p[1]);
            props.add(p[0], prop);
            requis.add(p[0]);
        }
        schema.add("properties", props);
        schema.add("required", requis);
        // Mode strict : l'API valide la forme des entrées
        schema.addProperty("additionalProperties", false);
        o.add("input_schema", schema);
        o.addProperty("strict", true);
        return o;
    }

    /** Libellé d'état affiché au joueur quand un outil de ce nom s'active. */
    static String etat(String outil) {
        return switch (outil) {
            case "web_search" -> "Je cherche sur internet";
            case "web_fetch" -> "Je lis une page internet";
            case "commande" -> "Je m'en occupe";
            case "aide_commande" -> "Je vérifie la commande";
            case "infos_mod" -> "Je regarde le mod";
            case "chercher" -> "Je fouille le pack";
            case "recette" -> "Je regarde la recette";
            case "joueurs" -> "Je regarde qui est là";
            default -> "Je réfléchis";
        };
    }

    /** Exécute un outil appelé par Claude et rend son résultat (marqué en erreur si
     *  l'outil plante — exceptions incluses, jamais le tour entier). */
    static JsonObject executer(MinecraftServer server, Conversation c, JsonObject bloc) {
        String id = ApiClaude.chaine(bloc, "id");
        String nom = ApiClaude.chaine(bloc, "name");
        JsonElement entree = bloc.get("input");
        JsonObject in = entree != null && entree.isJsonObject() ? entree.getAsJsonObject() : new JsonObject();
        try {
            String sortie = switch (nom) {
                case "commande" -> commande(server, c,
                        champ(in, "commande"), champ(in, "raison"));
                case "aide_commande" -> surServeur(server, () -> Pack.aideCommande(server, champ(in, "commande")));
                case "infos_mod" -> surServeur(server, () -> Pack.infosMod(server, champ(in, "mod")));
                case "chercher" -> surServeur(server, () -> Pack.chercher(server, champ(in, "texte")));
                case "recette" -> surServeur(server, () -> Pack.recette(server, champ(in, "objet")));
                case "joueurs" -> surServeur(server, () -> Pack.joueurs(server, Prompt.prenoms()));
                default -> throw new IllegalArgumentException("outil inconnu : " + nom);
            };
            return resultat(id, sortie, false);
        } catch (Exception e) {
            String m = e.getMessage() == null ? e.toString() : e.getMessage();
            return resultat(id, "Erreur : " + m, true);
        }
    }

    /** Le paramètre obligatoire d'un outil, ou une erreur s'il manque. */
    private static String champ(JsonObject in, String nom) {
        JsonElement e = in.get(nom);
        if (e == null || e.isJsonNull()) {
            throw new IllegalArgumentException("paramètre « " + nom + " » manquant");
        }
        return e.getAsString();
    }

    static JsonObject resultat(String id, String texte, boolean erreur) {
        JsonObject r = new JsonObject();
        r.addProperty("type", "tool_result");
        r.addProperty("tool_use_id", id);
        r.addProperty("content", texte.length() > 12000 ? texte.substring(0, 12000) + "\n... (coupé)" : texte);
        if (erreur) {
            r.addProperty("is_error", true);
        }
        return r;
    }

    /** Exécute un morceau sur le thread serveur et attend son résultat (20 s max). */
    static <T> T surServeur(MinecraftServer server, Supplier<T> travail) throws Exception {
        CompletableFuture<T> f = server.submit(travail);
        try {
            return f.get(20, TimeUnit.SECONDS);
        } catch (ExecutionException e) {
            Throwable cause = e.getCause();
            if (cause instanceof Exception ex) {
                throw ex;
            }
            throw e;
        }
    }

    /**
     * Exécute une commande au nom du joueur, au niveau 4, et rend la sortie texte
     * que le jeu aurait montrée, avec le résultat numérique. Les commandes interdites
     * sont refusées ; les actions dangereuses sont confirmées par le joueur d'abord
     * (si l'option de confirmation est active) — un silence ou un NON annule la commande.
     */
    static String commande(MinecraftServer server, Conversation c, String brute, String raison) throws Exception {
        String cmd = brute.replace('\n', ' ').replace('\r', ' ').trim();
        while (cmd.startsWith("/")) {
            cmd = cmd.substring(1).trim();
        }
        if (cmd.isEmpty()) {
            return "Commande vide.";
        }
        final String finale = cmd;
        // Classée d'abord : une interdiction rend la main à Claude avec le « pourquoi »,
        // sans rien exécuter.
        Securite.Verdict v = surServeur(server, () -> {
            ServerPlayer p = server.getPlayerList().getPlayer(c.joueur);
            return Securite.classer(finale, p == null ? Vec3.ZERO : p.position());
        });
        if (v.classe() == Securite.Classe.INTERDIT) {
            return "Refusé : " + v.raison() + ". La commande n'a PAS été exécutée.";
        }
        // Confirmation : la demande est envoyée au client, puis le tour attend la
        // réponse (90 s max). Silence, NON ou délai écoulé = rien ne se passe.
        if (v.classe() == Securite.Classe.CONFIRMER
                && HoloConfig.lire(HoloConfig.CONFIRMATION)) {
            CompletableFuture<Boolean> f = c.nouvelleConfirmation();
            String texte = (raison == null || raison.isBlank() ? "Action" : raison.trim())
                    + "\n/" + finale;
            Assistant.envoyer(server, c.joueur, (byte) 5,
                    c.confirmationId, texte);
            Assistant.etat(server, c, "J'attends ta réponse");
            boolean ok;
            try {
                ok = f.get(90, TimeUnit.SECONDS);
            } catch (TimeoutException e) {
                ok = false; // délai écoulé : compté comme un non
            }
            if (!ok) {
                // L'annulation est affichée au joueur
                Assistant.envoyer(server, c.joueur, (byte) 6, 0,
                        "✗ Annulé : /" + finale);
                return "Le joueur a répondu NON (ou n'a pas répondu) : la commande n'a PAS été exécutée. Ne la refais pas.";
            }
            Assistant.etat(server, c, "Je m'en occupe");
        }
        return surServeur(server, () -> {
            ServerPlayer p = server.getPlayerList().getPlayer(c.joueur);
            if (p == null) {
                return "Le joueur s'est déconnecté : commande non exécutée.";
            }
            Capture cap = new Capture();
            int[] resultat = {0};
            CommandSourceStack src = new CommandSourceStack(cap, p.position(),
                    p.getRotationVector(), p.serverLevel(), 4,
                    p.getName().getString(), p.getDisplayName(), server, p)
                    .withCallback((succes, valeur) -> resultat[0] = succes ? valeur : 0);
            int r;
            try {
                server.getCommands().performPrefixedCommand(src, finale);
                r = resultat[0];
            } catch (Throwable t) {
                // Une commande de mod peut planter en plein milieu : le tour continue,
                // Holo rapporte le plantage au lieu de se taire
                HoloYoan.LOGGER.warn("Holo : la commande /{} a plante : {}", finale, t.toString());
                return "La commande a planté : " + t;
            }
            HoloYoan.LOGGER.info("Holo : pour {}, /{} -> {}",
                    p.getGameProfile().getName(), finale, r);
            String sortie = cap.texte();
            // Réussie si le jeu compte un succès, ou à défaut s'il a répondu sans
            // message rouge.
            boolean reussi = r > 0 || (!cap.echec && !sortie.isEmpty());
            Assistant.envoyerSurServeur(p, (byte) 6, reussi ? 1 : 0,
                    "/" + finale);
            // Petit son de signature quand l'action réussit
            if (reussi) {
                p.serverLevel().playSound(null, p.getX(), p.getY(), p.getZ(),
                        Registre.SON_ACTION.get(), SoundSource.PLAYERS, 0.35f, 1.2f);
            }
            return "Résultat " + r + (sortie.isEmpty() ? " (aucun message du jeu)" : " : " + sortie);
        });
    }

    /** Capteur de sortie : récolte ce que la commande AURAIT dit au joueur, et marque
     *  les messages rouges (la couleur des échecs du jeu). Ne montre rien au joueur. */
    private static final class Capture implements CommandSource {

        final List<String> lignes = new ArrayList<>();
        boolean echec;

        @Override public void sendSystemMessage(Component message) {
            String s = message.getString();
            if (lignes.size() < 40) {
                lignes.add(s);
            }
            if (message.getStyle().getColor() != null
                    && message.getStyle().getColor().getValue() == 0xFF5555) {
                echec = true;
            }
        }

        @Override public boolean acceptsSuccess() {
            return true;
        }

        @Override public boolean acceptsFailure() {
            return true;
        }

        @Override public boolean shouldInformAdmins() {
            return false;
        }

        String texte() {
            String t = String.join("\n", lignes);
            return t.length() > 3000 ? t.substring(0, 3000) + "..." : t;
        }
    }
}
