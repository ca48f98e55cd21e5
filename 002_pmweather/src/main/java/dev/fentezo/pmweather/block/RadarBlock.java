/*
 * Radar block that keeps a three-value display mode in its block state and creates a
 * RadarBlockEntity for each placed block. Its ticker passes every tick on to RadarBlockEntity.tick
 * on both client and server.
 */
package dev.fentezo.pmweather.block;

import dev.fentezo.pmweather.block.entity.RadarBlockEntity;

import java.util.Locale;

import net.minecraft.core.BlockPos;
import net.minecraft.util.StringRepresentable;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.EnumProperty;

public class RadarBlock extends Block implements EntityBlock {
    public enum Mode implements StringRepresentable {
        REFLECTIVITY, VELOCITY, IR;

        @Override
        public String getSerializedName() {
            // Lower-case names such as reflectivity or ir become the property values in block
            // state strings, so renaming a constant changes saved states.
            return name().toLowerCase(Locale.ROOT);
        }
    }

    public static final EnumProperty<Mode> RADAR_MODE = EnumProperty.create("radar_mode", Mode.class);

    public RadarBlock(Properties properties) {
        super(properties);
        // Works because createBlockStateDefinition already added RADAR_MODE to the state
        // definition while the Block constructor ran; setting a property the definition lacks
        // would throw.
        registerDefaultState(stateDefinition.any().setValue(RADAR_MODE, Mode.REFLECTIVITY));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(RADAR_MODE);
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new RadarBlockEntity(pos, state);
    }

    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> type) {
        // Returned for every block entity type on both sides. The ticker ignores the entity
        // argument because tick looks the entity up at the position itself.
        return (l, p, s, be) -> RadarBlockEntity.tick(l, p, s);
    }
}
