/*
 * Answers a player's question without the remote assistant by searching what the running game
 * holds: loaded mods and their guides, the item and entity registries, recipes and registered
 * commands. repondre is the entry point. When the player confirms, it runs the action offered on
 * the previous turn; otherwise it asks composer for a reply. It then strips formatting codes,
 * prefixes the first reply of a conversation with the reason from etat, and sends it. composer
 * tries a fixed cascade of matchers and returns the first text produced. Its action, spawn, give
 * and command-block branches store a pending [command, label] pair in the conversation's
 * actionSecours, which the next confirming message executes.
 */
package fr.zenvozo.holoyoan.ia;

import fr.zenvozo.holoyoan.HoloYoan;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.Recipe;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.item.crafting.ShapedRecipe;
import net.neoforged.fml.ModList;
import net.neoforged.neoforgespi.language.IModInfo;

/** Réponses de secours quand l'IA est injoignable : on cherche directement
 *  dans le pack (guides, recettes, commandes, registres). */
final class Secours {

    /**
     * One shared generator behind choix, so repeated questions get varied wording; nothing here
     * depends on its sequence.
     */
    private static final Random HASARD = new Random();

    /**
     * Only static helpers live here, so no instance is ever created.
     */
    private Secours() {}

    /**
     * Handles one question end to end and always sends something, even when composing fails: an
     * exception anywhere in the try turns into a generic apology.
     */
    static void repondre(MinecraftServer server, Conversation c, String question,
                         String contexteClient, String pourquoi) {
        HoloYoan.LOGGER.info("Holo : mode secours ({})", pourquoi);
        String texte;
        try {
            // Characters outside lowercase letters, digits, colon, slash, underscore, apostrophe,
            // space and hyphen become spaces, and runs of spaces collapse. The apostrophe is kept
            // so that "d'accord" still matches the confirmation pattern below.
            String q = Pack.normaliser(question)
                    .replaceAll("[^a-z0-9:/_' -]", " ").replaceAll("\\s+", " ").trim();
            // A confirmation only counts when an action is pending. For example, "vas-y" or "ok"
            // right after "Je te donne le bloc ?" runs the stored command, while "ok" with nothing
            // pending goes through composer like any other question.
            if (c.actionSecours != null && q.matches(".*\\b(fais ?-? ?le|vas ?-? ?y|go|oui|ok|d'accord|daccord)\\b.*")) {
                String[] action = c.actionSecours;
                // The pending action is cleared before it runs, so a second "ok" cannot repeat the
                // same command.
                c.actionSecours = null;
                String res = Outils.commande(server, c, action[0], action[1]);
                // Failure is read from the text returned by Outils.commande: a result starting
                // with "Résultat 0" or "Refusé", or containing "PAS été exécuté", is reported with
                // up to 160 characters of that text.
                if (res.startsWith("Résultat 0") || res.contains("PAS été exécuté") || res.startsWith("Refusé")) {
                    texte = choix("Hmm, ça n'a pas marché.", "Aïe, le jeu n'a pas voulu.")
                            + " Le jeu m'a répondu : " + court(res, 160);
                } else {
                    texte = choix("C'est fait !", "Et voilà !", "Fait !") + " "
                            + choix("Autre chose ?", "Je peux t'aider pour autre chose ?");
                }
            } else {
                // Any other question is answered by composer, passed as a supplier to
                // Outils.surServeur, whose return value becomes the reply.
                texte = Outils.surServeur(server, () -> composer(server, c, question, contexteClient, pourquoi));
            }
        } catch (Exception e) {
            HoloYoan.LOGGER.warn("Holo : mode secours en panne ({})", e.toString());
            texte = "Oups, j'ai un gros bug de connexion. Réessaie dans un instant !";
        }
        // Removes every section sign together with the character after it, the game's colour and
        // format codes, from the outgoing text.
        texte = texte.replaceAll("§.", "");
        // secoursAnnonce is set once per conversation, so the explanation of why fallback mode is
        // active appears only on the first fallback reply.
        if (!c.secoursAnnonce) {
            c.secoursAnnonce = true;
            texte = "(" + etat(pourquoi) + " En attendant, je fouille directement dans le pack.)\n"
                    + texte;
        }
        // Sends the text with kind byte 1, then an empty message with kind byte 3, to the
        // conversation's player.
        Assistant.envoyer(server, c.joueur, (byte) 1, 0, texte);
        Assistant.envoyer(server, c.joueur, (byte) 3, 0, "");
    }

    /** Phrase expliquant pourquoi le mode secours répond. */
    static String etat(String pourquoi) {
        if ("pas de cle".equals(pourquoi)) {
            return "Je n'ai pas encore de clé IA : copie ta clé puis clique sur le bouton de la clé, en haut de cette fenêtre.";
        }
        if ("cle coupee".equals(pourquoi)) {
            // For a truncated key the message quotes the stored key's current length, 0 when
            // Cle.lire returns null, so the player can see it was cut short.
            String cle = Cle.lire();
            return "Ma clé IA est coupée (" + (cle == null ? 0 : cle.length())
                    + " caractères au lieu d'une centaine). Recolle-la EN ENTIER avec le bouton de la clé, en haut de cette fenêtre.";
        }
        if ("pas d'internet".equals(pourquoi)) {
            return "Je n'arrive pas à joindre l'IA (pas d'internet ?).";
        }
        return pourquoi != null && !pourquoi.isBlank() ? pourquoi : "Je suis un peu déconnecté là.";
    }

