package fr.zenvozo.portailschoix.server;

import fr.zenvozo.portailschoix.Choix;
import fr.zenvozo.portailschoix.Config;
import fr.zenvozo.portailschoix.block.CadreBlock;
import fr.zenvozo.portailschoix.block.VoileBlock;
import fr.zenvozo.portailschoix.net.Net;
import fr.zenvozo.portailschoix.net.S2COuvrirMenu;
import fr.zenvozo.portailschoix.server.DataPortails.Portail;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.DyeItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

/** Logique serveur des portails : géométrie, activation, menu, couleur, effets, entrée, tick. */
public final class Portails {
    /** Géométrie du cadre : 5 de large, 6 de haut (ouverture intérieure 3×4). */
    public static final int W = 5, H = 6;
    // Clés NBT du délai (joueurs) et de la réentrée (objets)
    static final String K_CD = "pc_cd", K_OUT = "pc_out";
    /** Options envoyées depuis le menu. */
    public static final int OPT_COULEUR = 0, OPT_SANS_CADRE = 1, OPT_CONTOUR = 2, OPT_TEXTE = 3;

    private Portails() {}

    /** Case (i, j) du cadre : axe X → plan XY, axe Z → plan ZY. */
    public static BlockPos cell(BlockPos o, Direction.Axis a, int i, int j) {
        // Example with o = (10,64,20), i = 2, j = 3: axis X gives (12,67,20) and axis Z gives
        // (10,67,22).
        return a == Direction.Axis.X ? o.offset(i, j, 0) : o.offset(0, j, i);
    }
    /** Vrai pour les 18 cases du pourtour (intérieur 1..3 × 1..4 = voile). */
    static boolean estCadre(int i, int j) { return i == 0 || i == W - 1 || j == 0 || j == H - 1; }

    /** Centre du portail = centre du voile (ouverture 3×4 entièrement intérieure). */
    public static Vec3 centre(BlockPos o, Direction.Axis a) {
        // The fixed i = 2 and y + 3 assume W = 5 and H = 6. Origin (10,64,20) on axis X gives
        // (12.5, 67.0, 20.5), the middle of the 3×4 opening.
        BlockPos c = cell(o, a, 2, 0);
        return new Vec3(c.getX() + 0.5, o.getY() + 3.0, c.getZ() + 0.5);
    }

    static String dim(Level l) { return l.dimension().location().toString(); }

    // ===== Détection =====

    /** Vrai si les 18 blocs du cadre sont en place et l'intérieur libre (ou voile). */
    public static boolean complet(Level level, BlockPos o, Direction.Axis a) {
        for (int i = 0; i < W; i++) {
            for (int j = 0; j < H; j++) {
                BlockState s = level.getBlockState(cell(o, a, i, j));
                if (estCadre(i, j)) {
                    if (!(s.getBlock() instanceof CadreBlock)) return false;
                } else if (!s.isAir() && !(s.getBlock() instanceof VoileBlock) && !s.canBeReplaced()) {
                    return false;
                }
            }
        }
        return true;
    }

    /** Cherche un cadre (18 blocs) contenant {@code pos} ; retourne {origine, axe} ou null. */
    static Object[] trouverCadre(Level level, BlockPos pos) {
        for (Direction.Axis a : new Direction.Axis[]{Direction.Axis.X, Direction.Axis.Z})
            for (int i = 0; i < W; i++)
                for (int j = 0; j < H; j++)
                    if (estCadre(i, j)) {
                        // pos is tried as each rim cell (i, j), and the origin is pos minus that
                        // offset. For example, pos (12,64,20) taken as i=2, j=0 on axis X gives
                        // origin (10,64,20). That makes up to 36 candidates, X before Z, and the
                        // first complete one wins.
                        BlockPos o = a == Direction.Axis.X ? pos.offset(-i, -j, 0) : pos.offset(0, -j, -i);
                        if (complet(level, o, a)) return new Object[]{o, a};
                    }
        return null;
    }

    /** Portail dont l'ouverture (voile) contient {@code pos}, ou null. */
    public static Portail portailA(DataPortails data, Level level, BlockPos pos) {
        String dim = dim(level);
        for (Portail p : data.portails) {
            if (!p.dim.equals(dim)) continue;
            // Only the 12 inside cells of portals in the same dimension match; rim cells give
            // null.
            for (int i = 1; i < W - 1; i++)
                for (int j = 1; j < H - 1; j++)
                    if (cell(p.origin, p.axis, i, j).equals(pos)) return p;
        }
        return null;
    }

    static Portail portailExact(DataPortails data, Level level, BlockPos o, Direction.Axis a) {
        String dim = dim(level);
        for (Portail p : data.portails)
            if (p.dim.equals(dim) && p.origin.equals(o) && p.axis == a) return p;
        return null;
    }

