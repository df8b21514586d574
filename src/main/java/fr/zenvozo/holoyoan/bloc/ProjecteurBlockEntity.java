package fr.zenvozo.holoyoan.bloc;

import fr.zenvozo.holoyoan.Registre;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;

/**
 * État d'un projecteur : sa taille et, côté client, l'animation (orientation
 * lissée, jauge de déploiement, phase de parole). Les champs d'animation ne
 * sont pas sauvegardés.
 */
public class ProjecteurBlockEntity extends BlockEntity {

	/** Facteurs d'échelle réellement affichés. */
	public static final float[] TAILLES = {1.0F, 0.45F, 1.5F, 2.5F};
	private static final String[] NOMS = {"taille réelle", "petit", "grand", "géant"};

	private int taille;
	private long parleJusqua;

	// --- animation, côté client uniquement ---
	public float lacetCorps = Float.NaN;
	public float lacetTete;
	public float tangageTete;
	public float allumage;
	public float parleLisse;
	public long dernierRendu;
	public boolean sonAllumageJoue;

	public ProjecteurBlockEntity(BlockPos pos, BlockState etat) {
		super(Registre.BE_PROJECTEUR.get(), pos, etat);
	}

	public float echelle() {
		// floorMod keeps any stored size in range, even a negative one read from NBT: -1 gives
		// index 3, so 2.5F.
		return TAILLES[Math.floorMod(taille, TAILLES.length)];
	}

	public String nomTaille() {
		return NOMS[Math.floorMod(taille, NOMS.length)];
	}

	/** Passe à la taille suivante. */
	public void tailleSuivante() {
		// Cycles 0→1→2→3→0, so after géant comes taille réelle again.
		taille = (taille + 1) % TAILLES.length;
		synchroniser();
	}

	/**
	 * Fait parler le projecteur ; s'il parle déjà, la fin n'est repoussée (et
	 * synchronisée) que si elle dépasse l'actuelle de plus de 10 ticks.
	 */
	public void parler(int ticks) {
		if (level == null) return;
		long fin = level.getGameTime() + ticks;
		// Skips small extensions to avoid resending. Example: speaking until tick 100, now 95,
		// ticks 12 gives an end of 107, which is ≤ 110, so nothing changes.
		if (fin <= parleJusqua + 10 && parleJusqua > level.getGameTime()) return;
		parleJusqua = fin;
		synchroniser();
	}

	/** Vrai tant que le projecteur parle au temps de jeu donné. */
	public boolean parle(long tempsJeu) {
		return parleJusqua > tempsJeu;
	}

	private void synchroniser() {
		setChanged();
		if (level != null && !level.isClientSide) {
			// Flag 3 notifies neighbours and sends the block to clients, which pulls
			// getUpdatePacket.
			level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), 3);
		}
	}

	@Override
	protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registres) {
		super.loadAdditional(tag, registres);
		taille = tag.getInt("Taille");
		// Also read from client update packets. "Parle" is never saved to disk, so after a reload
		// getLong yields 0 and the projector is silent.
		parleJusqua = tag.getLong("Parle");
	}

	@Override
	protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registres) {
		super.saveAdditional(tag, registres);
		tag.putInt("Taille", taille);
	}

	@Override
	public CompoundTag getUpdateTag(HolderLookup.Provider registres) {
		CompoundTag tag = new CompoundTag();
		tag.putInt("Taille", taille);
		// The end of speech goes to clients only through this tag.
		tag.putLong("Parle", parleJusqua);
		return tag;
	}

	@Override
	public Packet<ClientGamePacketListener> getUpdatePacket() {
		return ClientboundBlockEntityDataPacket.create(this);
	}

	/** Zone de rendu, dilatée pour couvrir l'holo quand il dépasse le bloc. */
	public AABB zoneRendu() {
		float e = echelle();
		// At scale 1 the box is 2.2 wide and 3.2 tall. At géant (2.5) it is 4 wide and 6.5 tall.
		return new AABB(worldPosition).inflate(0.6 * e, 0.0, 0.6 * e).expandTowards(0.0, 2.2 * e, 0.0);
	}
}