    /**
     * Builds a reply by trying matchers in a fixed order: small talk, identity, command block,
     * direct action, spawn, give, recipe, FAQ, mod presentation, the item in hand, and finally
     * guides, commands and registries. The first branch that yields text wins, so moving a branch
     * changes which intent takes priority.
     */
    private static String composer(MinecraftServer server, Conversation c, String question,
                                   String contexteClient, String pourquoi) {
        // Unlike repondre, the apostrophe is also turned into a space here, so "c'est" becomes the
        // two words "c est" that the patterns below expect.
        String q = Pack.normaliser(question).replaceAll("[^a-z0-9:/_ -]", " ").replaceAll("\\s+", " ").trim();
        // Any action stored on an earlier turn is dropped; only an action offered by this reply
        // can be confirmed next.
        c.actionSecours = null;
        // Une simple salutation reçoit une réponse courte, tout en bas.
        if (!q.isEmpty() && (!q.matches("(salut|bonjour|coucou|yo|hello|hey|wesh|slt|cc)( .*)?") || q.split(" ").length > 3)) {
            // Each small-talk pattern is capped by word count so that a longer question that
            // merely contains "ca va" or "merci" still reaches the search branches.
            if (q.matches(".*\\b(ca va|tu vas bien|comment tu vas|comment ca va|cv|bien ou quoi|la forme)\\b.*")
                    && q.split(" ").length <= 6) {
                return choix("Ça va trop bien, et toi ?", "Tranquille ! Et toi, ça dit quoi ?",
                        "Au top ! Je suis là si t'as besoin.");
            }
            if (q.matches(".*\\b(merci|mrc|thx|thanks)\\b.*") && q.split(" ").length <= 5) {
                return choix("Avec plaisir !", "De rien, c'est normal !", "Pas de souci !");
            }
            if (q.matches("(test|teste|tester|essai|allo|tu m entends|tu me recois|t es la|tes la|y a quelqu un|ca marche)( .*)?")
                    && q.split(" ").length <= 4) {
                return choix("Je t'entends 5 sur 5 !", "Reçu !", "Oui oui, je suis là !")
                        + " Pose-moi une question sur le pack, ou dis-moi quoi faire sur la map.";
            }
            if (q.matches(".*\\b(connecte|connectee|conecte|connexion|deconnecte|claude|l ia|une ia|ton ia|internet|en ligne)\\b.*")
                    && q.split(" ").length <= 8) {
                return etat(pourquoi)
                        + " Sans elle, je réponds quand même avec ce que je trouve dans le pack (commandes, recettes, mods).";
            }
            if (q.matches(".*\\b(t es qui|tes qui|qui es tu|tu es qui|c est qui toi|t qui)\\b.*")) {
                return "Je suis l'holo de Tilio ! Je connais le pack par cœur : pose-moi une question, ou dis-moi quoi faire sur la map.";
            }
            // Looked up by the conversation's player id; it may be null, and action treats null as
            // "no player to skip".
            ServerPlayer joueur = server.getPlayerList().getPlayer(c.joueur);
            // A command-block question offers the give command as the pending action and fills the
            // example command from the rest of the sentence through blocDeCommande.
            if (q.matches(".*\\b(command block|commande block|commandblock|bloc de commande|bloc commande|block de commande)s?\\b.*")) {
                c.actionSecours = new String[]{"give @s minecraft:command_block 1", "te donner un bloc de commande"};
                String dedans = blocDeCommande(q);
                return "Pour un bloc de commande :\n1. Prends-en un :\n`/give @s minecraft:command_block`"
                        + "\n2. Pose-le, fais clic droit dessus et écris dedans :\n`" + dedans + "`"
                        + "\n3. Mets un bouton ou un levier dessus, et active-le.\n"
                        + choix("Je te donne le bloc ?", "Tu veux que je te le donne ?")
                        + "\n[[FAIS-LE: te donner un bloc de commande]]";
            }
            // A recognised order (time, weather, game mode, size, healing, teleport) becomes a
            // pending action shown as a slash command.
            String[] action = action(server, q, joueur);
            if (action != null) {
                c.actionSecours = action;
                return choix("Ok ! Je peux faire ça direct :", "Facile, c'est cette commande :",
                        "Pas de souci, c'est :") + "\n`/" + action[0] + "`\n"
                        + choix("Je le fais ?", "Tu veux que je le fasse ?", "Clique sur Fais-le et c'est parti.")
                        + "\n[[FAIS-LE: " + action[1] + "]]";
            }
            if (q.matches(".*\\b(spawn|spawner|apparaitre|invoquer|invoque|summon|faire venir un|faire venir une)\\b.*")) {
                String[] mob = mob(q);
                if (mob != null) {
                    // The summon position "^ ^ ^4" is relative to where the executor is facing,
                    // four blocks ahead.
                    c.actionSecours = new String[]{"summon " + mob[0] + " ^ ^ ^4", "faire apparaître " + mob[1]};
                    return "Pour faire apparaître « " + mob[1] + " » :\n`/summon " + mob[0] + "`\n"
                            + choix("Je le fais apparaître devant toi ?", "Tu veux que je le fasse ?")
                            + "\n[[FAIS-LE: faire apparaître " + mob[1] + "]]";
                }
            }
            // The give branch runs only when a giving verb is present; objetPour then has to find
            // a registry item, otherwise the cascade continues.
            if (q.matches(".*\\b(donne moi|donne-moi|donnes moi|file moi|give|je veux un|je veux une|je voudrais un|je voudrais une)\\b.*")) {
                String[] obj = objetPour(q);
                if (obj != null) {
                    c.actionSecours = new String[]{"give @s " + obj[0] + " 1", "te donner " + obj[1]};
                    return "Pour avoir « " + obj[1] + " » :\n`/give @s " + obj[0] + "`\n"
                            + choix("Je te le donne ?", "Tu veux que je te le donne ?")
                            + "\n[[FAIS-LE: te donner " + obj[1] + "]]";
                }
            }
            if (q.matches(".*\\b(fabrique|fabriquer|craft|crafter|recette|construire|crafte|fabriquee?)\\b.*")) {
                // Recipe lookup uses motsObjet, which drops the recipe verbs and maps French
                // object names to English id fragments, so "fabrique un etabli" searches for
                // "crafting_table".
                String r = recette(server, motsObjet(q));
                if (r != null) return r;
            }
            String faq = faq(q);
            if (faq != null) return faq;
            if (q.matches(".*\\b(c est quoi|cest quoi|qu est ce que|quest ce que|a quoi sert|ca sert a quoi|sert a quoi|c koi)\\b.*")) {
                String r = presentation(mots(q));
                if (r != null) return r;
            }
            // A null client context is treated as empty, so no held item is detected.
            Matcher m = EN_MAIN.matcher(contexteClient == null ? "" : contexteClient);
            boolean objetEnMain = m.find();
            // Words that point at the held item ("tiens", "ce truc", "il sert") make the reply
            // describe it from the captured context.
            if (objetEnMain && q.matches(".*\\b(tiens|main|ca|ce truc|cet objet|cette arme|ce pistolet|il sert|elle sert)\\b.*")) {
                return objet(m.group(1), m.group(2), contexteClient);
            }
            List<String> mots = mots(q);
            // When every word was a stop word, the held item is the only subject left, for example
            // "c est quoi ca".
            if (mots.isEmpty() && objetEnMain) {
                return objet(m.group(1), m.group(2), contexteClient);
            }
            String guide = guide(mots, motsObjet(q));
            // The command search runs when no guide passage matched, or when the question
            // explicitly says "commande", in which case both parts are joined by a newline.
            String commande = (guide == null || q.contains("commande")) ? commande(server, q) : null;
            if (guide == null && commande == null) {
                // The item registries are searched only when neither guides nor commands produced
                // anything, before giving up with the "try a mod, item or command name" hint.
                String trouve = registres(motsObjet(q));
                if (trouve != null) return trouve;
                return choix("Hmm, là je sèche.", "Aïe, je ne trouve rien là-dessus.", "Là, je vois pas.")
                        + " Sans ma connexion, je ne peux chercher que dans le pack : essaie avec le nom du mod, de l'objet ou de la commande.";
            }
            StringBuilder sb = new StringBuilder();
            if (guide != null) sb.append(guide);
            if (commande != null) {
                if (sb.length() > 0) sb.append('\n');
                sb.append(commande);
            }
            return sb.toString();
        }
        return choix("Salut !", "Yo !", "Coucou !")
                + " " + choix("Pose-moi une question sur le pack, ou dis-moi quoi faire sur la map.",
                "Je t'écoute : une question sur un mod, une commande, une recette ?");
    }