    // ===== Menu =====

    /** Ouverture du menu réservée aux OP ou aux créatifs si la config l'exige (défaut true). */
    public static boolean peutOuvrirMenu(Player player) {
        boolean opSeulement;
        try {
            opSeulement = Config.MENU_OP_SEULEMENT.get();
        } catch (IllegalStateException e) {
            opSeulement = true; // config pas encore chargée : valeur sûre par défaut
        }
        // Permission level 2 or creative mode always allows it. Otherwise it is allowed only when
        // the config does not restrict the menu.
        return !opSeulement || player.isCreative() || player.hasPermissions(2);
    }

    /** Clic sur un bloc de cadre : ouvre le menu si le cadre est complet. Retour = "geste géré". */
    public static boolean clicCadre(ServerLevel level, BlockPos pos, ServerPlayer player) {
        Object[] c = trouverCadre(level, pos);
        if (c == null) {
            player.displayClientMessage(net.minecraft.network.chat.Component.literal(
                            "Cadre incomplet : il faut 18 blocs de cadre (5 de large, 6 de haut)")
                    .withStyle(net.minecraft.ChatFormatting.RED), true);
            level.playSound(null, pos, SoundEvents.DISPENSER_FAIL, SoundSource.BLOCKS, 0.8f, 1.2f);
            return true; // geste géré (message)
        }
        ouvrirMenu(level, player, (BlockPos) c[0], (Direction.Axis) c[1], player.isShiftKeyDown());
        return true;
    }

    /** Clic sur le voile d'un portail : teinture ou menu (mêmes règles). False si pas un vrai portail. */
    public static boolean clicVoile(ServerLevel level, BlockPos pos, ServerPlayer player) {
        DataPortails data = DataPortails.get(level.getServer());
        Portail p = portailA(data, level, pos);
        if (p == null) return false;
        // Teinture à la main → recolore directement
        ItemStack main = player.getMainHandItem();
        if (main.getItem() instanceof DyeItem dye) {
            colorer(level, data, p, dye.getDyeColor().getId());
            // The dye is consumed except in creative (instabuild).
            if (!player.getAbilities().instabuild) main.shrink(1);
            return true;
        }
        if (peutOuvrirMenu(player)) { ouvrirMenu(level, player, p.origin, p.axis, player.isShiftKeyDown()); return true; }
        // Returning false lets the caller fall back to the default interaction.
        return false; // non autorisé : refusé sans message
    }

    public static void ouvrirMenu(ServerLevel level, ServerPlayer player, BlockPos origin, Direction.Axis axis) {
        ouvrirMenu(level, player, origin, axis, false);
    }

    public static void ouvrirMenu(ServerLevel level, ServerPlayer player, BlockPos origin, Direction.Axis axis,
                                  boolean options) {
        Portail p = portailExact(DataPortails.get(level.getServer()), level, origin, axis);
        Choix c = p == null ? null : Choix.parId(p.choix);
        // With no record, the menu receives: no choice (-1), colour 16, label on, frame present,
        // material 0 and empty text.
        Net.envoyer(player, new S2COuvrirMenu(origin, axis == Direction.Axis.Z, c == null ? -1 : c.ordinal(),
                p == null ? 16 : p.couleur, p == null || p.texte, options,
                p != null && p.sansCadre, p == null ? 0 : p.materiau,
                p == null ? "" : p.texteLibre));
    }

    /** Bloc de cadre selon le matériau : 0 arc-en-ciel, 1 néon, 2 cristal, 3 ambre. */
    public static net.minecraft.world.level.block.Block blocCadre(int materiau) {
        return switch (materiau) {
            case 1 -> fr.zenvozo.portailschoix.PortailsChoix.CADRE_NEON.get();
            case 2 -> fr.zenvozo.portailschoix.PortailsChoix.CADRE_CRISTAL.get();
            case 3 -> fr.zenvozo.portailschoix.PortailsChoix.CADRE_AMBRE.get();
            // Any material outside 1..3 gives the default frame.
            default -> fr.zenvozo.portailschoix.PortailsChoix.CADRE_ARC.get();
        };
    }

    // ===== Options du menu =====

