/*
 * Container menu for a machine block tied to a named chantier. Slot 0 is a one-item deposit, slots
 * 1–27 are the main inventory and slots 28–36 are the hotbar. On the server, a listener on the
 * deposit hands each new stack to the chantier, and button clicks either open the settings menu or
 * start upgrade works after a chain of checks. The static infos and envoyerInfos methods build the
 * NBT snapshot of the chantier that the screen reads and push it to every player with a matching
 * menu open.
 */
package fr.zenvozo.amelioration.menu;

import fr.zenvozo.amelioration.ModBlocks;
import fr.zenvozo.amelioration.ModMenus;
import fr.zenvozo.amelioration.Txt;
import fr.zenvozo.amelioration.chantier.Chantier;
import fr.zenvozo.amelioration.chantier.Chantiers;
import fr.zenvozo.amelioration.chantier.Cout;
import fr.zenvozo.amelioration.chantier.Niveau;
import fr.zenvozo.amelioration.net.Net;
import fr.zenvozo.amelioration.net.S2CInfosMachine;
import fr.zenvozo.amelioration.travaux.GestionTravaux;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

/** Menu de la machine : un slot de dépôt des matériaux et l'inventaire du joueur. */
public class MachineMenu extends AbstractContainerMenu {

    // Dimensions et positions de l'écran, en pixels.
    public static final int LARGEUR = 236;
    public static final int HAUTEUR = 254;
    public static final int DEPOT_X = 206;
    public static final int DEPOT_Y = 24;
    public static final int INV_X = 37;
    public static final int INV_Y = 172;
    /**
     * Button ids sent by the client and compared in clickMenuButton.
     */
    public static final int BOUTON_AMELIORER = 0;
    public static final int BOUTON_REGLAGES = 1;

    public final BlockPos pos;
    public final String chantier;
    private final SimpleContainer depot = new SimpleContainer(1);
    private final Player joueur;
    /**
     * Set while surDepot rewrites the deposit slot, so the listener call that this rewrite
     * triggers returns at once instead of re-entering.
     */
    private boolean dansDepot;

    /** Infos du poste (CompoundTag), envoyées par le serveur, lues par l'écran. */
    public CompoundTag infos = new CompoundTag();

    /**
     * Client-side constructor. It reads the position and then the chantier name, in that order.
     */
    public MachineMenu(int id, Inventory inv, FriendlyByteBuf buf) {
        this(id, inv, buf.readBlockPos(), buf.readUtf());
    }

    public MachineMenu(int id, Inventory inv, BlockPos pos, String chantier) {
        super(ModMenus.MACHINE.get(), id);
        this.pos = pos;
        this.chantier = chantier;
        this.joueur = inv.player;

        // 0 : le slot où l'on dépose un objet
        addSlot(new Slot(depot, 0, DEPOT_X + 1, DEPOT_Y + 1));
        // inventaire du joueur
        for (int r = 0; r < 3; r++) {
            for (int c = 0; c < 9; c++) {
                // Inventory indices 9–35 form the main grid with cells 18 px apart. The hotbar
                // (indices 0–8) sits in a row at INV_Y + 59.
                addSlot(new Slot(inv, c + r * 9 + 9, INV_X + 1 + c * 18, INV_Y + 1 + r * 18));
            }
        }
        for (int c = 0; c < 9; c++) {
            addSlot(new Slot(inv, c, INV_X + 1 + c * 18, INV_Y + 59));
        }

        // Dès qu'un objet arrive dans le dépôt, on l'enfourne dans le chantier.
        if (!joueur.level().isClientSide) {
            // The listener is registered only on the server, so deposits are processed server-side
            // only.
            depot.addListener(conteneur -> surDepot());
        }
    }

    private void surDepot() {
        if (dansDepot || !(joueur instanceof ServerPlayer sp)) return;
        ItemStack s = depot.getItem(0);
        if (s.isEmpty()) return;
        MinecraftServer server = sp.getServer();
        Chantier c = server == null ? null : Chantiers.get(server, chantier);
        if (c == null) return;
        // deposer returns how many items it took. Zero or less leaves the slot untouched.
        int pris = c.deposer(s);
        if (pris <= 0) return; // rien de pris : l'objet reste tel quel
        dansDepot = true;
        // Setting the slot stores the remaining stack, or EMPTY if it was used up. Because
        // SimpleContainer.setItem notifies listeners again, the dansDepot flag surrounds this
        // call.
        depot.setItem(0, s.isEmpty() ? ItemStack.EMPTY : s);
        dansDepot = false;
        sp.level().playSound(null, pos, SoundEvents.ITEM_PICKUP,
                SoundSource.BLOCKS, 0.6f, 0.8f + sp.getRandom().nextFloat() * 0.3f);
        Chantiers.modifie(server, c, false);
    }

