/*
 * A redstone-driven block whose POWERED flag follows whether any neighbour feeds it a signal. The
 * flag is set at placement and then updated on the server whenever a neighbour changes. Its block
 * entity ticks only on the client, where SirenBlockEntity.tick gets the current state and so sees
 * the value the server wrote.
 */
package dev.fentezo.pmweather.cm1.block;

import dev.fentezo.pmweather.cm1.block.entity.SirenBlockEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;

public class SirenBlock extends Block implements EntityBlock {
    public static final BooleanProperty POWERED = BlockStateProperties.POWERED;

    public SirenBlock(Properties properties) {
        super(properties);
        registerDefaultState(stateDefinition.any().setValue(POWERED, false));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(POWERED);
    }

    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        // Reading the signal at the clicked position lets a siren placed next to a powered block
        // start powered, without waiting for a neighbour update.
        return defaultBlockState().setValue(POWERED, context.getLevel().hasNeighborSignal(context.getClickedPos()));
    }

    @Override
    protected void neighborChanged(BlockState state, Level level, BlockPos pos, Block block, BlockPos fromPos, boolean movedByPiston) {
        boolean powered = level.hasNeighborSignal(pos);
        // The state is written only on the server and only when the value differs, so an unchanged
        // signal causes no extra block update.
        if (!level.isClientSide() && powered != state.getValue(POWERED)) {
            // UPDATE_ALL notifies neighbours and sends the change to clients, which is how the
            // client-side ticker learns the new POWERED value.
            level.setBlock(pos, state.setValue(POWERED, powered), Block.UPDATE_ALL);
        }
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new SirenBlockEntity(pos, state);
    }

    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> type) {
        // This is the reverse of the sensor: the server gets null and only the client ticks the
        // siren's block entity.
        if (!level.isClientSide()) return null;
        return (l, pos, s, be) -> {
            if (be instanceof SirenBlockEntity siren) siren.tick(l, pos, s);
        };
    }
}