    /** Applique une option du menu ; crée l'entrée du portail s'il est complet. */
    public static void option(ServerLevel level, BlockPos origin, Direction.Axis axis,
                              int action, int val, ServerPlayer player) {
        DataPortails data = DataPortails.get(level.getServer());
        Portail p = portailExact(data, level, origin, axis);
        if (p == null) {
            // Options on an unrecorded, incomplete frame are dropped silently and the menu is not
            // reopened.
            if (!complet(level, origin, axis)) return;
            p = new Portail();
            p.dim = dim(level);
            p.origin = origin;
            p.axis = axis;
            data.portails.add(p);
        }
        switch (action) {
            case OPT_COULEUR -> colorer(level, data, p, Math.max(0, Math.min(16, val)));
            case OPT_SANS_CADRE -> {
                // This parses as (val == 1) != p.sansCadre, so the frame is toggled only when the
                // requested state differs from the current one; sending the same value twice
                // leaves it as it is.
                if (val == 1 != p.sansCadre) basculerCadre(level, data, p);
            }
            case OPT_CONTOUR -> { // matériau du cadre : 0 arc-en-ciel, 1 néon, 2 cristal, 3 ambre
                // Clamped to 0..3, the range blocCadre understands.
                p.materiau = Math.max(0, Math.min(3, val));
                if (!p.sansCadre) { // changement immédiat si le cadre est en place
                    Block b = blocCadre(p.materiau);
                    for (int i = 0; i < W; i++) for (int j = 0; j < H; j++) {
                        BlockPos q = cell(p.origin, p.axis, i, j);
                        // Only rim cells still holding a CadreBlock are swapped. Flag 3 notifies
                        // neighbours and clients.
                        if (estCadre(i, j) && level.getBlockState(q).getBlock() instanceof CadreBlock) {
                            level.setBlock(q, b.defaultBlockState(), 3);
                            level.sendParticles(net.minecraft.core.particles.ParticleTypes.END_ROD,
                                    q.getX() + 0.5, q.getY() + 0.5, q.getZ() + 0.5, 2, 0.3, 0.3, 0.3, 0.02);
                        }
                    }
                    Vec3 c = centre(p.origin, p.axis);
                    level.playSound(null, c.x, c.y, c.z, SoundEvents.AMETHYST_BLOCK_PLACE, SoundSource.BLOCKS, 1.2f, 1.0f);
                }
            }
            case OPT_TEXTE -> { p.texte = val == 1; texte(level, data, p); }
            default -> {}
        }
        // Marked dirty even for an unknown action. The menu reopens with options shown so the
        // client sees the new state.
        data.setDirty();
        ouvrirMenu(level, player, p.origin, p.axis, true);
    }

    // ===== Changement de choix dans le menu =====

    /** Choix validé dans le menu : enregistre, allume le voile et place le label ; null = éteindre. */
    public static void definir(ServerLevel level, BlockPos origin, Direction.Axis axis, Choix choix, boolean texte,
                               String libre, ServerPlayer player) {
        DataPortails data = DataPortails.get(level.getServer());
        Portail p = portailExact(data, level, origin, axis);
        // Un portail sans cadre reste valable ; sinon le cadre doit être complet
        if (!(p != null && p.sansCadre) && !complet(level, origin, axis)) {
            player.displayClientMessage(Component.literal("Le cadre n'est plus complet")
                    .withStyle(ChatFormatting.RED), true);
            return;
        }
        if (choix == null) {
            // A null choice deletes the whole record, including colour, material and the recorded
            // base.
            if (p != null) retirer(level, data, p);
            player.displayClientMessage(Component.literal("Portail éteint").withStyle(ChatFormatting.GRAY), true);
            return;
        }
        if (p == null) {
            p = new Portail();
            p.dim = dim(level);
            p.origin = origin;
            p.axis = axis;
            data.portails.add(p);
        }
        p.choix = choix.id;
        p.texte = texte;
        p.texteLibre = nettoyer(libre);
        data.setDirty();
        Portail pp = p;
        boolean enCours = REMPLISSAGES.stream().anyMatch(r -> r.portail == pp);
        // Allume le voile seulement s'il n'est ni en cours de remplissage ni déjà posé
        if (!enCours && !(level.getBlockState(cell(origin, axis, 1, 1)).getBlock() instanceof VoileBlock))
            allumer(level, p);
        texte(level, data, p);
        player.displayClientMessage(Component.literal("Portail : ").withStyle(ChatFormatting.GRAY)
                .append(Component.literal(choix.nom).withStyle(choix.couleur, ChatFormatting.BOLD)), true);
    }

    // Remplissage animé du voile case par case (avancé par tick).
    private static final class Remplissage { ServerLevel level; Portail portail; final List<BlockPos> cases = new ArrayList<>(); final List<BlockState> etats = new ArrayList<>(); int next; long nextAt; }
    private static final List<Remplissage> REMPLISSAGES = new ArrayList<>();
    // True pendant qu'on retire/recrée des blocs NOUS-MÊMES → le hook
    // voileEnleve ne doit pas les traiter comme des retraits de joueur.
    private static boolean DEPLACEMENT = false;

