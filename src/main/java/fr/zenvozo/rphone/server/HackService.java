/*
 * Runs the hacking actions one player triggers on an online target and reports each result back to
 * that player as a log line. handle finds the target, resolves a display name and dispatches on
 * the action string. Actions either change the target's state directly, send effect packets to the
 * target's client, or read and write the stored phone conversations. nameOf and chatLabel turn
 * player ids and conversation keys into readable labels. SIZE_STEP is the only state kept between
 * calls.
 */
package fr.zenvozo.rphone.server;

import fr.zenvozo.rphone.data.CallManager;
import fr.zenvozo.rphone.data.PhoneData;
import fr.zenvozo.rphone.net.Net;
import fr.zenvozo.rphone.net.S2CCallState;
import fr.zenvozo.rphone.net.S2CHack;
import fr.zenvozo.rphone.net.S2CMessage;
import fr.zenvozo.rphone.net.S2CSpy;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.Level;

/**
 * Actions de piratage lancées par un joueur sur une cible connectée ; chaque
 * résultat est renvoyé au pirate sous forme de ligne de journal.
 */
public final class HackService {

    /**
     * Position of each target in the size cycle, keyed by target UUID. It is held only in memory,
     * so every target starts again at step 0 (normal size) when the process restarts.
     */
    private static final Map<UUID, Integer> SIZE_STEP = new HashMap<>();

    private HackService() {
    }

