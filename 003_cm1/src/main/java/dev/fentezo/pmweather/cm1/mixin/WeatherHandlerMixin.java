/*
 * Adds debug logging to the shared weather handler when storms are added or removed. Each log
 * reports the storm ID, whether it is CM1-driven, whether it is already registered and which side
 * the call ran on. Both hooks run at HEAD, so they see the handler's storm map before the change,
 * and they hold Cm1Helper.RENDER_LOCK while reading it.
 */
package dev.fentezo.pmweather.cm1.mixin;

import dev.fentezo.pmweather.PMWeather;
import dev.fentezo.pmweather.cm1.Cm1Helper;
import dev.fentezo.pmweather.cm1.ICm1Driven;
import dev.fentezo.pmweather.weather.Storm;
import dev.fentezo.pmweather.weather.WeatherHandler;

import java.util.HashMap;
import java.util.List;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = WeatherHandler.class, remap = false)
public class WeatherHandlerMixin {

    /**
     * Shadowed so the hooks can read the target's own fields; only lookupStormByID is read here.
     */
    @Shadow
    public List<Storm> storms;
    @Shadow
    public HashMap<Long, Storm> lookupStormByID;

    @Inject(method = "addStorm", at = @At("HEAD"))
    private void onAddStorm(Storm storm, CallbackInfo ci) {
        synchronized (Cm1Helper.RENDER_LOCK) {
            if (storm == null) {
                PMWeather.LOGGER.info("[PMWeather-Debug] addStorm called with NULL storm!");
                return;
            }
            PMWeather.LOGGER.info("[PMWeather-Debug] addStorm called for ID: {}, isCm1Driven: {}, alreadyContains: {}, side: {}",
                    storm.ID,
                    storm instanceof ICm1Driven cm1 && cm1.isCm1Driven(),
                    lookupStormByID.containsKey(storm.ID),
                    (storm.level != null && storm.level.isClientSide()) ? "CLIENT" : "SERVER");
        }
    }

    @Inject(method = "removeStorm", at = @At("HEAD"))
    private void onRemoveStorm(long id, CallbackInfo ci) {
        synchronized (Cm1Helper.RENDER_LOCK) {
            // Looked up before the original removal runs, so "found" reflects whether the ID was
            // registered when removal began.
            Storm s = lookupStormByID.get(id);
            PMWeather.LOGGER.info("[PMWeather-Debug] removeStorm called for ID: {}, found: {}, side: {}",
                    id, s != null, (s != null && s.level != null && s.level.isClientSide()) ? "CLIENT" : "SERVER");
        }
    }
}