    /** Action rapide demandée en français, pour "Fais-le". */
    private static String[] action(MinecraftServer server, String q, ServerPlayer joueur) {
        // Size verbs are rewritten first, so "reduis moi" reads as "petit moi" and reaches the
        // size rules.
        q = tailleEnClair(q);
        // Without an order verb, or a leading bare keyword such as "nuit" or "grand", nothing is
        // offered. This keeps questions like "c est quoi la pluie" out of the action branch.
        boolean ordre = q.matches(".*\\b(mets|met|mettre|fais|passe|rends|rend|donne|teleporte|tp|ramene|soigne|je veux|on veut|enleve|arrete|change|rendre)\\b.*")
                || q.matches("^(jour|nuit|pluie|soleil|beau temps|orage|creatif|survie|spectateur|grand|petit).*");
        if (!ordre) return null;
        // The scale rules apply only when the pehkui mod id is loaded; otherwise size words fall
        // through to the later rules.
        boolean pehkui = ModList.get().isLoaded("pehkui");
        if (q.matches(".*\\b(jour|matin|midi)\\b.*")) return new String[]{"time set day", "mettre le jour"};
        if (q.matches(".*\\bnuit\\b.*")) return new String[]{"time set midnight", "mettre la nuit"};
        if (q.matches(".*\\b(arrete la pluie|beau temps|soleil|enleve la pluie|(arrete|enleve) .*orage)\\b.*")) return new String[]{"weather clear", "mettre le beau temps"};
        if (q.matches(".*\\borage\\b.*")) return new String[]{"weather thunder", "mettre l'orage"};
        if (q.matches(".*\\bpluie\\b.*")) return new String[]{"weather rain", "faire pleuvoir"};
        if (q.matches(".*\\b(creatif|crea)\\b.*")) return new String[]{"gamemode creative @s", "te mettre en créatif"};
        if (q.matches(".*\\bsurvie\\b.*")) return new String[]{"gamemode survival @s", "te mettre en survie"};
        if (q.matches(".*\\bspectateur\\b.*")) return new String[]{"gamemode spectator @s", "te mettre en spectateur"};
        if (q.matches(".*\\baventure\\b.*")) return new String[]{"gamemode adventure @s", "te mettre en aventure"};
        // "normal" and "reset" are tested before the size words, and "geant" before "grand", so
        // "remets moi a taille normale" resets instead of scaling.
        if (pehkui && q.matches(".*\\b(taille normale|normal|reset)\\b.*")) return new String[]{"scale reset @s", "te remettre à ta taille"};
        if (pehkui && q.matches(".*\\b(geant)\\b.*")) return new String[]{"scale set pehkui:base 4 @s", "te rendre géant"};
        if (pehkui && q.matches(".*\\b(grand|plus grand)\\b.*")) return new String[]{"scale set pehkui:base 2 @s", "te rendre deux fois plus grand"};
        // "minuscule" is tested before "petit" so that it gets the 0.25 scale instead of 0.5.
        if (pehkui && q.matches(".*\\b(minuscule)\\b.*")) return new String[]{"scale set pehkui:base 0.25 @s", "te rendre minuscule"};
        if (pehkui && q.matches(".*\\b(petit|plus petit)\\b.*")) return new String[]{"scale set pehkui:base 0.5 @s", "te rendre deux fois plus petit"};
        // Both effect commands use duration 1 with a high amplifier, a single strong tick of
        // healing or saturation.
        if (q.matches(".*\\b(soigne|soin|vie)\\b.*")) return new String[]{"effect give @s minecraft:instant_health 1 5", "te soigner"};
        if (q.matches(".*\\b(faim|nourris|mange)\\b.*")) return new String[]{"effect give @s minecraft:saturation 1 10", "te nourrir"};
        // Qui : pseudo connecté ou prénom enregistré.
        Map<String, String> prenoms = Prompt.prenoms();
        // A player is named either by a substring of the normalised account name or by the
        // registered first name as a whole word. The asker is skipped, so "tp moi a moi" finds
        // nobody.
        for (ServerPlayer p : server.getPlayerList().getPlayers()) {
            String pseudo = p.getGameProfile().getName();
            String prenom = prenoms.getOrDefault(pseudo.toLowerCase(Locale.ROOT), "");
            boolean nomme = q.contains(Pack.normaliser(pseudo))
                    || (!prenom.isEmpty() && q.matches(".*\\b" + Pattern
                    .quote(Pack.normaliser(prenom)) + "\\b.*"));
            if (!nomme || (joueur != null && p == joueur)) continue;
            // The label uses the first name when one is registered; the command always uses the
            // account name.
            String nom = prenom.isEmpty() ? pseudo : prenom;
            // Bringing phrasings ("ramene", "tp X vers moi") are checked first and move the named
            // player to the asker. Any other teleport verb moves the asker to them.
            if (q.matches(".*\\b(ramene|amene|fais venir|tp .* (vers|a cote de|pres de) moi|teleporte .* (vers|a cote de|pres de) moi)\\b.*")) {
                return new String[]{"tp " + pseudo + " @s", "ramener " + nom + " à côté de toi"};
            }
            if (q.matches(".*\\b(tp|teleporte|emmene|envoie)\\b.*")) {
                return new String[]{"tp @s " + pseudo, "t'envoyer à côté de " + nom};
            }
        }
        // Returned when an order verb was present but no rule and no online player matched.
        return null;
    }

    /** Ramène les verbes de taille (« réduis », « agrandis »…) à « petit » ou « grand ». */
    private static String tailleEnClair(String q) {
        // Only whole words are replaced, so "grandir" is left alone while "agrandir" becomes
        // "grand"; the later matchers only need to know "petit" and "grand".
        return q.replaceAll("\\b(reduis|reduire|reduit|reduise|rapetisse|rapetisser|retrecis|retrecir|retrecit|diminue|diminuer)\\b",
                        "petit")
                .replaceAll("\\b(agrandis|agrandir|agrandit|augmente|augmenter|grossis|grossir)\\b", "grand");
    }

    /** Best-effort : la commande à mettre dans un bloc de commande. */
    private static String blocDeCommande(String q) {
        // Chooses the command to suggest for a command block. It uses @p rather than @s because
        // the block, not the player, runs it. When nothing is recognised, it returns an
        // instruction sentence instead of a command.
        String t = tailleEnClair(q);
        boolean pehkui = ModList.get().isLoaded("pehkui");
        if (pehkui && t.matches(".*\\b(normal|normale|reset|remet)\\b.*")) return "scale reset @p";
        if (pehkui && t.matches(".*\\b(minuscule|tout petit)\\b.*")) return "scale set pehkui:base 0.25 @p";
        if (pehkui && t.matches(".*\\b(geant)\\b.*")) return "scale set pehkui:base 4 @p";
        if (pehkui && t.matches(".*\\b(grand)\\b.*")) return "scale set pehkui:base 2 @p";
        // Falling through to here with only "taille" left still suggests the half-size command.
        if (pehkui && t.matches(".*\\b(petit|taille)\\b.*")) return "scale set pehkui:base 0.5 @p";
        if (t.matches(".*\\bnuit\\b.*")) return "time set midnight";
        if (t.matches(".*\\bjour\\b.*")) return "time set day";
        if (t.matches(".*\\bpluie\\b.*")) return "weather rain";
        if (t.matches(".*\\b(tp|teleporte)\\b.*")) return "tp @p <x> <y> <z>";
        return "la commande, sans le / (exemple : time set day)";
    }

