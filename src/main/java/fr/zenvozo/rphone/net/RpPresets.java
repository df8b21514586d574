package fr.zenvozo.rphone.net;

import fr.zenvozo.rphone.RpConfig;
import fr.zenvozo.rphone.data.PhoneData;

import java.util.List;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.server.level.ServerPlayer;

/** Presets RP : exécution de commandes avec la permission 4, noms RP par défaut, taille. */
public final class RpPresets {
    private RpPresets() {}

    /** Exécute des commandes avec la permission 4, {player} → pseudo. Commandes avec ou sans "/". */
    public static void runCommands(ServerPlayer player, List<? extends String> cmds) {
        if (player.getServer() == null) return;
        String name = player.getGameProfile().getName();
        // Commands run at permission level 4 with output suppressed, so nothing is echoed to the
        // player.
        CommandSourceStack source = player.createCommandSourceStack().withPermission(4).withSuppressedOutput();
        for (String raw : cmds) {
            // The line is trimmed before {player} is replaced, so blank lines are skipped and
            // never run.
            String cmd = raw.trim().replace("{player}", name);
            if (cmd.isEmpty()) continue;
            // Only one leading "/" is removed, because performPrefixedCommand is given the command
            // without it.
            if (cmd.startsWith("/")) cmd = cmd.substring(1);
            // Each command's exception is swallowed, so one failing command does not stop the
            // rest.
            try { player.getServer().getCommands().performPrefixedCommand(source, cmd); }
            catch (Exception ignored) {}
        }
    }

    /** Applique la taille {@code value} aux joueurs proches (rayon) + soi.
     *  value {@code <0.99} ⇒ marqué "mini". */
    public static int scaleAround(ServerPlayer self, double value) {
        double radius = RpConfig.MINI_RADIUS.get();
        java.util.List<ServerPlayer> targets = self.serverLevel().getEntitiesOfClass(ServerPlayer.class,
                self.getBoundingBox().inflate(radius), p -> !p.isSpectator());
        // The caller is always scaled, even when the box query does not return them, for example
        // as a spectator.
        if (!targets.contains(self)) targets.add(self);
        // Whole values drop the decimal: 2.0 gives "2" and 0.5 gives "0.5".
        String scale = value == Math.floor(value) ? String.valueOf((int) value) : String.valueOf(value);
        // 0.99 and above, 1 included, count as not mini.
        boolean mini = value < 0.99; // < seuil ⇒ "rétréci"
        for (ServerPlayer p : targets) {
            String cmd = "/scale set " + scale + " @s";
            // The command runs as each target, so @s resolves to that target and not to the
            // caller.
            runCommands(p, List.of(cmd));
            // états mini / preset / scale08 du joueur
            PhoneData PD = PhoneData.get(self.getServer());
            PD.setState(p.getUUID(), "mini", mini);
            PD.setState(p.getUUID(), "preset", false);
            // Every scaled player has the preset and scale08 flags cleared.
            PD.setState(p.getUUID(), "scale08", false);
        }
        // The count includes the caller.
        return targets.size();
    }

    /** Applique le preset correspondant au pseudo (incl. wildcard * / @s). */
    public static boolean apply(ServerPlayer player) { return apply(player, true); }

    /**
     * Applique le preset. Si {@code includeSelf} est faux, le wildcard ({@code *}/{@code @s}) est
     * ignoré.
     */
    public static boolean apply(ServerPlayer player, boolean includeSelf) {
        if (player.getServer() == null) return false;
        String name = player.getGameProfile().getName();
        // Entries have the form "key=cmd1;cmd2". Only the first matching entry in config order
        // runs, so a wildcard placed earlier hides name entries below it.
        for (String entry : RpConfig.PRESETS.get()) {
            int eq = entry.indexOf('=');
            // Entries with no "=" or an empty key are skipped.
            if (eq <= 0) continue;
            String key = entry.substring(0, eq).trim();
            boolean selfKey = key.equals("*") || key.equalsIgnoreCase("@s");
            if (selfKey && !includeSelf) continue; // skip wildcard si exclu
            // Name keys match the username ignoring case.
            if (!(selfKey || key.equalsIgnoreCase(name))) continue;
            String[] cmds = entry.substring(eq + 1).split(";");
            CommandSourceStack source = player.createCommandSourceStack().withPermission(4).withSuppressedOutput();
            for (String raw : cmds) {
                String cmd = raw.trim().replace("{player}", name);
                if (cmd.isEmpty()) continue;
                if (cmd.startsWith("/")) cmd = cmd.substring(1);
                try { player.getServer().getCommands().performPrefixedCommand(source, cmd); }
                catch (Exception ignored) {}
            }
            // True means a matching entry was found, even if every one of its commands failed.
            return true;
        }
        return false;
    }

    /** Applique les noms RP par défaut : pour chaque joueur "mc=RP" (ou seulement {@code target} si donné). */
    public static int applyNames(ServerPlayer player, String target) {
        if (player.getServer() == null) return 0;
        String template = RpConfig.NAME_COMMAND_TEMPLATE.get();
        int count = 0;
        for (String entry : RpConfig.DEFAULT_NAMES.get()) {
            int eq = entry.indexOf('=');
            if (eq <= 0) continue;
            String mc = entry.substring(0, eq).trim();
            // An empty target applies every entry. target must not be null.
            if (!target.isEmpty() && !mc.equalsIgnoreCase(target)) continue;
            String rp = entry.substring(eq + 1).trim();
            String cmd = template.replace("{mc}", mc).replace("{rp}", rp);
            // The command runs as the caller, not as the named player, so {player} in the template
            // becomes the caller's username.
            runCommands(player, List.of(cmd));
            // This counts commands issued, not commands that succeeded.
            count++;
        }
        return count;
    }
}
