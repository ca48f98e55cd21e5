/*
 * Tests whether a block state belongs to the mod's stripped-log or stripped-wood block tags,
 * through stateless static checks.
 */
package dev.fentezo.pmweather.util;

import dev.fentezo.pmweather.tags.ModTags;

import net.minecraft.world.level.block.state.BlockState;

public class BlockStateHelper {
	
	private BlockStateHelper() {}
	
	public static boolean isStrippedLog(BlockState state) {
		return state.is(ModTags.Blocks.STRIPPED_LOGS);
	}
	
	public static boolean isStrippedWood(BlockState state) {
		return state.is(ModTags.Blocks.STRIPPED_WOOD);
	}
}