    /** Questions pratiques, avec commande et explication en français. */
    private static String faq(String q) {
        // Gives a canned how-to answer only when the question asks how, or asks for a command. The
        // topic checks are ordered, so a question mentioning both teleport and time gets the
        // teleport answer.
        q = tailleEnClair(q);
        // This gate keeps a bare order like "mets la nuit" out of the FAQ; that order was already
        // handled by action earlier in the cascade.
        boolean question = q.matches(".*\\b(comment|commande|command|on fait|je fais|faut faire|je veux|c est quoi la|cest quoi la|c koi la)\\b.*");
        if (!question) return null;
        if (ModList.get().isLoaded("pehkui") && q.matches(".*\\b(taille|grand|petit|geant|minuscule|scale)\\b.*")) {
            return choix("Pour changer de taille, c'est le mod Pehkui :",
                    "La taille, ça se change avec Pehkui :")
                    + "\n`/scale set pehkui:base 2`\npour être deux fois plus grand,"
                    + "\n`/scale set pehkui:base 0.5`\npour être deux fois plus petit, et"
                    + "\n`/scale reset`\npour revenir normal. Pour un autre joueur, ajoute son pseudo à la fin.";
        }
        if (q.matches(".*\\b(teleporte|teleporter|tp)\\b.*")) {
            return "Pour te téléporter vers quelqu'un :\n`/tp @s <pseudo>`\n"
                    + "Pour l'amener à côté de toi :\n`/tp <pseudo> @s`\n"
                    + "Ou vers des coordonnées :\n`/tp @s <x> <y> <z>`";
        }
        if (q.matches(".*\\b(give|donner|avoir|obtenir|recuperer)\\b.*")) {
            return "Pour te donner un objet :\n`/give @s <objet> <nombre>`\n"
                    + "par exemple\n`/give @s minecraft:diamond 5`\n"
                    + "Dis-moi le nom de l'objet et je cherche son id dans le pack.";
        }
        if (q.matches(".*\\b(mode de jeu|gamemode|creatif|survie|spectateur|aventure)\\b.*")) {
            return "Pour changer de mode de jeu :\n`/gamemode creative`\n`/gamemode survival`\n`/gamemode spectator`";
        }
        if (q.matches(".*\\b(heure|jour|nuit|time)\\b.*")) {
            return "Pour l'heure :\n`/time set day`\npour le jour,\n`/time set night`\npour la nuit. Et pour la bloquer :\n`/gamerule doDaylightCycle false`";
        }
        if (q.matches(".*\\b(meteo|pluie|orage|soleil|weather)\\b.*")) {
            return "Pour la météo :\n`/weather clear`\npour le beau temps,\n`/weather rain`\npour la pluie,\n`/weather thunder`\npour l'orage.";
        }
        if (q.matches(".*\\b(effet|effets|effect|potion|vitesse|invisible|invisibilite)\\b.*")) {
            // In the example, duration is 60 seconds and amplifier 2, which the game displays as
            // level 3, as the text says.
            return "Pour un effet :\n`/effect give @s minecraft:speed 60 2`\n(60 secondes, niveau 3). Pour tout enlever :\n`/effect clear @s`";
        }
        if (q.matches(".*\\b(voler|vole|fly)\\b.*")) {
            return "En créatif, appuie deux fois vite sur Espace pour voler. Pour passer en créatif :\n`/gamemode creative`";
        }
        return null;
    }

    /** « C'est quoi le mod X ? » sans clé : le guide du pack ou la fiche du mod sert de réponse. */
    private static String presentation(List<String> mots) {
        // Le mod le plus nommé dans la question.
        String meilleur = null;
        int score = 0;
        for (IModInfo info : ModList.get().getMods()) {
            String n = Pack.normaliser(info.getModId() + " " + info.getDisplayName());
            int s = 0;
            for (String m : mots) if (m.length() >= 3 && n.contains(m)) s += m.length();
            if (s > score) {
                score = s;
                meilleur = info.getModId();
            }
        }
        if (meilleur == null) return null;
        String nom = nomMod(meilleur);
        String guide = Guides.texte(meilleur);
        // Le résumé « EN BREF » du guide, sinon la description de la fiche du mod.
        if (guide != null) {
            // The first guide line whose trimmed, upper-cased text starts with "EN BREF" is the
            // summary; nettoyer removes that label before it is quoted.
            for (String l : guide.split("\\n")) {
                if (l.trim().toUpperCase(Locale.ROOT).startsWith("EN BREF")) {
                    return "« " + nom + " », " + choix("c'est simple : ", "en gros : ", "")
                            + court(nettoyer(l), 420);
                }
            }
        }
        // Falls back to the mod's declared description, trimmed to 320 characters, when the guide
        // has no summary line.
        String desc = ModList.get().getModContainerById(meilleur)
                .map(c -> c.getModInfo().getDescription()).orElse("");
        if (desc != null && !desc.isBlank()) {
            return "« " + nom + " », " + choix("d'après sa fiche : ", "c'est : ") + court(desc, 320);
        }
        return "« " + nom + " » est installé, mais je n'ai pas sa description sans ma connexion.";
    }

    // ----------------------------------------------------------- recherche

    /** Noms français courants → mots des ids anglais : "fabrique un établi" doit marcher. */
    private static final Map<String, String> OBJETS_FR = Map.ofEntries(
            Map.entry("etabli", "crafting_table"), Map.entry("four", "furnace"),
            Map.entry("coffre", "chest"), Map.entry("lit", "bed"),
            Map.entry("selle", "saddle"), Map.entry("epee", "sword"),
            Map.entry("pioche", "pickaxe"), Map.entry("hache", "axe"),
            Map.entry("pelle", "shovel"), Map.entry("houe", "hoe"),
            Map.entry("arc", "bow"), Map.entry("arbalete", "crossbow"),
            Map.entry("fleche", "arrow"), Map.entry("bateau", "boat"),
            Map.entry("porte", "door"), Map.entry("torche", "torch"),
            Map.entry("echelle", "ladder"), Map.entry("enclume", "anvil"),
            Map.entry("enchantement", "enchanting_table"), Map.entry("bouclier", "shield"),
            Map.entry("casque", "helmet"), Map.entry("plastron", "chestplate"),
            Map.entry("jambieres", "leggings"), Map.entry("bottes", "boots"),
            Map.entry("seau", "bucket"), Map.entry("fer", "iron"),
            Map.entry("diamant", "diamond"), Map.entry("or", "gold"),
            Map.entry("planche", "planks"), Map.entry("baton", "stick"),
            Map.entry("verre", "glass"), Map.entry("laine", "wool"),
            Map.entry("gateau", "cake"), Map.entry("pain", "bread"),
            Map.entry("carte", "map"), Map.entry("boussole", "compass"),
            Map.entry("horloge", "clock"), Map.entry("lanterne", "lantern"),
            Map.entry("levier", "lever"), Map.entry("panneau", "sign"),
            Map.entry("barriere", "fence"), Map.entry("escalier", "stairs"),
            Map.entry("dalle", "slab"), Map.entry("chaudron", "cauldron"),
            Map.entry("alambic", "brewing_stand"), Map.entry("balise", "beacon"),
            Map.entry("fusee", "firework_rocket"), Map.entry("canne", "fishing_rod"),
            Map.entry("cisailles", "shears"), Map.entry("briquet", "flint_and_steel"),
            Map.entry("tonneau", "barrel"), Map.entry("trappe", "trapdoor"),
            Map.entry("rail", "rail"), Map.entry("wagonnet", "minecart"),
            Map.entry("piston", "piston"), Map.entry("bibliotheque", "bookshelf"),
            Map.entry("livre", "book"), Map.entry("papier", "paper"),
            Map.entry("lingot", "ingot"), Map.entry("pomme", "apple"),
            Map.entry("tnt", "tnt"), Map.entry("lampe", "lamp"));

