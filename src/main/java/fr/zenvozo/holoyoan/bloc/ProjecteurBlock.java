package fr.zenvozo.holoyoan.bloc;

import fr.zenvozo.holoyoan.client.ClientAcces;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;

/**
 * Projector block. Crouching cycles the hologram size; any other main-hand click opens the
 * projector view.
 */
public class ProjecteurBlock extends BaseEntityBlock {

    /** Socle (2..14) surmonté d'un fût (5..11) : forme du projecteur. */
    private static final VoxelShape FORME = Shapes.m_83110_(
            Block.m_49796_(2, 0, 2, 14, 3, 14),
            Block.m_49796_(5, 3, 5, 11, 4, 11));

    public ProjecteurBlock(BlockBehaviour.Properties props) {
        super(props);
    }

    @Override
    public VoxelShape m_5940_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext ctx) {
        // Every state and position shares the one FORME, so it is built once.
        return FORME;
    }

    @Override
    public RenderShape m_7514_(BlockState state) {
        return RenderShape.MODEL;
    }

    @Override
    public BlockEntity m_142194_(BlockPos pos, BlockState state) {
        return new ProjecteurBlockEntity(pos, state);
    }

    @Override
    public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos, Player player,
                                     InteractionHand hand, BlockHitResult hit) {
        // Only the main hand is handled, so one click never acts twice.
        if (hand != InteractionHand.MAIN_HAND) return InteractionResult.PASS;
        if (player.m_6144_()) {
            // Accroupi : cycle la taille de l'hologramme (4 tailles).
            if (!level.f_46443_ && level.m_7702_(pos) instanceof ProjecteurBlockEntity be) {
                be.tailleSuivante();
                player.m_5661_(
                        Component.m_237113_("Taille de l'holo : " + be.nomTaille()),
                        true);
                level.m_5594_(null, pos, SoundEvents.f_12490_.m_203334_(), SoundSource.BLOCKS, 0.6F, 1.4F);
            }
            // Both branches return the same side-dependent result.
            return InteractionResult.m_19078_(level.f_46443_);
        }
        if (level.f_46443_) {
            // The nested supplier keeps ClientAcces from loading outside the client dist.
            DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> ClientAcces.ouvrirProjecteur(pos));
        }
        return InteractionResult.m_19078_(level.f_46443_);
    }
}
