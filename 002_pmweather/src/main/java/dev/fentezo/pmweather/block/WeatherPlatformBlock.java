/*
 * Weather platform block that reacts to two items and ticks its block entity. A Connector used on
 * it links the first unlinked SoundingViewerBlockEntity found in a box around it. A weather
 * balloon starts a launch on the platform's WeatherPlatformBlockEntity, which then rises each tick
 * until it bursts. Both item actions change state only on the server but report SUCCESS on both
 * sides.
 */
package dev.fentezo.pmweather.block;

import dev.fentezo.pmweather.block.entity.SoundingViewerBlockEntity;
import dev.fentezo.pmweather.block.entity.WeatherPlatformBlockEntity;
import dev.fentezo.pmweather.item.ModItems;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.ItemInteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;

public class WeatherPlatformBlock extends Block implements EntityBlock {
    public WeatherPlatformBlock(Properties properties) {
        super(properties);
    }

    // A Connector links the nearest unlinked sounding viewer to this platform; a weather balloon launches.
    @Override
    protected ItemInteractionResult useItemOn(ItemStack stack, BlockState state, Level level, BlockPos pos, Player player, InteractionHand hand, BlockHitResult hit) {
        // Without the platform's block entity, both items fall through to the default block
        // interaction.
        if (!(level.getBlockEntity(pos) instanceof WeatherPlatformBlockEntity platform)) {
            return ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION;
        }
        if (stack.is(ModItems.CONNECTOR.get())) {
            if (!level.isClientSide()) {
                // Scans a 65 × 33 × 65 box, 32 blocks out horizontally and 16 vertically. Only the
                // first unlinked viewer in the box's iteration order is linked; viewers that are
                // already linked are skipped.
                for (BlockPos p : BlockPos.betweenClosed(pos.offset(-32, -16, -32), pos.offset(32, 16, 32))) {
                    if (level.getBlockEntity(p) instanceof SoundingViewerBlockEntity viewer && !viewer.isConnected) {
                        viewer.isConnected = true;
                        viewer.connectedTo = pos;
                        // Marks the viewer dirty so the new link is saved with its chunk.
                        viewer.setChanged();
                        break;
                    }
                }
            }
            // Returns SUCCESS even when no viewer was found, so the Connector never falls through
            // to the default interaction.
            return ItemInteractionResult.SUCCESS;
        }
        // A balloon is refused while one is already rising, and the click then passes to the
        // default interaction.
        if (stack.is(ModItems.WEATHER_BALLOON.get()) && !platform.active) {
            if (!level.isClientSide()) {
                // One balloon is used up per launch, on the server only.
                stack.shrink(1);
                platform.activate(level, pos, state);
            }
            return ItemInteractionResult.SUCCESS;
        }
        return ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION;
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new WeatherPlatformBlockEntity(pos, state);
    }

    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> type) {
        // The instanceof check skips ticking when the entity at the position is missing or of
        // another type.
        return (l, p, s, be) -> {
            if (be instanceof WeatherPlatformBlockEntity platform) platform.tick(l, p, s);
        };
    }
}