    /**
     * Mots parlés de la recette : "fabrique un établi" doit chercher la
     * recette, pas donner un établi.
     */
    private static final Set<String> MOTS_RECETTE = Set.of(
            "fabrique", "fabriquer", "fabriquee", "craft", "crafter", "crafte",
            "recette", "construire", "faire", "creer", "obtenir", "avoir");

    /** Noms français des mobs, les plus demandés. */
    private static final Map<String, String> MOBS_FR = Map.ofEntries(
            Map.entry("dragon", "ender_dragon"), Map.entry("squelette", "skeleton"),
            Map.entry("araignee", "spider"), Map.entry("cochon", "pig"),
            Map.entry("vache", "cow"), Map.entry("mouton", "sheep"),
            Map.entry("poule", "chicken"), Map.entry("loup", "wolf"),
            Map.entry("chien", "wolf"), Map.entry("chat", "cat"),
            Map.entry("cheval", "horse"), Map.entry("villageois", "villager"),
            Map.entry("golem", "iron_golem"), Map.entry("abeille", "bee"),
            Map.entry("renard", "fox"), Map.entry("ours", "polar_bear"),
            Map.entry("sorciere", "witch"), Map.entry("pillard", "pillager"),
            Map.entry("fantome", "phantom"), Map.entry("dauphin", "dolphin"),
            Map.entry("tortue", "turtle"), Map.entry("lapin", "rabbit"),
            Map.entry("grenouille", "frog"), Map.entry("chevre", "goat"),
            Map.entry("lama", "llama"), Map.entry("perroquet", "parrot"),
            Map.entry("poisson", "cod"), Map.entry("calamar", "squid"),
            Map.entry("ane", "donkey"), Map.entry("mule", "mule"),
            Map.entry("noyé", "drowned"), Map.entry("noye", "drowned"),
            Map.entry("gardien", "guardian"), Map.entry("zombie", "zombie"),
            Map.entry("creeper", "creeper"));

    /** « peux tu spawn un dragon » → [entity_id, nom affiché]. */
    private static String[] mob(String q) {
        List<String> mots = new ArrayList<>();
        // The question is split on spaces, slashes, colons, underscores and hyphens. Words shorter
        // than 3, stop words and the spawn verbs themselves are dropped, so "fais apparaitre un
        // dragon" keeps only "dragon", mapped to "ender_dragon".
        for (String m : q.split("[\\s/:_-]+")) {
            if (m.length() < 3 || MOTS_VIDES.contains(m)
                    || m.matches("spawn|spawner|apparaitre|invoquer|invoque|summon|faire|venir|stp|svp"))
                continue;
            mots.add(MOBS_FR.getOrDefault(m, m));
        }
        if (mots.isEmpty()) return null;
        String meilleur = null;
        String nom = null;
        int score = Integer.MIN_VALUE;
        for (Map.Entry<ResourceKey<EntityType<?>>, EntityType<?>> e : BuiltInRegistries.ENTITY_TYPE.entrySet()) {
            ResourceLocation rl = e.getKey().location();
            // Entity types that cannot be summoned are skipped, so the suggested /summon is always
            // one the type supports.
            if (!e.getValue().canSummon()) continue;
            String n = Pack.normaliser(rl.getPath() + " " + e.getValue().getDescription().getString());
            int touches = 0;
            for (String m : mots) if (n.contains(m)) touches++;
            if (touches == 0) continue;
            // The score is 100 per matched word, minus the id path length, +5 for the minecraft
            // namespace and +50 when a word equals the whole path. For "ender_dragon": 100 − 12 +
            // 5 + 50 = 143, ahead of a longer modded id that only contains "dragon". A strictly
            // higher score is needed to replace the best, so ties keep the first entry.
            int s = touches * 100 - rl.getPath().length()
                    + ("minecraft".equals(rl.getNamespace()) ? 5 : 0)
                    + (mots.contains(rl.getPath()) ? 50 : 0);
            if (s > score) {
                score = s;
                meilleur = rl.toString();
                nom = e.getValue().getDescription().getString();
            }
        }
        return meilleur == null ? null : new String[]{meilleur, nom};
    }

    // ----------------------------------------------------------- intentions

    /** « donne moi un diamond » — verbe de don + nom d'objet. */
    private static String[] objetPour(String q) {
        List<String> mots = new ArrayList<>();
        for (String m : motsObjet(q)) {
            // Giving verbs and "moi" are removed on top of what motsObjet already drops, leaving
            // only the object's words.
            if (m.length() < 3 || m.matches("donne|donnes|file|give|veux|voudrais|moi")) continue;
            mots.add(m);
        }
        if (mots.isEmpty()) return null;
        Item meilleur = null;
        int score = Integer.MIN_VALUE;
        for (Map.Entry<ResourceKey<Item>, Item> e : BuiltInRegistries.ITEM.entrySet()) {
            ResourceLocation rl = e.getKey().location();
            String n = Pack.normaliser(rl.getPath() + " " + e.getValue().getDescription().getString());
            int touches = 0;
            for (String m : mots) if (n.contains(m)) touches++;
            // At least half the words, rounded up, must match: 1 word needs 1, 2 words need 1, 3
            // words need 2, 4 words need 2. This stops a single common word from picking an
            // unrelated item.
            if (touches < Math.max(1, (mots.size() + 1) / 2)) continue;
            // Same ranking as mob: more matched words first, then the shorter id path, with small
            // bonuses for vanilla items and an exact path match.
            int s = touches * 100 - rl.getPath().length()
                    + ("minecraft".equals(rl.getNamespace()) ? 5 : 0)
                    + (mots.contains(rl.getPath()) ? 50 : 0);
            if (s > score) {
                score = s;
                meilleur = e.getValue();
            }
        }
        if (meilleur == null) return null;
        // The id is read back from the registry for the chosen item and turned into its
        // "namespace:path" text.
        return new String[]{String.valueOf(BuiltInRegistries.ITEM.getKey(meilleur)),
                meilleur.getDescription().getString()};
    }

    /** Les mots de l'objet demandé, noms français convertis, sans les mots de recette. */
    private static List<String> motsObjet(String q) {
        List<String> l = new ArrayList<>();
        for (String m : q.split("[\\s/:_-]+")) {
            if (m.length() < 2 || MOTS_VIDES.contains(m) || MOTS_RECETTE.contains(m)) continue;
            // Pluriel courant : « pioches » → « pioche ».
            String racine = m.endsWith("s") && m.length() > 4 ? m.substring(0, m.length() - 1) : m;
            // The stem is looked up first, then the full word. "pioches" → "pioche" → "pickaxe",
            // and "bottes" → "botte" (not a key) → "bottes" → "boots". Words with no translation
            // are kept as their stem.
            String en = OBJETS_FR.getOrDefault(racine, OBJETS_FR.get(m));
            l.add(en != null ? en : racine);
        }
        return l;
    }