    /** Allume le voile : met en file le remplissage case par case, avancé par {@link #tick}. */
    static void allumer(ServerLevel level, Portail p) {
        Remplissage r = new Remplissage();
        r.level = level; r.portail = p;
        BlockState base = fr.zenvozo.portailschoix.PortailsChoix.VOILE.get().defaultBlockState()
                .setValue(VoileBlock.AXIS, p.axis).setValue(VoileBlock.COULEUR, p.couleur)
                .setValue(VoileBlock.LIBRE, p.sansCadre);
        // Cells are listed row by row from the bottom, k = (j-1)*3 + (i-1); for example i=3, j=2
        // gives k=5. descendre uses the same order.
        for (int j = 1; j < H - 1; j++)
            for (int i = 1; i < W - 1; i++) {
                r.cases.add(cell(p.origin, p.axis, i, j));
                r.etats.add(base.setValue(VoileBlock.COL, i - 1)
                        .setValue(VoileBlock.ROW, j - 1));
            }
        // Remplissage animé : tick() pose une case toutes les 2 ticks, puis le son et les particules
        REMPLISSAGES.add(r);
    }

    /** (Re)place le label flottant (TextDisplay) au-dessus du portail. */
    static void texte(ServerLevel level, DataPortails data, Portail p) {
        // The old label is always removed first, so a portal has at most one. No choice or a
        // disabled label stops after removal.
        enleverTexte(level, p);
        Choix c = Choix.parId(p.choix);
        if (c == null || !p.texte) { data.setDirty(); return; }
        // Texte libre s'il y en a un, sinon le nom du choix
        net.minecraft.nbt.CompoundTag t = new net.minecraft.nbt.CompoundTag();
        t.putString("id", "minecraft:text_display");
        String affiche = (p.texteLibre == null || p.texteLibre.isBlank()) ? c.nom : p.texteLibre;
        t.putString("text", net.minecraft.network.chat.Component.Serializer.toJson(
                net.minecraft.network.chat.Component.literal(affiche)
                        .withStyle(c.couleur, net.minecraft.ChatFormatting.BOLD), level.registryAccess()));
        t.putString("billboard", "center");
        t.putInt("background", 0x99000000); // fond sombre semi-transparent
        t.putInt("line_width", 400);
        net.minecraft.nbt.CompoundTag lum = new net.minecraft.nbt.CompoundTag();
        lum.putInt("sky", 15); lum.putInt("block", 15);
        t.put("brightness", lum);
        net.minecraft.nbt.CompoundTag tr = new net.minecraft.nbt.CompoundTag();
        tr.put("translation", floats(0, 0, 0));
        tr.put("left_rotation", floats(0, 0, 0, 1));
        tr.put("scale", floats(2.2f, 2.2f, 2.2f));
        tr.put("right_rotation", floats(0, 0, 0, 1));
        t.put("transformation", tr);
        net.minecraft.nbt.ListTag tags = new net.minecraft.nbt.ListTag();
        tags.add(net.minecraft.nbt.StringTag.valueOf("portailschoix_texte"));
        t.put("Tags", tags);
        // Au-dessus du cadre (7e rangée), jamais dans son ouverture
        Vec3 ctr = centre(p.origin, p.axis);
        Entity e = EntityType.loadEntityRecursive(t, level, ent -> {
            // Height origin + 6.2 sits just above the top rim row, which occupies origin + 5 to
            // origin + 6.
            ent.moveTo(ctr.x, p.origin.getY() + H + 0.2, ctr.z, 0, 0);
            return ent;
        });
        // texteId is recorded only if the entity was actually added.
        if (e != null && level.addFreshEntity(e)) p.texteId = e.getUUID();
        data.setDirty();
    }

    /** Nettoie le texte de saisie : pas de couleurs (§), 60 caractères max. */
    static String nettoyer(String s) {
        if (s == null) return "";
        // Example: "  a§b\n " becomes "a b". A null input gives "".
        s = s.replace('§', ' ').replaceAll("[\r\n\t]", " ").trim();
        return s.length() > 60 ? s.substring(0, 60) : s;
    }

    private static net.minecraft.nbt.ListTag floats(float... v) {
        net.minecraft.nbt.ListTag l = new net.minecraft.nbt.ListTag();
        for (float f : v) l.add(net.minecraft.nbt.FloatTag.valueOf(f));
        return l;
    }