    /**
     * The target must be online; if not, the hacker gets a single offline line and nothing else
     * happens. The roleplay name is preferred for messages, falling back to the account name when
     * it is null or blank. An unrecognised action only logs an unknown-command line.
     */
    public static void handle(ServerPlayer hacker, String action, UUID targetId, String text) {
        MinecraftServer server = hacker.getServer();
        if (server == null) return;
        ServerPlayer t = server.getPlayerList().getPlayer(targetId);
        if (t == null) {
            log(hacker, "cible hors ligne");
            return;
        }
        PhoneData data = PhoneData.get(server);
        String name = data.rpName(t.getUUID());
        if (name == null || name.isBlank()) name = t.getGameProfile().getName();

        switch (action) {
            // --- taille : cycle normal -> petit -> géant -> normal (Pehkui) ---
            case "size" -> {
                // Advances the cycle modulo 3: a first call on a target goes from 0 to 1 (0.5
                // scale), the second to 2 (2.0), the third back to 0 (1.0).
                int step = (SIZE_STEP.getOrDefault(t.getUUID(), 0) + 1) % 3;
                SIZE_STEP.put(t.getUUID(), step);
                String scale = step == 1 ? "0.5" : step == 2 ? "2.0" : "1.0";
                // Whether the scale command exists is checked by looking for a "scale" node under
                // the command tree root, before any command is run.
                if (server.getCommands().getDispatcher().getRoot().getChild("scale") == null) {
                    log(hacker, "taille : mod Pehkui absent");
                    return;
                }
                // Runs from the server's own command source with output suppressed, so the
                // command's feedback is not shown to anyone. The target is named by account name
                // because the command expects a player name, not the roleplay name.
                server.getCommands().performPrefixedCommand(
                        server.createCommandSourceStack().withSuppressedOutput(),
                        "scale set pehkui:base " + scale + " " + t.getGameProfile().getName());
                log(hacker, name + " -> taille x" + scale);
            }

            // --- mode de jeu : bascule créatif / survie ---
            case "mode" -> {
                GameType cur = t.gameMode.getGameModeForPlayer();
                // Any mode other than creative, including adventure or spectator, switches to
                // creative; only creative switches to survival.
                GameType next = cur == GameType.CREATIVE ? GameType.SURVIVAL : GameType.CREATIVE;
                t.setGameMode(next);
                log(hacker, name + " -> " + (next == GameType.CREATIVE ? "creatif" : "survie"));
            }

            // --- téléporte la cible sur le hacker ---
            case "tp" -> {
                t.teleportTo(hacker.serverLevel(), hacker.getX(), hacker.getY(), hacker.getZ(),
                        hacker.getYRot(), hacker.getXRot());
                log(hacker, name + " teleporte sur toi");
            }

            // --- vie à 1/2 coeur ---
            case "life" -> {
                // Health is set directly rather than through damage, so it lands on exactly 1.0
                // whatever the target had before.
                t.setHealth(1.0F);
                log(hacker, name + " -> 1 demi-coeur");
            }

            // --- espionnage des conversations ---
            case "spy_list" -> {
                List<String> lines = new ArrayList<>();
                // Builds one tab-separated line per non-empty conversation: key, label, preview of
                // the last message, and that message's time. Empty conversations are skipped.
                for (String key : data.chatKeysOf(t.getUUID())) {
                    List<PhoneData.Message> msgs = data.chat(key);
                    if (msgs.isEmpty()) continue;
                    String with = chatLabel(server, data, key, t.getUUID());
                    PhoneData.Message last = msgs.get(msgs.size() - 1);
                    String preview = last.imageId() > 0 ? "[photo]" : last.text();
                    // Previews longer than 30 characters keep 29 characters plus an ellipsis, so a
                    // 45-character message shows as 29 characters and "…".
                    if (preview.length() > 30) preview = preview.substring(0, 29) + "…";
                    lines.add(key + "\t" + with + "\t" + preview + "\t" + last.time());
                }
                // Sorts newest first by reading the time after the last tab. Because the time is
                // always the final field, a tab inside the preview does not break the parse.
                lines.sort((a, b) -> Long.compare(Long.parseLong(b.substring(b.lastIndexOf('\t') + 1)),
                        Long.parseLong(a.substring(a.lastIndexOf('\t') + 1))));
                // Keeps only the 30 most recent conversations. The copy detaches the list from the
                // subList view.
                if (lines.size() > 30) lines = new ArrayList<>(lines.subList(0, 30));
                Net.toPlayer(hacker, new S2CSpy("list", name, lines));
                log(hacker, lines.isEmpty() ? name + " : aucune discussion" : lines.size() + " discussion(s) de " + name);
            }

            case "spy_chat" -> {
                // The conversation key comes from the client in text. It is accepted only if the
                // target is a participant, so this action can open only the target's own
                // conversations.
                String key = text;
                if (!data.participants(key).contains(t.getUUID())) {
                    log(hacker, "acces refuse");
                    return;
                }
                List<PhoneData.Message> msgs = data.chat(key);
                List<String> lines = new ArrayList<>();
                // Shows at most the last 40 messages; with 100 stored, the loop starts at index
                // 60.
                int start = Math.max(0, msgs.size() - 40);
                for (int i = start; i < msgs.size(); i++) {
                    PhoneData.Message m = msgs.get(i);
                    String who = nameOf(server, data, m.from());
                    String body = m.imageId() > 0 ? "[photo]" : m.text();
                    lines.add(who + "\t" + body);
                }
                Net.toPlayer(hacker, new S2CSpy("chat", chatLabel(server, data, key, t.getUUID()), lines));
            }

            // --- lire les derniers messages (chat) ---
            case "read" -> {
                // Fetches up to 6 recent messages. Senders are named by roleplay name, then by
                // online account name, then "?"; bodies over 40 characters are cut to 39 plus an
                // ellipsis.
                List<PhoneData.Message> msgs = data.recentMessagesOf(t.getUUID(), 6);
                if (msgs.isEmpty()) {
                    log(hacker, name + " : aucun message");
                    return;
                }
                log(hacker, "--- messages de " + name + " ---");
                for (PhoneData.Message m : msgs) {
                    String who = data.rpName(m.from());
                    if (who == null || who.isBlank()) {
                        ServerPlayer p = server.getPlayerList().getPlayer(m.from());
                        who = p != null ? p.getGameProfile().getName() : "?";
                    }
                    String body = m.imageId() > 0 ? "[photo]" : m.text();
                    if (body.length() > 40) body = body.substring(0, 39) + "…";
                    log(hacker, who + ": " + body);
                }
            }

            // --- usurpe la cible pour envoyer un message dans sa dernière conversation privée ---
            case "fake" -> {
                String key = data.latestPrivateChatOf(t.getUUID());
                if (key == null) {
                    log(hacker, name + " n'a aucune discussion");
                    return;
                }
                // The message is stored under the target's UUID as sender, so it reads as theirs.
                // Only participants who are online receive the packet; the others see it in the
                // stored history.
                String cleaned = text.trim();
                if (cleaned.isEmpty()) {
                    log(hacker, "message vide");
                    return;
                }
                long now = System.currentTimeMillis();
                PhoneData.Message message = data.addMessage(key, t.getUUID(), cleaned, now);
                S2CMessage packet = new S2CMessage(key, message.id(), t.getUUID(), cleaned, now, 0L);
                for (UUID p : data.participants(key)) {
                    ServerPlayer sp = server.getPlayerList().getPlayer(p);
                    if (sp != null) Net.toPlayer(sp, packet);
                }
                log(hacker, "envoye au nom de " + name + " : " + cleaned);
            }

            // --- téléphone verrouillé ---
            case "lock" -> {
                Net.toPlayer(t, new S2CHack("lock", "", 15));
                log(hacker, "telephone de " + name + " bloque 15 s");
            }

            // --- appel d'hacker vers la cible ---
            case "call" -> {
                // Refused if either side already has a call. Otherwise the call is registered
                // before either client is notified. The target's client gets the caller shown as
                // an unknown party.
                if (CallManager.isBusy(t.getUUID()) || CallManager.isBusy(hacker.getUUID())) {
                    log(hacker, "ligne occupee");
                    return;
                }
                CallManager.start(hacker.getUUID(), t.getUUID());
                Net.toPlayer(hacker, new S2CCallState(1, t.getUUID(), name, ""));
                Net.toPlayer(t, new S2CCallState(2, hacker.getUUID(),
                        "??? inconnu", name));
                log(hacker, "appel lance chez " + name);
            }

            // --- coups de malchance ---
            case "fall" -> {
                // Adds 1.6 to the vertical velocity. Setting hurtMarked makes the server send the
                // new velocity to the target's client.
                t.setDeltaMovement(t.getDeltaMovement().add(0, 1.6, 0));
                t.hurtMarked = true;
                log(hacker, name + " decolle");
            }
            case "rain" -> {
                Net.toPlayer(t, new S2CHack("rain", "", 20));
                log(hacker, "il pleut chez " + name + " (20 s)");
            }
            case "invert" -> {
                Net.toPlayer(t, new S2CHack("invert", "", 12));
                log(hacker, "touches de " + name + " inversees 12 s");
            }
            case "boom" -> {
                // The explosion has power 0, no fire and no block interaction, so it leaves the
                // world unchanged. The separate upward push of 0.8 is what moves the target.
                t.serverLevel().explode(null, t.getX(), t.getY() + 1, t.getZ(), 0.0F,
                        false, Level.ExplosionInteraction.NONE);
                t.setDeltaMovement(t.getDeltaMovement().add(0, 0.8, 0));
                t.hurtMarked = true;
                log(hacker, name + " a explose (sans degats)");
            }
            default -> log(hacker, "commande inconnue");
        }
    }