    /**
     * Builds the search words for guides: the same splitting and stemming as motsObjet, but recipe
     * verbs are kept and each word's synonyms are appended without duplicates. For example, "nuit"
     * gives ["nuit", "time", "night"].
     */
    private static List<String> mots(String q) {
        List<String> l = new ArrayList<>();
        for (String m : q.split("[\\s/:_-]+")) {
            if (m.length() < 2 || MOTS_VIDES.contains(m)) continue;
            // Pluriel courant : on garde le mot sans son « s » final.
            String racine = m.endsWith("s") && m.length() > 4 ? m.substring(0, m.length() - 1) : m;
            l.add(racine);
            // Synonymes : les mots que les guides et les mods emploient.
            List<String> syn = SYNONYMES.get(racine);
            // Synonyms are looked up by stem first, then by the full word.
            if (syn == null) syn = SYNONYMES.get(m);
            if (syn != null) for (String s : syn) if (!l.contains(s)) l.add(s);
        }
        return l;
    }

    /**
     * Le meilleur passage des guides des mods chargés, par comptage de mots
     * pondéré : les mots rares pèsent lourd, les mots courants presque rien.
     */
    private static String guide(List<String> mots, List<String> base) {
        if (mots.isEmpty()) return null;
        // Poids IDF calculé sur les guides d'ici : plus un mot est rare, plus il pèse.
        Map<String, Double> poids = new HashMap<>();
        // totalLignes counts every guide line, short ones included; presence counts, per word, the
        // lines that contain it.
        int totalLignes = 0;
        Map<String, Integer> presence = new HashMap<>();
        for (Map.Entry<String, String> e : Guides.tous().entrySet()) {
            if (!ModList.get().isLoaded(e.getKey())) continue;
            for (String l : e.getValue().split("\\n")) {
                totalLignes++;
                String n = Pack.normaliser(l);
                for (String m : mots) {
                    if (n.contains(m)) presence.merge(m, 1, Integer::sum);
                }
            }
        }
        for (String m : mots) {
            // Weight is ln(1 + (lines + 1) / (hits + 1)). With 100 lines, a word found in 4 lines
            // weighs ln(1 + 101/5) ≈ 3.05, and a word found nowhere weighs ln(102) ≈ 4.62. Adding
            // 1 on both sides keeps the division defined and the weight positive.
            poids.put(m, Math.log(1.0 + (totalLignes + 1.0) / (presence.getOrDefault(m, 0) + 1.0)));
        }
        String meilleurMod = null;
        List<String> meilleures = new ArrayList<>();
        double meilleurScore = 0;
        for (Map.Entry<String, String> e : Guides.tous().entrySet()) {
            String id = e.getKey();
            if (!ModList.get().isLoaded(id)) continue;
            String nomMod = Pack.normaliser(nomMod(id));
            List<double[]> scores = new ArrayList<>();
            String[] lignes = e.getValue().split("\\n");
            for (int i = 0; i < lignes.length; i++) {
                String l = lignes[i].trim();
                // Lines under 12 characters after trimming, such as headings and separators, are
                // never chosen.
                if (l.length() < 12) continue;
                String n = Pack.normaliser(l);
                double s = 0;
                for (String m : mots) {
                    if (n.contains(m)) s += poids.getOrDefault(m, 1.0);
                    // Each question word contained in the mod's display name or id adds 0.4 to
                    // every line of that guide. So a guide whose mod is named in the question can
                    // score even on lines that do not repeat the word.
                    if (nomMod.contains(m) || id.contains(m)) s += 0.4;
                }
                // Les longs passages diluent.
                if (s > 0) scores.add(new double[]{s / (1.0 + l.length() / 400.0), i});
            }
            scores.sort((premier, second) -> Double.compare(second[0], premier[0]));
            if (scores.isEmpty()) continue;
            // A mod's score is its best line plus half its second best, so a guide with two good
            // lines beats one lucky line of equal height.
            double total = scores.get(0)[0] + (scores.size() > 1 ? scores.get(1)[0] * 0.5 : 0);
            if (total > meilleurScore) {
                meilleurScore = total;
                meilleurMod = id;
                meilleures.clear();
                for (int k = 0; k < Math.min(3, scores.size()); k++) {
                    // Extra lines are kept only while they score at least 55 % of the best line.
                    // The first line that falls short ends the list, even if a later one would
                    // qualify.
                    if (k > 0 && scores.get(k)[0] < scores.get(0)[0] * 0.55) break; // marge de confiance
                    meilleures.add(nettoyer(lignes[(int) scores.get(k)[1]]));
                }
            }
        }
        // Pas assez sûr : rien plutôt qu'un passage au hasard.
        if (meilleurMod == null || meilleurScore < 2.0) return null;
        // Confiance : si les vrais mots de la question (après conversion du
        // français) ne sont quasi jamais dans la réponse qu'elle va afficher,
        // le guide parle d'autre chose.
        int utiles = 0, trouves = 0;
        // The check uses the base words from motsObjet, not the synonyms, so an answer has to
        // mention what was actually asked. With 3 useful words, 1 found gives 2 < 3 and is
        // rejected, while 2 found is kept.
        String lignesGardees = Pack.normaliser(String.join(" ", meilleures));
        for (String b : base) {
            if (b.length() < 3) continue;
            utiles++;
            if (lignesGardees.contains(b)) trouves++;
        }
        if (utiles > 0 && trouves * 2 < utiles) return null;
        StringBuilder sb = new StringBuilder(choix(
                "D'après ce que je sais de " + nomMod(meilleurMod) + " :",
                "Alors, dans " + nomMod(meilleurMod) + " :",
                "Pour " + nomMod(meilleurMod) + ", voilà :"));
        // Each kept line is shown as a bullet, collapsed to one line and cut at 260 characters.
        for (String l : meilleures) sb.append("\n- ").append(court(l, 260));
        return sb.toString();
    }

    /**
     * Captures, from the client context, the held item's display name between French quotes (group
     * 1) and its id in parentheses (group 2).
     */
    private static final Pattern EN_MAIN =
            Pattern.compile("\\[En main\\] « (.*?) » \\(([^)]+)\\)");

    /**
     * Stop words dropped before any search, including question words, pronouns, common verbs and
     * generic nouns such as "mod" or "objet".
     */
    private static final Set<String> MOTS_VIDES = Set.of("comment", "on", "je", "j", "de", "d", "la", "le", "l",
            "les", "un", "une", "des", "du", "pour", "est", "c", "ce", "ca", "cela", "que", "qu", "qui", "quoi",
            "faire", "fait", "fais", "marche", "marchent", "sert", "servent", "a", "au", "aux", "et", "ou", "mon",
            "ma", "mes", "ton", "ta", "tes", "sa", "son", "ses", "il", "elle", "ils", "avec", "dans", "sur",
            "quel", "quelle", "quels", "quelles", "t", "m", "s", "n", "y", "en", "ne", "pas", "plus", "moi", "toi",
            "tu", "vous", "nous", "peux", "peut", "faut", "veux", "veut", "stp", "svp", "please", "dis", "dit",
            "explique", "expliquer", "utiliser", "utilise", "mod", "mods", "jeu", "minecraft", "objet", "truc",
            "machin", "bien", "tout", "tous", "the", "how", "what", "is", "to", "it", "this", "that", "me");