    static void enleverTexte(ServerLevel level, Portail p) {
        if (p.texteId != null) {
            Entity e = level.getEntity(p.texteId);
            if (e != null) e.discard();
            p.texteId = null;
        }
        // Filet de sécurité : balaye les labels orphelins autour de l'emplacement du texte
        Vec3 ctr = centre(p.origin, p.axis);
        // The box spans origin + 5 to + 8 in height and ±1 around the centre, enclosing the label
        // position used by texte. The tag must match the one set there.
        for (Entity e : level.getEntities((Entity) null,
                new net.minecraft.world.phys.AABB(ctr.x - 1, p.origin.getY() + H - 1, ctr.z - 1,
                        ctr.x + 1, p.origin.getY() + H + 2, ctr.z + 1),
                x -> x.getTags().contains("portailschoix_texte")))
            e.discard();
    }

    /** Change la couleur du portail : met à jour les cases du voile et la mémorise. */
    static void colorer(ServerLevel level, DataPortails data, Portail p, int couleur) {
        // The colour is stored even if no veil cell is present, so a later lighting uses it.
        p.couleur = couleur;
        data.setDirty();
        for (int i = 1; i < W - 1; i++)
            for (int j = 1; j < H - 1; j++) {
                BlockPos q = cell(p.origin, p.axis, i, j);
                BlockState s = level.getBlockState(q);
                if (s.getBlock() instanceof VoileBlock)
                    level.setBlock(q, s.setValue(VoileBlock.COULEUR, couleur), 2);
            }
        Vec3 c = centre(p.origin, p.axis);
        int rgb = VoileBlock.rgb(couleur, level.random);
        // Unpacks 0xRRGGBB into 0..1 floats for the dust particle.
        level.sendParticles(new net.minecraft.core.particles.DustParticleOptions(
                        new org.joml.Vector3f(((rgb >> 16) & 0xff) / 255f, ((rgb >> 8) & 0xff) / 255f,
                                (rgb & 0xff) / 255f), 2f),
                c.x, c.y, c.z, 80, 0.8, 1.3, 0.8, 0.1);
        level.playSound(null, c.x, c.y, c.z, SoundEvents.DYE_USE, SoundSource.BLOCKS, 1.0f, 1.0f);
        level.playSound(null, c.x, c.y, c.z, SoundEvents.AMETHYST_BLOCK_CHIME, SoundSource.BLOCKS, 1.0f, 1.2f);
    }

    /** Retire un portail : tous ses voiles (et son label, par discard direct). */
    static void retirer(ServerLevel level, DataPortails data, Portail p) {
        // The record is removed first, so any voileEnleve triggered by the block removals below
        // finds no portal. removeIf stops tick from placing more cells.
        data.portails.remove(p);
        data.setDirty();
        REMPLISSAGES.removeIf(r -> r.portail == p);
        enleverTexte(level, p);
        for (int i = 1; i < W - 1; i++)
            for (int j = 1; j < H - 1; j++) {
                BlockPos q = cell(p.origin, p.axis, i, j);
                if (level.getBlockState(q).getBlock() instanceof VoileBlock)
                    level.removeBlock(q, false);
            }
    }

    // ===== Retrait d'un voile =====

    /** Appelé quand un voile est retiré. */
    public static void voileEnleve(ServerLevel level, BlockPos pos) {
        DataPortails data = DataPortails.get(level.getServer());
        Portail p = portailA(data, level, pos);
        // Internal replacements return here whatever the lookup found.
        if (p == null || DEPLACEMENT) return; // pas notre voile, ou remplacement interne
        // Un portail en cours de remplissage avec son cadre intact n'est pas retiré
        for (Remplissage r : REMPLISSAGES)
            if (r.portail == p && complet(level, p.origin, p.axis)) return;
        retirer(level, data, p);
    }

    // ===== Le portail sans son cadre =====

