/*
 * Plain block whose only job is to create a SoundingViewerBlockEntity, which holds the link a
 * Connector sets from a weather platform; it has no ticker.
 */
package dev.fentezo.pmweather.block;

import dev.fentezo.pmweather.block.entity.SoundingViewerBlockEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

public class SoundingViewerBlock extends Block implements EntityBlock {
    public SoundingViewerBlock(Properties properties) {
        super(properties);
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new SoundingViewerBlockEntity(pos, state);
    }
}
