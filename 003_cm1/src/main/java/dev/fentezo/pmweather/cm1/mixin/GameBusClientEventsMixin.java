/*
 * Adjusts PMWeather's client weather effects. The first float argument of the rain, sleet and snow
 * particle methods is capped before those methods use it, and three wind speed thresholds in
 * trySounds are swapped for other values.
 */
package dev.fentezo.pmweather.cm1.mixin;

import dev.fentezo.pmweather.event.GameBusClientEvents;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Constant;
import org.spongepowered.asm.mixin.injection.ModifyConstant;
import org.spongepowered.asm.mixin.injection.ModifyVariable;

@Mixin(value = GameBusClientEvents.class, remap = false)
public class GameBusClientEventsMixin {

    // Cap rain intensity at 0.8
    @ModifyVariable(method = "doRainParticles", at = @At("HEAD"), argsOnly = true, ordinal = 0)
    private static float modifyRainIntensity(float rainIntensity) {
        // argsOnly with ordinal 0 targets the first float parameter: 1.0 becomes 0.8, while 0.5
        // passes through unchanged.
        return Math.min(rainIntensity, 0.8f);
    }

    // Cap sleet precipitation at 0.8
    @ModifyVariable(method = "doSleetParticles", at = @At("HEAD"), argsOnly = true, ordinal = 0)
    private static float modifySleetPrecipitation(float precipitation) {
        return Math.min(precipitation, 0.8f);
    }

    // Cap snow precipitation at 0.8
    @ModifyVariable(method = "doSnowParticles", at = @At("HEAD"), argsOnly = true, ordinal = 0)
    private static float modifySnowPrecipitation(float precipitation) {
        return Math.min(precipitation, 0.8f);
    }

    // Replace the wind speed thresholds used by trySounds
    @ModifyConstant(method = "trySounds", constant = @Constant(doubleValue = 55.0), remap = false)
    private static double modifyWindStrongThreshold(double original) {
        // ModifyConstant without an ordinal replaces every 55.0 double literal in trySounds, so
        // each comparison that used 55.0 now uses 55.94.
        return 55.94;
    }

    @ModifyConstant(method = "trySounds", constant = @Constant(doubleValue = 35.0), remap = false)
    private static double modifyWindMedThreshold(double original) {
        // Likewise, every 35.0 double literal in trySounds becomes 37.29.
        return 37.29;
    }

    @ModifyConstant(method = "trySounds", constant = @Constant(doubleValue = 5.0), remap = false)
    private static double modifyWindCalmThreshold(double original) {
        // Every 5.0 double literal in trySounds becomes 9.32.
        return 9.32;
    }
}