    /** Bascule cadre ↔ portail libre : retire le cadre ou le repose. */
    static void basculerCadre(ServerLevel level, DataPortails data, Portail p) {
        Vec3 c = centre(p.origin, p.axis);
        DEPLACEMENT = true; // les blocs transformés ici ne sont pas des retraits de joueur
        // Every exit from this try resets DEPLACEMENT in the finally, including the early returns
        // for an incomplete frame or a blocked rim. Those early returns skip setDirty and the
        // label refresh.
        try {
            if (!p.sansCadre) {
                if (!complet(level, p.origin, p.axis)) return; // il faut le cadre intact pour le libérer
                p.sansCadre = true;
                libre(level, p, true);
                // Le cadre devient air, sauf la base qui reprend le sol mémorisé (5 blocs).
                boolean aSol = p.sol.size() == W;
                for (int i = 0; i < W; i++)
                    for (int j = 0; j < H; j++)
                        if (estCadre(i, j)) {
                            BlockPos q = cell(p.origin, p.axis, i, j);
                            level.setBlock(q, (j == 0 && aSol) ? p.sol.get(i) : Blocks.AIR.defaultBlockState(), 3);
                            level.sendParticles(net.minecraft.core.particles.ParticleTypes.POOF,
                                    q.getX() + 0.5, q.getY() + 0.5, q.getZ() + 0.5, 3, 0.2, 0.2, 0.2, 0.02);
                        }
                // Sans sol mémorisé, un portail libre au-dessus d'un sol solide descend d'un bloc
                if (!aSol && solDessous(level, p)) descendre(level, p);
                level.playSound(null, c.x, c.y, c.z, SoundEvents.AMETHYST_BLOCK_BREAK, SoundSource.BLOCKS, 1.2f, 0.8f);
            } else {
                // Reclôture : la base doit être cassable, le reste du pourtour libre
                for (int i = 0; i < W; i++)
                    for (int j = 0; j < H; j++)
                        if (estCadre(i, j)) {
                            BlockPos q = cell(p.origin, p.axis, i, j);
                            BlockState s = level.getBlockState(q);
                            // The base must be breakable (destroy speed not negative) and have no
                            // block entity. Other rim cells must be free.
                            boolean ok = j == 0
                                    ? (!s.hasBlockEntity() && s.getDestroySpeed(level, q) >= 0)
                                    : (s.isAir() || s.canBeReplaced());
                            if (!ok) {
                                level.playSound(null, c.x, c.y, c.z, SoundEvents.DISPENSER_FAIL, SoundSource.BLOCKS, 1.0f, 1.2f);
                                return;
                            }
                        }
                // Mémorise le sol (bas du cadre) avant de le remplacer par le cadre
                p.sol.clear();
                for (int i = 0; i < W; i++) p.sol.add(level.getBlockState(cell(p.origin, p.axis, i, 0)));
                for (int i = 0; i < W; i++)
                    for (int j = 0; j < H; j++)
                        if (estCadre(i, j))
                            level.setBlock(cell(p.origin, p.axis, i, j), blocCadre(p.materiau).defaultBlockState(), 3);
                p.sansCadre = false;
                libre(level, p, false);
                level.playSound(null, c.x, c.y, c.z, SoundEvents.AMETHYST_BLOCK_PLACE, SoundSource.BLOCKS, 1.2f, 0.8f);
                level.playSound(null, c.x, c.y, c.z, SoundEvents.ANVIL_USE, SoundSource.BLOCKS, 0.4f, 1.6f);
            }
            data.setDirty();
            texte(level, data, p); // replace le label à la bonne hauteur
        } finally { DEPLACEMENT = false; }
    }

    // Propage l'état LIBRE aux cases du voile.
    private static void libre(ServerLevel level, Portail p, boolean libre) {
        for (int i = 1; i < W - 1; i++)
            for (int j = 1; j < H - 1; j++) {
                BlockPos q = cell(p.origin, p.axis, i, j);
                BlockState s = level.getBlockState(q);
                if (s.getBlock() instanceof VoileBlock)
                    level.setBlock(q, s.setValue(VoileBlock.LIBRE, libre), 2);
            }
    }

    /** Vrai si la base du portail libre est vide et repose sur un sol solide. */
    private static boolean solDessous(ServerLevel level, Portail p) {
        // Inner base cells are scanned from i = 1 upward. A non-air cell returns false, and the
        // first air cell above a sturdy top face returns true, so later cells are not checked.
        for (int i = 1; i < W - 1; i++) {
            BlockPos q = cell(p.origin, p.axis, i, 0);
            if (!level.getBlockState(q).isAir()) return false;
            if (level.getBlockState(q.below()).isFaceSturdy(level, q.below(), Direction.UP)) return true;
        }
        return false;
    }

    /** Descend le portail libre d'un bloc : la grille de voile suit dans le même ordre. */
    private static void descendre(ServerLevel level, Portail p) {
        enleverTexte(level, p);
        // All twelve cells are cleared before any is placed again. New row j sits where old row
        // j-1 was, so copying cell by cell would overwrite states not yet read. The old top row
        // ends up as air.
        java.util.List<BlockState> etats = new java.util.ArrayList<>();
        for (int j = 1; j < H - 1; j++)
            for (int i = 1; i < W - 1; i++) {
                BlockPos q = cell(p.origin, p.axis, i, j);
                etats.add(level.getBlockState(q));
                level.setBlock(q, Blocks.AIR.defaultBlockState(), 18);
            }
        p.origin = p.origin.below();
        // Un remplissage en cours suit le portail d'un bloc vers le bas
        for (Remplissage r : REMPLISSAGES)
            if (r.portail == p) r.cases.replaceAll(BlockPos::below);
        int k = 0;
        for (int j = 1; j < H - 1; j++)
            for (int i = 1; i < W - 1; i++) {
                BlockState s = etats.get(k++);
                if (s.getBlock() instanceof VoileBlock)
                    level.setBlock(cell(p.origin, p.axis, i, j), s, 18);
            }
        // Mémorise la rangée de base de la nouvelle position
        p.sol.clear();
        for (int i = 0; i < W; i++) p.sol.add(level.getBlockState(cell(p.origin, p.axis, i, 0)));
    }

