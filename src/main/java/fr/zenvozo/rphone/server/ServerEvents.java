/*
 * Connects the mod to server and player lifecycle events. It registers commands, reapplies saved
 * roleplay states on respawn, and on startup imports default skins and removes leftover tagged
 * entities. On login it seeds police records and names, pushes shared data to all clients, and
 * schedules delayed tasks: the phone after 5 ticks, presets after 20 and the nametag command after
 * 40. Each tick drives the skin, camera, torch and taxi services, logout tears down per-player
 * state and any call, and name events replace displayed names unless the HiddenNames mod is
 * loaded. The result of the HiddenNames check is cached in a static field shared by all of these
 * handlers.
 */
package fr.zenvozo.rphone.server;

import fr.zenvozo.rphone.RPhone;
import fr.zenvozo.rphone.RpConfig;
import fr.zenvozo.rphone.cmd.RPhoneCommand;
import fr.zenvozo.rphone.data.CallManager;
import fr.zenvozo.rphone.data.ImageTransfer;
import fr.zenvozo.rphone.data.PhoneData;
import fr.zenvozo.rphone.data.SkinService;
import fr.zenvozo.rphone.net.C2SPhoneAction;
import fr.zenvozo.rphone.net.MorphService;
import fr.zenvozo.rphone.net.Net;
import fr.zenvozo.rphone.net.RpPresets;
import fr.zenvozo.rphone.net.S2CCallState;

import java.util.List;
import java.util.UUID;

import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;

@EventBusSubscriber(modid = "rphone")
public class ServerEvents {

    @SubscribeEvent
    public static void onCommands(RegisterCommandsEvent event) {
        RPhoneCommand.register(event.getDispatcher());
    }

    /** Réapplique au respawn les états RP enregistrés pour le joueur. */
    @SubscribeEvent
    public static void onRespawn(PlayerEvent.PlayerRespawnEvent event) {
        // retour de l'End : rien n'est réappliqué
        if (event.isEndConquered()) return;
        // The state set is read right away, but applying it is queued on the server thread. The
        // task skips a player entity that was removed before it ran.
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        if (player.getServer() == null) return;
        PhoneData data = PhoneData.get(player.getServer());
        java.util.Set<String> st = data.states(player.getUUID());
        if (st.isEmpty()) return;
        player.getServer().execute(() -> {
            if (player.isRemoved()) return;
            if (st.contains("preset")) RpPresets.apply(player);
            if (st.contains("saturation")) {
                RpPresets.runCommands(player, (List) RpConfig.SATURATION_COMMANDS.get());
            }
            if (st.contains("scale08")) {
                String v = String.valueOf(RpConfig.SCALE08.get());
                RpPresets.runCommands(player, java.util.List.of("/scale set " + v + " @s"));
            }
            if (st.contains("mini")) {
                String v = String.valueOf(RpConfig.MINI_SCALE.get());
                RpPresets.runCommands(player, java.util.List.of("/scale set " + v + " @s"));
            }
        });
    }

    /** Importe les skins par défaut et purge les entités pipi orphelines au démarrage. */
    @SubscribeEvent
    public static void onServerStarted(net.neoforged.neoforge.event.server.ServerStartedEvent event) {
        fr.zenvozo.rphone.data.SkinService.importDefaults(event.getServer());
        // Entities are first copied into a list so that discarding them does not change the
        // collection being walked. The break makes sure an entity with several matching tags is
        // counted only once.
        int n = 0;
        for (net.minecraft.server.level.ServerLevel level : event.getServer().getAllLevels()) {
            java.util.List<net.minecraft.world.entity.Entity> all = new java.util.ArrayList<>();
            level.getAllEntities().forEach(all::add);
            for (net.minecraft.world.entity.Entity e : all) {
                for (String tag : e.getTags()) {
                    if (tag.startsWith("rphone_pee_")) {
                        e.discard();
                        n++;
                        break;
                    }
                }
            }
        }
        if (n > 0) RPhone.LOGGER.info("[RPhone] {} blocs de pipi orphelins purges", n);
    }

