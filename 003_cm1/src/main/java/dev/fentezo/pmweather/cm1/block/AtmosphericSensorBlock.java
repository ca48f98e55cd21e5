/*
 * A redstone source whose output is set separately for north, south, west and east by four boolean
 * state flags: a side whose flag is true gives strength 15 and any other side gives 0. The block
 * only reads these flags from its state and never writes them. A ticker that runs only on the
 * server passes each tick to its AtmosphericSensorBlockEntity, and whatever sets the flags does so
 * by writing a new block state.
 */
package dev.fentezo.pmweather.cm1.block;

import dev.fentezo.pmweather.cm1.block.entity.AtmosphericSensorBlockEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BooleanProperty;

public class AtmosphericSensorBlock extends Block implements EntityBlock {
    /**
     * Each side flag is read by getSignal and must also be registered in
     * createBlockStateDefinition, because setValue on a property the state does not have throws.
     */
    public static final BooleanProperty NORTH_POWERED = BooleanProperty.create("north_powered");
    public static final BooleanProperty SOUTH_POWERED = BooleanProperty.create("south_powered");
    public static final BooleanProperty WEST_POWERED = BooleanProperty.create("west_powered");
    public static final BooleanProperty EAST_POWERED = BooleanProperty.create("east_powered");

    public AtmosphericSensorBlock(Properties properties) {
        super(properties);
        // All four start false, so a newly placed sensor gives no signal until a new state is
        // written.
        registerDefaultState(stateDefinition.any().setValue(NORTH_POWERED, false).setValue(SOUTH_POWERED, false)
                .setValue(WEST_POWERED, false).setValue(EAST_POWERED, false));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(NORTH_POWERED, SOUTH_POWERED, WEST_POWERED, EAST_POWERED);
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new AtmosphericSensorBlockEntity(pos, state);
    }

    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> type) {
        // The client gets no ticker, so the block entity's tick runs only on the server.
        if (level.isClientSide()) return null;
        return (l, pos, s, be) -> {
            // The ticker's type parameter is not checked against this block's entity type, so the
            // pattern match guards the call and skips any other block entity.
            if (be instanceof AtmosphericSensorBlockEntity sensor) sensor.tick(l, pos, s);
        };
    }

    @Override
    protected boolean isSignalSource(BlockState state) {
        // Returning true makes neighbouring redstone components ask getSignal at all.
        return true;
    }

    // direction points from the neighbour that asks towards this block, so the side it touches is the opposite
    @Override
    protected int getSignal(BlockState state, BlockGetter level, BlockPos pos, Direction direction) {
        // For example, dust north of the sensor asks with SOUTH; the opposite is NORTH, so
        // NORTH_POWERED decides its level.
        BooleanProperty side = switch (direction.getOpposite()) {
            case NORTH -> NORTH_POWERED;
            case SOUTH -> SOUTH_POWERED;
            case WEST -> WEST_POWERED;
            case EAST -> EAST_POWERED;
            // UP and DOWN map to null, so the sensor never powers the blocks above or below it.
            default -> null;
        };
        return side != null && state.getValue(side) ? 15 : 0;
    }
}