    // ===== Entrée dans le voile =====

    /** Entité dans le voile : barrière (bascule le cadre), teinture (recolore) ou joueur (effets du choix). */
    public static void entre(ServerLevel level, BlockPos pos, Entity entity) {
        if (entity.isRemoved()) return;
        long now = level.getGameTime();
        var t = entity.getPersistentData();
        if (entity instanceof ItemEntity item) {
            // A missing key reads as 0, so an item that never bounced passes the check.
            if (item.getItem().is(Items.BARRIER) && t.getLong(K_OUT) <= now) {
                DataPortails data = DataPortails.get(level.getServer());
                Portail p = portailA(data, level, pos);
                if (p == null) return;
                boolean avant = p.sansCadre;
                basculerCadre(level, data, p);
                if (p.sansCadre != avant) item.discard();
                else {
                    item.getPersistentData().putLong(K_OUT, now + 40);
                    item.setDeltaMovement(item.getDeltaMovement().scale(-0.6).add(0, 0.25, 0));
                }
                return;
            }
            if (!(item.getItem().getItem() instanceof DyeItem dye) || t.getLong(K_OUT) > now) return;
            DataPortails data = DataPortails.get(level.getServer());
            Portail p = portailA(data, level, pos);
            if (p == null) return;
            colorer(level, data, p, dye.getDyeColor().getId());
            ItemStack reste = item.getItem().copy();
            reste.shrink(1);
            if (reste.isEmpty()) item.discard();
            else {
                item.setItem(reste);
                // 40 ticks is 2 s. The remainder is pushed back and upward so it does not recolour
                // again on every tick it stays in the veil.
                item.getPersistentData().putLong(K_OUT, now + 40);
                item.setDeltaMovement(item.getDeltaMovement().scale(-0.6).add(0, 0.25, 0));
            }
            return;
        }
        if (!(entity instanceof ServerPlayer player) || player.isSpectator()) return;
        if (t.getLong(K_CD) > now) return;
        Portail p = portailA(DataPortails.get(level.getServer()), level, pos);
        Choix c = p == null ? null : Choix.parId(p.choix);
        if (c == null) return; // pas de choix → traverse sans effet
        // 60 ticks is 3 s. It is set only when a choice applies, so a portal with no choice never
        // delays the player.
        t.putLong(K_CD, now + 60);
        Vec3 ctr = centre(p.origin, p.axis);
        level.playSound(null, ctr.x, ctr.y, ctr.z, SoundEvents.ILLUSIONER_MIRROR_MOVE, SoundSource.PLAYERS, 1.2f, 1.0f);
        level.sendParticles(net.minecraft.core.particles.ParticleTypes.END_ROD,
                player.getX(), player.getY() + 1, player.getZ(), 30, 0.4, 0.8, 0.4, 0.1);
        Effets.appliquer(player, c);
    }

    // ===== Construction =====

    // Ordre de pose des blocs du cadre : un tour du pourtour
    private static final int[][] ORDRE = ordre();

    private static int[][] ordre() {
        // (5 + 6 - 2) * 2 = 18 entries: 5 along the bottom, 5 up the right side, 4 back along the
        // top and 4 down the left side.
        int[][] o = new int[(W + H - 2) * 2][];
        int n = 0;
        for (int i = 0; i <= W - 1; i++) o[n++] = new int[]{i, 0};
        for (int j = 1; j <= H - 1; j++) o[n++] = new int[]{W - 1, j};
        for (int i = W - 2; i >= 0; i--) o[n++] = new int[]{i, H - 1};
        for (int j = H - 2; j >= 1; j--) o[n++] = new int[]{0, j};
        return o;
    }