    /** Mots de la question → mots que les mods emploient aussi. */
    private static final Map<String, List<String>> SYNONYMES = Map.ofEntries(
            Map.entry("taille", List.of("scale", "pehkui", "taille")),
            Map.entry("grand", List.of("scale", "pehkui")),
            Map.entry("petit", List.of("scale", "pehkui")),
            Map.entry("geant", List.of("scale", "pehkui", "geant")),
            Map.entry("jour", List.of("time", "day")),
            Map.entry("nuit", List.of("time", "night")),
            Map.entry("pluie", List.of("weather", "rain")),
            Map.entry("orage", List.of("weather", "thunder")),
            Map.entry("meteo", List.of("weather")),
            Map.entry("creatif", List.of("gamemode", "creative")),
            Map.entry("survie", List.of("gamemode", "survival")),
            Map.entry("teleporter", List.of("tp", "teleport")),
            Map.entry("teleporte", List.of("tp", "teleport")),
            Map.entry("telephone", List.of("rphone", "telephone")),
            Map.entry("tel", List.of("rphone", "telephone")),
            Map.entry("peluche", List.of("plush", "peluche")),
            Map.entry("voiture", List.of("car", "vehicle", "voiture", "mts")),
            Map.entry("pistolet", List.of("gun", "pistol", "pistolet")),
            Map.entry("arme", List.of("gun", "weapon", "arme", "blaster")),
            Map.entry("fusil", List.of("rifle", "gun", "fusil")),
            Map.entry("chien", List.of("raoull", "chien", "dog")),
            Map.entry("invisible", List.of("invisibility")),
            Map.entry("vitesse", List.of("speed")),
            Map.entry("vole", List.of("fly", "flight", "voler")),
            Map.entry("voler", List.of("fly", "flight", "voler")),
            Map.entry("pseudo", List.of("hiddennames", "pseudo", "name")),
            Map.entry("skin", List.of("skin")),
            Map.entry("holo", List.of("holoyoan", "holo")),
            Map.entry("hologramme", List.of("holoyoan", "holo")),
            Map.entry("soigner", List.of("heal", "health")),
            Map.entry("vie", List.of("health", "heal")));

    /** Une commande du pack nommée dans la question, avec jusqu'à deux usages. */
    private static String commande(MinecraftServer server, String q) {
        // Slashes become spaces first, so "/time" and "time" both produce the word "time".
        Set<String> motsQuestion = new HashSet<>(
                Arrays.asList(q.replace("/", " ").split("[\\s:_-]+")));
        String trouvee = null;
        String mod = null;
        for (Map.Entry<String, List<String>> e : Pack.commandesParMod(server).entrySet()) {
            for (String cmd : e.getValue()) {
                if (cmd.length() < 3) continue;
                // The search does not stop at a match, so when several commands match, the last
                // one met in the map's iteration wins. Names under 3 characters are ignored to
                // avoid hits on short words.
                if (motsQuestion.contains(cmd.toLowerCase(Locale.ROOT))) {
                    trouvee = cmd;
                    mod = e.getKey();
                }
            }
        }
        if (trouvee == null) return null;
        String aide = Pack.aideCommande(server, trouvee);
        List<String> usages = new ArrayList<>();
        String[] l = aide.split("\\n");
        // The first help line is skipped. The next lines that start with "/" and are at most 70
        // characters become usages, at most two of them.
        for (int i = 1; i < l.length && usages.size() < 2; i++) {
            String ligne = l[i].trim();
            if (ligne.startsWith("/") && ligne.length() <= 70) usages.add(ligne);
        }
        StringBuilder sb = new StringBuilder("La commande, c'est /" + trouvee
                + (mod != null && !"?".equals(mod) && !"minecraft".equals(mod)
                        ? " (mod " + nomMod(mod) + ")" : "") + " :");
        for (String u : usages) sb.append("\n`").append(u).append('`');
        return sb.toString();
    }

    /** Un objet nommé dans la question : sa fiche et ce que le guide dit dessus. */
    private static String registres(List<String> mots) {
        if (mots.isEmpty()) return null;
        for (Map.Entry<ResourceKey<Item>, Item> e : BuiltInRegistries.ITEM.entrySet()) {
            ResourceLocation rl = e.getKey().location();
            String nom = e.getValue().getDescription().getString();
            Set<String> motsNom = new HashSet<>(Arrays.asList(
                    Pack.normaliser(rl.getPath() + " " + nom).split("[^a-z0-9]+")));
            // Tous les mots de la question doivent correspondre, sinon on prend
            // le premier objet venu.
            boolean tous = true;
            int utiles = 0;
            for (String m : mots) {
                if (m.length() < 4) continue; // trop courts pour être sûrs
                utiles++;
                boolean present = motsNom.contains(m);
                // Un mot avec « _ » doit être l'id entier.
                if (!present && m.contains("_")) present = Pack.normaliser(rl.getPath()).equals(m);
                if (!present) { tous = false; break; }
            }
            // When all question words are shorter than 4 characters, no item is accepted;
            // otherwise the first item in the registry would match by default.
            if (!tous || utiles == 0) continue;
            String g = guidePour(rl.getNamespace(), rl.getPath(), nom);
            return "« " + nom + " », c'est un objet du mod " + nomMod(rl.getNamespace())
                    + " (" + rl + ")."
                    + (g == null ? " Je n'ai pas plus d'infos dessus sans ma connexion."
                            : "\n" + g);
        }
        return null;
    }

    /** L'objet que le joueur a en main, d'après le contexte capturé. */
    private static String objet(String nom, String id, String contexte) {
        ResourceLocation rl = ResourceLocation.tryParse(id);
        // An id that does not parse gives mod "?", which nomMod then shows as is, and the guide
        // lookup is skipped.
        String mod = rl == null ? "?" : rl.getNamespace();
        StringBuilder sb = new StringBuilder("Ce que tu tiens, c'est « " + nom + " »"
                + ("minecraft".equals(mod) ? ", un objet de base de Minecraft."
                        : ", ça vient du mod " + nomMod(mod) + "."));
        int i = contexte.indexOf("infobulle : ");
        if (i >= 0) {
            // "infobulle : " is 12 characters long. Only the rest of that line is used, cut at 200
            // characters.
            String bulle = contexte.substring(i + 12).split("\\n")[0].trim();
            if (!bulle.isEmpty()) sb.append(" Son infobulle dit : ").append(court(bulle, 200));
        }
        String g = rl == null ? null : guidePour(mod, rl.getPath(), nom);
        if (g != null) sb.append('\n').append(g);
        return sb.toString();
    }

    /** Au plus deux lignes du guide du mod qui citent cet objet (chemin de son id ou son nom). */
    private static String guidePour(String mod, String chemin, String nom) {
        String guide = Guides.texte(mod);
        if (guide == null) return null;
        String nNom = Pack.normaliser(nom);
        List<String> l = new ArrayList<>();
        for (String ligne : guide.split("\\n")) {
            String n = Pack.normaliser(ligne);
            if ((n.contains(chemin) || (nNom.length() > 3 && n.contains(nNom))) && l.size() < 2) {
                l.add("- " + court(nettoyer(ligne), 260));
            }
        }
        return l.isEmpty() ? null : "D'après le guide :\n" + String.join("\n", l);
    }