    @SubscribeEvent
    public static void onLogin(PlayerEvent.PlayerLoggedInEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        if (player.getServer() == null) return;
        PhoneData data = PhoneData.get(player.getServer());
        MorphService.sendAll(player); // livrer les métamorphoses au nouveau connecté

        // fiches de police par défaut : créées si absentes
        boolean changedPolice = false;
        // Existing police record names are lowercased into a set. add returns false for a name
        // already present, so each default name creates at most one record, whatever its case.
        java.util.Set<String> policeFiches = new java.util.HashSet<>();
        for (PhoneData.PoliceRecord pr : data.policeAll().values()) {
            policeFiches.add(pr.name.toLowerCase(java.util.Locale.ROOT));
        }
        for (String entry : RpConfig.DEFAULT_NAMES.get()) {
            // Entries have the form "tag=name". Entries with no '=' or with '=' as the first
            // character are ignored; "Steve=John Doe" gives tag "Steve" and name "John Doe".
            int eq = entry.indexOf('=');
            if (eq <= 0) continue;
            String tag = entry.substring(0, eq).trim();
            String defName = entry.substring(eq + 1).trim();
            if (defName.isEmpty() || !policeFiches.add(defName.toLowerCase(java.util.Locale.ROOT)))
                continue;
            PhoneData.PoliceRecord pr = data.police(UUID.randomUUID());
            pr.name = defName;
            pr.head = tag;
            changedPolice = true;
        }
        if (changedPolice) data.setDirty();

        // First join means no roleplay name has been stored yet. The first entry whose tag matches
        // the account name, ignoring case, supplies that name.
        boolean firstJoin = !data.hasRpName(player.getUUID());
        if (firstJoin) {
            String mcName = player.getGameProfile().getName();
            for (String entry : RpConfig.DEFAULT_NAMES.get()) {
                int eq = entry.indexOf('=');
                if (eq <= 0) continue;
                if (entry.substring(0, eq).equalsIgnoreCase(mcName)) {
                    data.setRpName(player.getUUID(), entry.substring(eq + 1).trim());
                    break;
                }
            }
        }
        // Runs after the name data is settled, so the refreshed display and tab names and the
        // directory broadcast reflect any name assigned above.
        C2SPhoneAction.removePropPhone(player);
        SkinService.rememberOriginal(player);
        player.refreshDisplayName();
        player.refreshTabListName();
        // le nouveau connecté voit l'annuaire, et les autres l'ajoutent
        Net.broadcastDirectory(player.getServer());
        Net.sendGroups(player);
        Net.sendHiddenChats(player);
        Net.broadcastTalcraftHandles(player.getServer());
        Net.broadcastSkinPresets(player.getServer());
        Net.broadcastPolice(player.getServer());
        Net.broadcastLove(player.getServer());

        // appliquer le preset RP 20 ticks plus tard
        if (RpConfig.AUTO_PRESETS.get()) {
            player.getServer().tell(new net.minecraft.server.TickTask(
                    player.getServer().getTickCount() + 20,
                    () -> RpPresets.apply(player, false)));
        }

        // synchroniser le nom de nametag : un pseudo de jeu choisi en jeu (panneau
        // roleplay) prime sur le pseudo RP de la config.
        String mcName = player.getGameProfile().getName();
        // Picks the nametag in order: the stored game name, then the active profile name if it
        // differs from the account name, then on first join the roleplay name. No command is
        // scheduled when the result matches the account name.
        String nameTarget = data.gameName(player.getUUID());
        if (nameTarget == null || nameTarget.isBlank()) {
            PhoneData.Profile gameP = data.activeProfile(player.getUUID(), mcName);
            if (gameP != null && !gameP.name.equalsIgnoreCase(mcName)) nameTarget = gameP.name;
        }
        if ((nameTarget == null || nameTarget.isBlank()) && firstJoin) {
            nameTarget = data.rpName(player.getUUID()); // 1er join : importer l'ID RP comme pseudo jeu
        }
        if (RpConfig.NAMETAG_ON_JOIN.get() && nameTarget != null && !nameTarget.isBlank()
                && !nameTarget.equals(mcName)) {
            // {mc} and {rp} in the configured template are replaced with the account name and the
            // chosen name. The result is captured now and run 40 ticks later.
            String cmd = RpConfig.NAME_COMMAND_TEMPLATE.get()
                    .replace("{mc}", mcName).replace("{rp}", nameTarget);
            player.getServer().tell(new net.minecraft.server.TickTask(
                    player.getServer().getTickCount() + 40,
                    () -> {
                        // avec HiddenNames, le nom passe par la commande configurée ;
                        // sans lui, il suffit de rafraîchir l'affichage
                        if (namesHandledElsewhere()) {
                            RpPresets.runCommands(player, List.of(cmd));
                        } else {
                            player.refreshDisplayName();
                            player.refreshTabListName();
                        }
                    }));
        }

        // téléphone de départ dans la barre rapide
        if (RpConfig.GIVE_PHONE_ON_JOIN.get()) {
            player.getServer().tell(new net.minecraft.server.TickTask(
                    player.getServer().getTickCount() + 5, () -> givePhone(player)));
        }
    }

    /**
     * The phone always goes to inventory index 8, the last hotbar slot. Any item already there is
     * put back through add, which shrinks the stack by what it stores, and what remains is dropped
     * at the player.
     */
    private static void givePhone(ServerPlayer player) {
        var inv = player.getInventory();
        net.minecraft.world.item.Item phone = fr.zenvozo.rphone.ModItems.PHONE.get();
        PhoneData data = PhoneData.get(player.getServer());

        // premier join : vider tout, puis le téléphone en slot 9 ; sur les joins
        // suivants on ne touche à rien et on évite juste le doublon
        if (RpConfig.CLEAR_INVENTORY_ON_JOIN.get() && !data.welcomed(player.getUUID())) {
            inv.clearContent();
            data.markWelcomed(player.getUUID());
        } else {
            for (net.minecraft.world.item.ItemStack s : inv.items) {
                if (s.is(phone)) return;
            }
        }
        for (net.minecraft.world.item.ItemStack s : inv.offhand) {
            if (s.is(phone)) return;
        }
        net.minecraft.world.item.ItemStack occupant = inv.getItem(8);
        inv.setItem(8, new net.minecraft.world.item.ItemStack(phone));
        if (!occupant.isEmpty()) {
            inv.add(occupant);
            if (!occupant.isEmpty()) player.drop(occupant, false);
        }
        inv.setChanged();
    }

