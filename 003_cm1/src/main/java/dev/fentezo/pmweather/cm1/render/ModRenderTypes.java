package dev.fentezo.pmweather.cm1.render;

import net.minecraft.core.BlockPos;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.level.BlockAndTintGetter;
import net.minecraft.world.level.block.BushBlock;
import net.minecraft.world.level.block.DoublePlantBlock;
import net.minecraft.world.level.block.SugarCaneBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;

/**
 * Classifies blocks for rendering.
 * Returns 1 for foliage (flowers, leaves, crops, plants) and 2 for the
 * upper half of double plants.
 */
public class ModRenderTypes {

    /** @param state the block state, @param pos block position, @param level level getter
     *  @return 0=normal, 1=foliage, 2=upper half of a double plant */
    public static int getBlockTypeForRender( BlockState state, BlockPos pos, BlockAndTintGetter level ) {
        // A null state is treated as a normal block.
        if (state == null) return 0;

        // DoublePlantBlock is included here so that double plants reach the upper-half check
        // below.
        if (state.is(BlockTags.FLOWERS) ||
                state.is(BlockTags.CROPS) ||
                state.is(BlockTags.LEAVES) ||
                state.is(BlockTags.SAPLINGS) ||
                state.is(BlockTags.TALL_FLOWERS) ||
                state.getBlock() instanceof BushBlock ||
                state.getBlock() instanceof SugarCaneBlock ||
                state.getBlock() instanceof DoublePlantBlock) {

            // Check if it's the upper half of a tall plant
            if (state.getBlock() instanceof DoublePlantBlock) {
                // A double-plant state without the HALF property falls through to plain foliage
                // (1).
                if (state.hasProperty(DoublePlantBlock.HALF)) {
                    DoubleBlockHalf half =
                        state.getValue(DoublePlantBlock.HALF);
                    if (half == DoubleBlockHalf.UPPER) {
                        return 2;
                    }
                }
            }
            // Lower halves of double plants and all other foliage.
            return 1;
        }

        return 0;
    }
}