    @Override
    public boolean clickMenuButton(Player p, int bouton) {
        // Only the server acts. On the client, or when the chantier cannot be found, the click is
        // reported as not handled.
        if (!(p instanceof ServerPlayer sp) || sp.getServer() == null) return false;
        MinecraftServer server = sp.getServer();
        Chantier c = Chantiers.get(server, chantier);
        if (c == null) return false;
        if (bouton == BOUTON_REGLAGES) {
            // A non-admin gets nothing, but the click still counts as handled.
            if (Chantiers.admin(sp)) ReglagesMenu.ouvrir(sp, c, pos);
            return true;
        }
        if (bouton != BOUTON_AMELIORER) return false;

        // The checks run in this order: works already running, chantier not placed (a negative
        // level), maximum level reached, materials missing. Each failure shows an action-bar
        // message and returns true.
        if (GestionTravaux.enCours(c.nom)) {
            sp.displayClientMessage(Txt.t("msg.travaux_deja_court").withStyle(ChatFormatting.YELLOW), true);
            return true;
        }
        if (c.niveau < 0) {
            sp.displayClientMessage(Txt.t("msg.pose_dabord").withStyle(ChatFormatting.YELLOW), true);
            return true;
        }
        Niveau s = c.suivant();
        if (s == null) {
            sp.displayClientMessage(Txt.t("msg.niveau_max").withStyle(ChatFormatting.GOLD), true);
            return true;
        }
        if (!c.pret()) {
            sp.displayClientMessage(Txt.t("msg.manque").withStyle(ChatFormatting.RED), true);
            return true;
        }
        // Tout est prêt : le bouton démarre les travaux vers le niveau suivant.
        Component err = GestionTravaux.demarrer(sp.getServer(), c,
                c.niveau + 1, sp, pos, true);
        // demarrer returns null on success, targeting the level just after the current one.
        // Otherwise its error is sent to chat in red and the menu stays open.
        if (err != null) {
            sp.sendSystemMessage(err.copy().withStyle(ChatFormatting.RED));
        } else {
            // Lancé : on ferme la page pendant les travaux.
            sp.closeContainer();
        }
        return true;
    }

    @Override
    public void removed(Player p) {
        super.removed(p);
        // On the server, an item still in the deposit goes back to the player.
        if (!p.level().isClientSide) clearContainer(p, depot);
    }

    @Override
    public boolean stillValid(Player p) {
        // The menu closes when the machine block is gone or the player is more than 8 blocks (64
        // squared) from the point one block above the block's centre.
        return p.level().getBlockState(pos).is(ModBlocks.MACHINE.get())
                && p.distanceToSqr(pos.getX() + .5, pos.getY() + 1, pos.getZ() + .5) <= 64;
    }

    @Override
    public ItemStack quickMoveStack(Player p, int index) {
        Slot slot = slots.get(index);
        if (!slot.hasItem()) return ItemStack.EMPTY;
        ItemStack s = slot.getItem();
        ItemStack copie = s.copy();
        // Shift-clicking the deposit moves its item to player slots 1–36, filling from the end so
        // the hotbar comes first. Shift-clicking any player slot targets the deposit. Returning
        // EMPTY when nothing moved ends the shift-click loop.
        if (index == 0) {
            if (!moveItemStackTo(s, 1, 37, true)) return ItemStack.EMPTY;
        } else if (!moveItemStackTo(s, 0, 1, false)) {
            return ItemStack.EMPTY;
        }
        if (s.isEmpty()) slot.set(ItemStack.EMPTY);
        else slot.setChanged();
        return copie;
    }

    /** Sérialise l'état du chantier pour le client. */
    public static CompoundTag infos(Chantier c, boolean admin) {
        CompoundTag t = new CompoundTag();
        t.putString("Objet", c.objet);
        t.putInt("Niveau", c.niveau);
        t.putInt("Nb", c.niveaux.size());
        Niveau a = c.niveauActuel();
        Niveau s = c.suivant();
        // Actuel and Suivant are empty strings when there is no current or next level.
        t.putString("Actuel", a == null ? "" : a.nom);
        t.putString("Suivant", s == null ? "" : s.nom);
        t.putBoolean("Pret", c.pret());
        t.putBoolean("Admin", admin);

        // Coûts du niveau suivant, avec les quantités déjà déposées.
        ListTag l = new ListTag();
        // At maximum level the cost list is empty. Otherwise each entry is the cost's own tag plus
        // the quantity already deposited under Depose.
        if (s != null) {
            for (Cout co : s.couts) {
                CompoundTag ct = co.sauver();
                ct.putInt("Depose", c.depose(co));
                l.add(ct);
            }
        }
        t.put("Couts", l);
        // Travaux en cours.
        if (c.enTravaux()) {
            t.putLong("TDebut", c.travauxDebut);
            t.putInt("TDuree", c.travauxDuree);
            t.putInt("TCible", c.travauxCible);
        }
        return t;
    }

    /** Envoie l'état du chantier à un joueur. */
    public static void envoyerInfos(ServerPlayer p, Chantier c) {
        // The admin flag is computed separately for each recipient.
        Net.versJoueur(p, new S2CInfosMachine(c.nom,
                infos(c, Chantiers.admin(p))));
    }

    /** Push à tous les joueurs qui ont ce poste ouvert. */
    public static void envoyerInfos(MinecraftServer server, Chantier c) {
        for (ServerPlayer p : server.getPlayerList().getPlayers()) {
            // Players are matched by chantier name, not by position, so every machine of the same
            // chantier receives the update.
            if (p.containerMenu instanceof MachineMenu m && m.chantier.equals(c.nom)) {
                envoyerInfos(p, c);
            }
        }
    }
}
