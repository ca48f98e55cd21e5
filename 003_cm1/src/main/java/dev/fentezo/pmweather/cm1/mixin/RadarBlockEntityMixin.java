/*
 * At the start of each RadarBlockEntity tick, passes the radar's block position to
 * LightningTracker.registerRadar, skipping a null position; the call repeats on every tick of the
 * same radar block.
 */
package dev.fentezo.pmweather.cm1.mixin;

import dev.fentezo.pmweather.block.entity.RadarBlockEntity;

import net.minecraft.world.level.Level;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;

@Mixin(value = RadarBlockEntity.class, remap = false)
public class RadarBlockEntityMixin {
	@Inject(method = "tick", at = @At("HEAD"))
	private static void onRadarTick(Level level, net.minecraft.core.BlockPos pos, net.minecraft.world.level.block.state.BlockState state, org.spongepowered.asm.mixin.injection.callback.CallbackInfo ci) {
		if (pos != null) {
			dev.fentezo.pmweather.cm1.lightning.LightningTracker.registerRadar(pos);
		}
	}
}
