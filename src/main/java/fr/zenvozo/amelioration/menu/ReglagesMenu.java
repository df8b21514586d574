/*
 * Menu for editing a chantier's settings. It has no item slots of its own, only the player's 36
 * inventory slots, and it carries a CompoundTag describing the building, the available schematics
 * and the schematic folders. ouvrir builds that tag on the server and writes the name and then the
 * tag to the opening buffer. The FriendlyByteBuf constructor reads them back in the same order on
 * the client.
 */
package fr.zenvozo.amelioration.menu;

import fr.zenvozo.amelioration.ModMenus;
import fr.zenvozo.amelioration.Txt;
import fr.zenvozo.amelioration.chantier.Chantier;
import fr.zenvozo.amelioration.schem.Schems;

import java.nio.file.Path;
import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

/** Menu du centre de réglages d'un chantier. */
public class ReglagesMenu extends AbstractContainerMenu {

    public static final int LARGEUR = 300;
    public static final int HAUTEUR = 254;
    public static final int INV_X = 69;
    public static final int INV_Y = 172;

    /** Chantier édité (contexte serveur). */
    public final String chantier;
    /** Données envoyées au client : bâtiment + liste des schématiques. */
    public final CompoundTag donnees;

    public ReglagesMenu(int id, Inventory inv, FriendlyByteBuf buf) {
        // The read order must match ouvrir's writeUtf followed by writeNbt.
        this(id, inv, buf.readUtf(), buf.readNbt());
    }

    public ReglagesMenu(int id, Inventory inv, String chantier, CompoundTag donnees) {
        super(ModMenus.REGLAGES.get(), id);
        this.chantier = chantier;
        // If readNbt yields null, an empty tag is used instead, so later reads need no null check.
        this.donnees = donnees == null ? new CompoundTag() : donnees;
        for (int r = 0; r < 3; r++) {
            for (int c = 0; c < 9; c++) {
                addSlot(new Slot(inv, c + r * 9 + 9, INV_X + 1 + c * 18, INV_Y + 1 + r * 18));
            }
        }
        for (int c = 0; c < 9; c++) {
            addSlot(new Slot(inv, c, INV_X + 1 + c * 18, INV_Y + 59));
        }
    }

    /** Machine à l'origine du réglage, si ouverte depuis un poste (sinon null). */
    @Nullable
    public BlockPos machine() {
        // ouvrir stores the machine position here as a packed long.
        return donnees.contains("Machine") ? BlockPos.of(donnees.getLong("Machine")) : null;
    }

    /** Liste des schématiques (au plus 2000) en ListTag de StringTag. */
    public static ListTag listeSchems() {
        ListTag l = new ListTag();
        List<String> noms = Schems.lister();
        // Only the first 2000 names, in the order Schems.lister returns them, are sent.
        for (int i = 0; i < Math.min(2000, noms.size()); i++) l.add(StringTag.valueOf(noms.get(i)));
        return l;
    }

    /** Ouvre la page de centre de réglages pour un bâtiment (null = nouveau). */
    public static void ouvrir(ServerPlayer p, @Nullable Chantier c, @Nullable BlockPos machine) {
        // An existing chantier starts from its definition. A new one gets an empty tag marked
        // Centre.
        CompoundTag d = c != null ? c.definition() : new CompoundTag();
        if (c == null) {
            d.putBoolean("Centre", true);
        }
        d.put("Schems", listeSchems());
        ListTag dossiers = new ListTag();
        for (Path dos : Schems.dossiers()) {
            // Folders are sent as absolute paths.
            dossiers.add(StringTag.valueOf(dos.toAbsolutePath().toString()));
        }
        d.put("Dossiers", dossiers);
        // Niveau actuel du chantier (-1 = nouveau).
        d.putInt("NiveauPose", c != null ? c.niveau : -1);
        d.putBoolean("Nouveau", c == null);
        if (machine != null) {
            d.putLong("Machine", machine.asLong());
        }
        // An empty name marks a new chantier.
        String nom = c != null ? c.nom : "";
        p.openMenu(
                new SimpleMenuProvider((id, inv, j) -> new ReglagesMenu(id, inv, nom, d),
                        Txt.t("titre.configuration")),
                buf -> {
                    buf.writeUtf(nom);
                    buf.writeNbt(d);
                });
    }

    @Override
    public ItemStack quickMoveStack(Player p, int index) {
        // Shift-clicking moves nothing in this menu.
        return ItemStack.EMPTY;
    }

    @Override
    public boolean stillValid(Player p) {
        // The menu stays open whatever the player's distance or the block state.
        return true;
    }
}
