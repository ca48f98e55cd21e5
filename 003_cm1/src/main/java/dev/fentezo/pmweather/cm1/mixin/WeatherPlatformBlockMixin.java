/*
 * Intercepts using an item on the weather platform block and opens the balloon platform menu
 * instead of the block's own handling, unless a Connector is held. On the server it sends the
 * position, schedule, auto-launch, viewer-connection and active flags as the menu's opening data.
 * On both sides it cancels with SUCCESS.
 */
package dev.fentezo.pmweather.cm1.mixin;

import dev.fentezo.pmweather.block.WeatherPlatformBlock;
import dev.fentezo.pmweather.cm1.IBalloonPlatform;
import dev.fentezo.pmweather.item.ModItems;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.ItemInteractionResult;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(value = WeatherPlatformBlock.class, remap = false)
public abstract class WeatherPlatformBlockMixin {

    /**
     * Injecting at HEAD with cancellable lets setting the return value skip the original method.
     * remap = true because useItemOn is a mapped game method.
     */
    @Inject(method = "useItemOn", at = @At("HEAD"), cancellable = true, remap = true)
    private void pmcm1$openBalloonPlatformGUI(ItemStack itemStack, BlockState state, Level level, BlockPos pos, Player player, InteractionHand hand, BlockHitResult hit, CallbackInfoReturnable<ItemInteractionResult> cir) {
        // A held Connector keeps the block's own handling instead of opening the GUI
        if (!itemStack.isEmpty() && itemStack.is(ModItems.CONNECTOR.get())) return;

        // The client does not open the menu but still falls through to return SUCCESS.
        if (!level.isClientSide()) {
            BlockEntity be = level.getBlockEntity(pos);
            // The entity must implement both interfaces, which the block entity mixin adds.
            if (be instanceof MenuProvider menuProvider && be instanceof IBalloonPlatform balloonPlatform) {
                // The write order (BlockPos, int, then three booleans) must match the order in
                // which the menu's client side reads the buffer.
                player.openMenu(menuProvider, buf -> {
                    buf.writeBlockPos(pos);
                    buf.writeInt(balloonPlatform.getScheduledHoursBitmask());
                    buf.writeBoolean(balloonPlatform.isAutoLaunchEnabled());
                    buf.writeBoolean(balloonPlatform.isConnectedToViewer());
                    buf.writeBoolean(balloonPlatform.isPlatformActive());
                });
            }
        }
        cir.setReturnValue(ItemInteractionResult.SUCCESS);
    }
}
