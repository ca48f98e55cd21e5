package dev.fentezo.pmweather.cm1.mixin;

import dev.fentezo.pmweather.seasons.SeasonHandler;

import net.minecraft.world.level.Level;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

// The Accumulator Mixin
@Mixin(Level.class)
public abstract class LevelTimeMixin {

    // Not saved; after a reload the accumulator simply starts again at 0.0.
    @Unique
    private double pmw$timeAccumulator = 0.0;

    /**
     * setReturnValue on a cancellable HEAD inject skips vanilla's body. The value returned is how
     * many ticks the clock moves on this game tick.
     */
    @Inject(
            method = "advanceDaytime", 
            at = @At("HEAD"), 
            cancellable = true
    )
    private void onAdvanceDaytime(CallbackInfoReturnable<Long> cir) {
        // The cast through Object is needed because the mixin class is not a Level subtype at
        // compile time.
        Level level = (Level)(Object)this;

        // Get a seasonal sine wave from -1.0 (Winter) to 1.0 (Summer). 
        float seasonSine = SeasonHandler.getSeasonEffectSine(level, 0.0f);

        // Let our base average day be 30 minutes. 
        // We define a +/- 7 minute spread resulting in a 23.0 to 37.0 minute day.
        double targetDayMinutes = 30.0 + (7.0 * seasonSine);
        // Day and night together always make a 60-minute cycle. In summer (sine 1) that is a
        // 37-minute day and a 23-minute night.
        double targetNightMinutes = 60.0 - targetDayMinutes;

        // Determine if it's currently "Day" (0 to 11999 ticks) or "Night" (12000 to 23999)
        long currentDayTime = level.getLevelData().getDayTime();
        long timeInDay = Math.floorMod(currentDayTime, Level.TICKS_PER_DAY);
        // The phase comes from the time before this step. The fastest speed is 12000 / (23 × 1200)
        // ≈ 0.435, so each call advances by 0 or 1 tick.
        boolean isDay = timeInDay < 12000L;

        // Select our target minutes for the current phase
        double targetMinutes = isDay ? targetDayMinutes : targetNightMinutes;

        // Calculate the exact speed required:
        // Total vanilla ticks in this 12,000 tick phase / (Target minutes * 20 ticks/second * 60 seconds/minute)
        double speed = 12000.0 / (targetMinutes * 1200.0);

        // Accumulate the speed every game tick
        pmw$timeAccumulator += speed;

        // If we've accumulated enough time to advance the clock by 1 or more ticks...
        if (pmw$timeAccumulator >= 1.0) {
            // Truncation; the accumulator here is below 2.
            long ticks = (long) pmw$timeAccumulator;
            
            // Keep the fractional remainder to roll over to the next tick, ensuring perfect mathematical average!
            pmw$timeAccumulator -= ticks;
            
            // Apply the time jump!
            cir.setReturnValue(ticks);
        } else {
            // Otherwise, return 0 so the time doesn't advance on this game tick.
            cir.setReturnValue(0L);
        }
    }
}