    /**
     * Une recette fabrique-t-elle l'objet demandé ? Les vraies recettes du
     * pack, en mots : « fabrique un établi » répond la grille exacte.
     */
    private static String recette(MinecraftServer server, List<String> mots) {
        // L'objet dont le nom colle le plus à la question.
        Item item = null;
        // Lower is better here: −100 per matched word plus the length of path and name, minus 5
        // for vanilla. One match on a short vanilla name beats one match on a long modded name,
        // and two matches beat either.
        int score = Integer.MAX_VALUE;
        for (Map.Entry<ResourceKey<Item>, Item> e : BuiltInRegistries.ITEM.entrySet()) {
            String n = Pack.normaliser(e.getKey().location().getPath() + " " + e.getValue().getDescription().getString());
            int touches = 0;
            for (String m : mots) if (m.length() >= 3 && n.contains(m)) touches++;
            if (touches == 0) continue;
            int s = -touches * 100 + n.length()
                    - ("minecraft".equals(e.getKey().location().getNamespace()) ? 5 : 0);
            if (s < score) {
                score = s;
                item = e.getValue();
            }
        }
        if (item == null) return null;
        String nom = item.getDescription().getString();
        List<String> lignes = new ArrayList<>();
        // Les recettes vanilla d'abord, celles des mods passent derrière.
        List<RecipeHolder<?>> recettes = new ArrayList<>();
        // A recipe whose result cannot be read is skipped instead of aborting the whole search.
        for (RecipeHolder<?> h : server.getRecipeManager().getRecipes()) {
            try {
                ItemStack sortie = h.value().getResultItem(server.registryAccess());
                if (!sortie.isEmpty() && sortie.is(item)) recettes.add(h);
            } catch (Throwable ignore) {}
        }
        // The sort is stable, so within vanilla and within modded recipes the manager's order is
        // kept.
        recettes.sort(Comparator.comparing(
                r -> "minecraft".equals(r.id().getNamespace()) ? 0 : 1));
        for (RecipeHolder<?> h : recettes) {
            try {
                Recipe<?> r = h.value();
                // Only one recipe is rendered; the loop stops once a line exists.
                if (lignes.size() >= 1) break;
                ResourceLocation type = BuiltInRegistries.RECIPE_TYPE.getKey(r.getType());
                // Grille d'un seul ingrédient : le nombre et la taille suffisent.
                String ou = ou(type);
                // A shaped recipe made of a single ingredient is summarised by count and grid
                // size, for example "À l'établi : 9 × Iron Ingot, en carré de 3 sur 3".
                if (r instanceof ShapedRecipe formeCarree && pareils(formeCarree.getIngredients()) != null) {
                    String[] p = pareils(formeCarree.getIngredients()).split("\\|");
                    lignes.add(ou + " : " + p[0] + " × " + p[1]
                            + (formeCarree.getWidth() == formeCarree.getHeight()
                                    ? ", en carré de " + formeCarree.getWidth() + " sur " + formeCarree.getHeight()
                                    : ", sur " + formeCarree.getWidth() + " de large et " + formeCarree.getHeight() + " de haut"));
                } else if (r instanceof ShapedRecipe forme) {
                    StringBuilder sb = new StringBuilder(ou + ", en forme (" + forme.getWidth()
                            + " sur " + forme.getHeight() + ") :");
                    List<Ingredient> ing = forme.getIngredients();
                    for (int y = 0; y < forme.getHeight(); y++) {
                        List<String> rang = new ArrayList<>();
                        for (int x = 0; x < forme.getWidth(); x++) {
                            // Ingredients are stored row by row, so cell (x, y) is at y × width +
                            // x. A missing index is shown as "rien".
                            int k = y * forme.getWidth() + x;
                            rang.add(k < ing.size() ? nomIngredient(ing.get(k)) : "rien");
                        }
                        sb.append("\n  ligne ").append(y + 1).append(" : ").append(String.join(", ", rang));
                    }
                    lignes.add(sb.toString());
                } else {
                    // Shapeless and non-crafting recipes list their non-empty ingredients joined
                    // by "+". A recipe with none is labelled special.
                    List<String> l = new ArrayList<>();
                    for (Ingredient i : r.getIngredients()) {
                        if (!i.isEmpty()) l.add(nomIngredient(i));
                    }
                    lignes.add(ou + " : " + (l.isEmpty() ? "recette spéciale" : String.join(" + ", l)));
                }
            } catch (Throwable ignore) {}
        }
        if (lignes.isEmpty()) {
            return "« " + nom + " » ne se fabrique pas : il se trouve dans le monde, ou je peux te le donner avec `/give @s "
                    + BuiltInRegistries.ITEM.getKey(item) + "`.";
        }
        return choix("Pour fabriquer « " + nom + " » :", "« " + nom + " », ça se fait comme ça :")
                + "\n" + String.join("\n", lignes);
    }

    /**
     * Returns "count|name" when every non-empty ingredient has the same display name, for example
     * "9|Iron Ingot". It returns null when two names differ or when there is no ingredient at all.
     */
    private static String pareils(List<Ingredient> ing) {
        String nom = null;
        int n = 0;
        for (Ingredient i : ing) {
            if (i.isEmpty()) continue;
            String x = nomIngredient(i);
            if (nom == null) nom = x;
            else if (!nom.equals(x)) return null;
            n++;
        }
        return nom == null ? null : n + "|" + nom;
    }

    /**
     * Names the station from the recipe type's path; unknown types show their raw path after
     * "Avec", and a null type gives an empty path.
     */
    private static String ou(ResourceLocation type) {
        String t = type == null ? "" : type.getPath();
        return switch (t) {
            case "crafting" -> "À l'établi";
            case "smelting" -> "Au four";
            case "blasting" -> "Au haut fourneau";
            case "smoking" -> "Au fumoir";
            case "campfire_cooking" -> "Au feu de camp";
            case "stonecutting" -> "Au tailleur de pierre";
            case "smithing" -> "À la table de forgeron";
            default -> "Avec " + t;
        };
    }

    /**
     * Shows the first accepted item's name. When the ingredient accepts several items, a note says
     * another item of the same kind also works; an ingredient with no items shows "?".
     */
    private static String nomIngredient(Ingredient i) {
        if (i.isEmpty()) return "rien";
        ItemStack[] choix = i.getItems();
        return choix.length == 0 ? "?" : choix[0].getHoverName().getString()
                + (choix.length > 1 ? " (ou un autre du même genre)" : "");
    }

    /**
     * Uses the mod's display name when a mod with that id is loaded, and the raw id otherwise.
     */
    private static String nomMod(String id) {
        return ModList.get().getModContainerById(id)
                .map(m -> m.getModInfo().getDisplayName()).orElse(id);
    }

    /**
     * Removes a leading "-" or "•" bullet, then a leading upper-case label of 4 or more characters
     * followed by a colon. For example, "- EN BREF : texte" becomes "texte".
     */
    private static String nettoyer(String l) {
        String s = l.trim();
        if (s.startsWith("-") || s.startsWith("•")) s = s.substring(1).trim();
        s = s.replaceFirst("^[A-ZÉÈÀ /']{4,}\\s*:\\s*", "");
        return s;
    }

    /**
     * Collapses all whitespace to single spaces. Text longer than max is cut to max − 1 characters
     * plus an ellipsis, so the result is never longer than max.
     */
    private static String court(String s, int max) {
        String t = s.replaceAll("\\s+", " ").trim();
        return t.length() <= max ? t : t.substring(0, max - 1) + "…";
    }

    /**
     * Picks one phrase uniformly at random; every caller passes at least two.
     */
    private static String choix(String... phrases) {
        return phrases[HASARD.nextInt(phrases.length)];
    }
}