    /**
     * Construit un cadre arc-en-ciel centré sur {@code milieuBas}, perpendiculaire à
     * {@code face}. La base doit être cassable (sans bloc-entité), le reste dégagé.
     * Cadre complet → menu qui s'ouvre aussitôt.
     */
    public static boolean construire(ServerLevel level, ServerPlayer joueur, BlockPos milieuBas, Direction face) {
        // The frame plane is perpendicular to face; for example NORTH turns to EAST, giving axis
        // X.
        Direction.Axis a = face.getClockWise().getAxis();
        // Shifted by two so milieuBas is cell (2, 0), the middle of the base.
        BlockPos o = a == Direction.Axis.X ? milieuBas.offset(-2, 0, 0) : milieuBas.offset(0, 0, -2);
        // Vérification : base cassable, reste dégagé
        for (int i = 0; i < W; i++)
            for (int j = 0; j < H; j++) {
                BlockPos q = cell(o, a, i, j);
                BlockState s = level.getBlockState(q);
                if (j == 0) {
                    // Any failure returns false before the world or the saved data is touched.
                    if (s.hasBlockEntity() || s.getDestroySpeed(level, q) < 0) return false;
                } else if (!s.isAir() && !s.canBeReplaced()) return false;
            }
        DataPortails data = DataPortails.get(level.getServer());
        Portail p = portailExact(data, level, o, a);
        if (p == null) { // nouveau portail : enregistre son ancrage
            p = new Portail();
            p.dim = dim(level);
            p.origin = o;
            p.axis = a;
            data.portails.add(p);
        }
        // Mémorise le sol remplacé par la base du cadre
        p.sol.clear();
        for (int i = 0; i < W; i++) p.sol.add(level.getBlockState(cell(o, a, i, 0)));
        data.setDirty();
        for (int[] ij : ORDRE) {
            BlockPos q = cell(o, a, ij[0], ij[1]);
            BlockState s = level.getBlockState(q);
            // The base is always replaced. Other cells are set only if free, as already checked
            // above.
            if (ij[1] == 0 || s.isAir() || s.canBeReplaced())
                level.setBlock(q, fr.zenvozo.portailschoix.PortailsChoix.CADRE_ARC.get().defaultBlockState(), 3);
            // Particules à chaque case
            level.sendParticles(
                    new net.minecraft.core.particles.BlockParticleOption(
                            net.minecraft.core.particles.ParticleTypes.BLOCK,
                            fr.zenvozo.portailschoix.PortailsChoix.CADRE_ARC.get().defaultBlockState()),
                    q.getX() + 0.5, q.getY() + 0.5, q.getZ() + 0.5, 6, 0.35, 0.35, 0.35, 0.1);
        }
        Vec3 ctr = centre(o, a);
        level.playSound(null, ctr.x, ctr.y, ctr.z, SoundEvents.STONE_PLACE, SoundSource.BLOCKS, 1.2f, 0.9f);
        level.playSound(null, ctr.x, ctr.y, ctr.z, SoundEvents.ANVIL_USE, SoundSource.BLOCKS, 0.5f, 1.5f);
        level.playSound(null, ctr.x, ctr.y, ctr.z, SoundEvents.AMETHYST_BLOCK_PLACE, SoundSource.BLOCKS, 1.0f, 1.0f);
        // The menu opens only if all 18 rim cells ended up as frame blocks.
        if (complet(level, o, a)) ouvrirMenu(level, joueur, o, a); // menu prêt aussitôt
        return true;
    }

    // ===== Tick : remplissage animé =====

    public static void tick(MinecraftServer server) {
        if (REMPLISSAGES.isEmpty()) return;
        var it = REMPLISSAGES.iterator();
        while (it.hasNext()) {
            Remplissage r = it.next();
            if (r.level.getGameTime() < r.nextAt) continue;
            // Cadre détruit pendant l'animation → on abandonne
            if (!r.portail.sansCadre && !complet(r.level, r.portail.origin, r.portail.axis)) { it.remove(); continue; }
            BlockPos q = r.cases.get(r.next);
            r.level.setBlock(q, r.etats.get(r.next), 18); // sans mises à jour de voisinage
            r.level.playSound(null, q, SoundEvents.RESPAWN_ANCHOR_CHARGE, SoundSource.BLOCKS,
                    0.6f, 0.7f + r.next * 0.09f);
            r.level.sendParticles(net.minecraft.core.particles.ParticleTypes.END_ROD,
                    q.getX() + 0.5, q.getY() + 0.5, q.getZ() + 0.5, 6, 0.3, 0.3, 0.3, 0.03);
            r.next++;
            // One cell every 2 ticks, timed by this fill's own level.
            r.nextAt = r.level.getGameTime() + 2;
            if (r.next >= r.cases.size()) {
                it.remove();
                Vec3 c = centre(r.portail.origin, r.portail.axis);
                r.level.playSound(null, c.x, c.y, c.z, SoundEvents.BEACON_ACTIVATE, SoundSource.BLOCKS, 1.0f, 1.2f);
                r.level.sendParticles(net.minecraft.core.particles.ParticleTypes.TOTEM_OF_UNDYING,
                        c.x, c.y, c.z, 40, 0.8, 1.2, 0.8, 0.4);
            }
        }
    }

}