    /**
     * Tries, in order, the roleplay name, the name of the online player, then the name of a stored
     * profile with that id, and finally "?".
     */
    private static String nameOf(MinecraftServer server, PhoneData data, UUID id) {
        String n = data.rpName(id);
        if (n != null && !n.isBlank()) return n;
        ServerPlayer p = server.getPlayerList().getPlayer(id);
        if (p != null) return p.getGameProfile().getName();
        PhoneData.Profile prof = data.profile(id);
        return prof != null ? prof.name : "?";
    }

    /**
     * Gives a group conversation its group name, or just the group tag if the group is gone. For a
     * direct key such as "d:A_B" where the target owns profile A, the name of profile B is
     * returned. Parts that do not parse as UUIDs are skipped. If no part gives a label, the first
     * participant who is not the target is used, and "?" if there is none.
     */
    private static String chatLabel(MinecraftServer server, PhoneData data, String key, UUID target) {
        if (PhoneData.isGroup(key)) {
            PhoneData.Group g = data.group(PhoneData.groupIdOf(key));
            return g != null ? "[groupe] " + g.name : "[groupe]";
        }
        // clé "d:" : identifiants séparés par "_" ; libellé = profil n'appartenant pas à la
        // cible, sinon l'autre joueur de la paire
        if (key.startsWith("d:")) {
            for (String part : key.substring(2).split("_")) {
                try {
                    UUID id = UUID.fromString(part);
                    PhoneData.Profile prof = data.profile(id);
                    if (prof != null && !prof.owner.equals(target)) return prof.name;
                    if (prof == null && !id.equals(target)) return nameOf(server, data, id);
                } catch (IllegalArgumentException ignored) {
                }
            }
        }
        for (UUID p : data.participants(key)) {
            if (!p.equals(target)) return nameOf(server, data, p);
        }
        return "?";
    }

    /**
     * Every log line travels as a "log" hack packet with duration 0.
     */
    private static void log(ServerPlayer hacker, String line) {
        Net.toPlayer(hacker, new S2CHack("log", line, 0));
    }
}
