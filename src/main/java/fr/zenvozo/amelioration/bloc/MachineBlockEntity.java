package fr.zenvozo.amelioration.bloc;

import fr.zenvozo.amelioration.ModBlockEntities;
import fr.zenvozo.amelioration.Txt;
import fr.zenvozo.amelioration.chantier.Chantier;
import fr.zenvozo.amelioration.chantier.Chantiers;
import fr.zenvozo.amelioration.menu.MachineMenu;
import fr.zenvozo.amelioration.menu.ReglagesMenu;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

/**
 * ⚙️ Son état (le chantier lié, l'affichage poussé par le serveur).
 */
public class MachineBlockEntity extends BlockEntity {

    /** Les machines CHARGÉES du serveur, tout monde confondu : sert à rafraîchir toutes celles
     *  d'un chantier donné quand son état change. Elles en sortent au retrait ou au déchargement
     *  du chunk ; {@code WeakHashMap} : une machine oubliée n'y reste pas retenue. */
    private static final Set<MachineBlockEntity> CHARGEES =
            java.util.Collections.newSetFromMap(new java.util.WeakHashMap<>());

    /**
     * Name of the linked site, and the only field written to disk. The unlinked value never
     * matches a loaded site, so the display stays empty.
     */
    private String chantier = "";
    /**
     * Site state copied in by the server and sent to clients through the update tag.
     * saveAdditional never writes it, so after a reload the server starts with an empty tag until
     * rafraichir runs.
     */
    private CompoundTag affichage = new CompoundTag();

    public MachineBlockEntity(BlockPos pos, BlockState etat) {
        super(ModBlockEntities.MACHINE.get(), pos, etat);
    }

    public String chantier() { return chantier; }
    public CompoundTag affichage() { return affichage; }

    public void lier(String nom) {
        chantier = nom;
        rafraichir();
    }

    @Override
    public void onLoad() {
        super.onLoad();
        if (level != null && !level.isClientSide) {
            // Only server instances are registered, so rafraichirChantier never touches client
            // copies.
            synchronized (CHARGEES) { CHARGEES.add(this); }
            // The display is not persisted, so it has to be rebuilt as soon as the entity loads.
            rafraichir();
        }
    }

    @Override
    public void setRemoved() {
        super.setRemoved();
        synchronized (CHARGEES) { CHARGEES.remove(this); }
    }

    @Override
    public void onChunkUnloaded() {
        super.onChunkUnloaded();
        synchronized (CHARGEES) { CHARGEES.remove(this); }
    }