    @SubscribeEvent
    public static void onServerTick(net.neoforged.neoforge.event.tick.ServerTickEvent.Post event) {
        // The server is taken from the lifecycle hooks rather than from the event. While none is
        // running, the tick does nothing.
        net.minecraft.server.MinecraftServer server = net.neoforged.neoforge.server.ServerLifecycleHooks
                .getCurrentServer();
        if (server != null) {
            fr.zenvozo.rphone.data.SkinService.pollAccountSkins(server);
            CameraPose.tick(server);
            Torch.tick(server);
            TaxiService.tick(server);
        }
    }

    @SubscribeEvent
    public static void onLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        if (player.getServer() == null) return;
        SkinService.forget(player.getUUID());
        Torch.forget(player);
        TaxiService.forget(player);
        // The peer is read before the call is ended so that the other side can still be found and
        // sent the idle call state.
        java.util.UUID peer = CallManager.peerOf(player.getUUID());
        CallManager.end(player.getUUID());
        if (peer != null) {
            ServerPlayer other = player.getServer().getPlayerList().getPlayer(peer);
            if (other != null) Net.toPlayer(other, new S2CCallState(0, null));
        }
        // The game fires this event before taking the player out of the list: the others are told once he is gone.
        var server = player.getServer();
        server.tell(new net.minecraft.server.TickTask(server.getTickCount(), () -> Net.broadcastDirectory(server)));
    }

    @SubscribeEvent
    public static void onServerStopped(net.neoforged.neoforge.event.server.ServerStoppedEvent event) {
        // The call and image managers are static, so clearing them keeps nothing over for a later
        // server in the same process.
        CallManager.clear();
        ImageTransfer.clear();
    }

    // --- nametag / tablist synchronisés sur l'ID roleplay ---

    // si le mod HiddenNames est présent, rphone ne modifie pas les noms affichés.
    private static Boolean hiddenNamesPresent = null;

    public static boolean namesHandledElsewhere() {
        if (hiddenNamesPresent == null) {
            hiddenNamesPresent = net.neoforged.fml.ModList.get().isLoaded("hiddennames");
        }
        return hiddenNamesPresent;
    }

    @SubscribeEvent
    public static void onNameFormat(net.neoforged.neoforge.event.entity.player.PlayerEvent.NameFormat event) {
        // Returning without setting a name leaves the default or other mods' name in place. The
        // tab list handler below applies the same order of choices.
        if (namesHandledElsewhere()) return;
        // priorité au pseudo de jeu, sinon l'ID RP si la synchro est active
        String game = gameNameOf(event.getEntity());
        if (game != null && !game.isBlank()) {
            event.setDisplayname(net.minecraft.network.chat.Component.literal(game));
            return;
        }
        if (!RpConfig.SYNC_NAMETAG.get()) return;
        String rp = rpNameOf(event.getEntity());
        if (rp != null && !rp.isBlank()) {
            event.setDisplayname(net.minecraft.network.chat.Component.literal(rp));
        }
    }

    @SubscribeEvent
    public static void onTabListName(net.neoforged.neoforge.event.entity.player.PlayerEvent.TabListNameFormat event) {
        if (namesHandledElsewhere()) return;
        String game = gameNameOf(event.getEntity());
        if (game != null && !game.isBlank()) {
            event.setDisplayName(net.minecraft.network.chat.Component.literal(game));
            return;
        }
        if (!RpConfig.SYNC_NAMETAG.get()) return;
        String rp = rpNameOf(event.getEntity());
        if (rp != null && !rp.isBlank()) {
            event.setDisplayName(net.minecraft.network.chat.Component.literal(rp));
        }
    }

    /** Pseudo de jeu enregistré côté serveur ("" hors joueur serveur). */
    private static String gameNameOf(net.minecraft.world.entity.player.Player player) {
        // Only a server-side player with a server reads stored data; any other player yields "".
        if (player instanceof ServerPlayer sp && sp.getServer() != null) {
            return PhoneData.get(sp.getServer()).gameName(player.getUUID());
        }
        return "";
    }

    private static String rpNameOf(net.minecraft.world.entity.player.Player player) {
        if (player instanceof ServerPlayer sp && sp.getServer() != null) {
            return PhoneData.get(sp.getServer()).rpName(player.getUUID());
        }
        // On the client, a player that is not a server player is named from the client's own copy
        // of the roleplay names.
        if (net.neoforged.fml.loading.FMLEnvironment.dist.isClient()) {
            return fr.zenvozo.rphone.client.ClientPhone.rpNameOf(player.getUUID());
        }
        return "";
    }
}