    /** Recopie l'état du chantier lié dans l'affichage, et pousse au joueur s'il a changé. */
    public void rafraichir() {
        if (level == null || level.isClientSide || level.getServer() == null) return;
        Chantier c = Chantiers.get(level.getServer(), chantier);
        CompoundTag nouveau = c == null ? new CompoundTag() : c.affichage();
        if (c != null) nouveau.putString("Objet", c.objetMajuscules()); // le nom en majuscules
        // Comparing first means a site change with no visible effect sends no block update.
        if (nouveau.equals(affichage)) return; // aucun changement : pas d'envoi inutile
        affichage = nouveau;
        setChanged();
        // This makes the server resend the block, which sends getUpdatePacket (and so
        // getUpdateTag) to the clients watching it.
        level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), 3);
    }

    /** Rafraîchit TOUTES les machines chargées d'un chantier donné.
     *  Le parcours se fait sur une copie de l'ensemble, prise sous verrou. */
    public static void rafraichirChantier(String nom) {
        List<MachineBlockEntity> l;
        // The loop runs on a snapshot, so rafraichir and lock holders elsewhere never see the set
        // change mid-iteration.
        synchronized (CHARGEES) { l = new ArrayList<>(CHARGEES); }
        for (MachineBlockEntity be : l) {
            // An entity can be removed between the snapshot and this check.
            if (be.isRemoved() || !nom.equals(be.chantier)) continue;
            be.rafraichir();
        }
    }

    /** Ouvre la vue joueur. Pas configurée : l'admin ouvre les réglages, les autres
     *  non, mais ils voient pourquoi. */
    public void ouvrir(ServerPlayer p) {
        if (level == null || level.getServer() == null) return;
        Chantier c = Chantiers.get(level.getServer(), chantier);
        // There is no site for this name, either because the machine is unlinked or because the
        // site was deleted.
        if (c == null) {
            if (Chantiers.admin(p)) ReglagesMenu.ouvrir(p, null, worldPosition);
            else p.displayClientMessage(Txt.t("msg.pas_configuree").withStyle(ChatFormatting.RED), true);
            return;
        }
        // These values are captured now, so the menu factory and the buffer writer see the same
        // site even if the field changes later.
        String nom = c.nom;
        BlockPos pos = worldPosition;
        p.openMenu(new net.minecraft.world.SimpleMenuProvider(
                (id, inv, j) -> new MachineMenu(id, inv, pos, nom),
                Component.translatable("block.amelioration.machine")),
                buf -> { buf.writeBlockPos(pos); buf.writeUtf(nom); });
        MachineMenu.envoyerInfos(p, c); // envoie les infos du chantier à l'écran ouvert
    }

    /** Cheminée : fumée douce un tick sur deux pendant toute la durée, plus une bouffée de
     *  fumée de temps en temps. Comptée en temps de jeu. */
    public static void tickClient(Level level, BlockPos pos, BlockState etat, MachineBlockEntity be) {
        // There is no start time while the machine is unlinked or idle, so no smoke.
        if (!be.affichage.contains("TDebut")) return;
        long t = level.getGameTime() - be.affichage.getLong("TDebut");
        // Smoke appears only within [TDebut, TDebut + TDuree]. For example, with TDebut 1000 and
        // TDuree 200, game times 1000 to 1200 are covered, and a start time in the future gives a
        // negative t.
        if (t < 0 || t > be.affichage.getInt("TDuree")) return;
        // Only even game ticks emit, which gives the one-tick-in-two soft smoke.
        if (level.getGameTime() % 2 != 0) return;
        net.minecraft.world.phys.Vec3 c = MachineBlock.point(pos,
                etat.getValue(MachineBlock.FACING), 58.5, 41.5, 17.5);
        level.addParticle(net.minecraft.core.particles.ParticleTypes.CAMPFIRE_COSY_SMOKE,
                c.x, c.y, c.z, 0, 0.04, 0);
        // This is a one-in-three chance per emitting tick, so about one puff every six ticks.
        if (level.random.nextInt(3) == 0)
            level.addParticle(net.minecraft.core.particles.ParticleTypes.SMOKE,
                    c.x, c.y + 0.2, c.z, 0, 0.08, 0);
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registres) {
        super.saveAdditional(tag, registres);
        tag.putString("Chantier", chantier);
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registres) {
        super.loadAdditional(tag, registres);
        chantier = tag.getString("Chantier");
        // Only the update tag carries "Affichage". When it is absent, as in a disk load, the
        // current display is kept.
        if (tag.contains("Affichage")) affichage = tag.getCompound("Affichage");
    }

    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider registres) {
        CompoundTag t = new CompoundTag();
        t.putString("Chantier", chantier);
        t.put("Affichage", affichage);
        return t;
    }

    @Override
    public net.minecraft.network.protocol.Packet<net.minecraft.network.protocol.game.ClientGamePacketListener> getUpdatePacket() {
        return ClientboundBlockEntityDataPacket.create(this);
    }

    /** La vraie place du dessin (la machine déborde du cube du bloc). Sans orientation,
     *  une boîte large autour du bloc. */
    public net.minecraft.world.phys.AABB getRenderBoundingBox() {
        net.minecraft.world.level.block.state.BlockState st = getBlockState();
        // Without a facing there is no model box, so a cube inflated by 4 blocks around the block
        // is used.
        if (!st.hasProperty(MachineBlock.FACING)) return new net.minecraft.world.phys.AABB(worldPosition).inflate(4);
        return MachineBlock.boite(worldPosition, st.getValue(MachineBlock.FACING)).inflate(0.5);
    }
}
