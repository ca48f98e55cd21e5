/*
 * Logs on the server each time a storm is sent to clients as new or as removed, before the
 * original send runs. Null storms are skipped, and a call with no target player is logged as going
 * to "ALL".
 */
package dev.fentezo.pmweather.cm1.mixin;

import dev.fentezo.pmweather.PMWeather;
import dev.fentezo.pmweather.weather.Storm;
import dev.fentezo.pmweather.weather.WeatherHandlerServer;

import net.minecraft.server.level.ServerPlayer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = WeatherHandlerServer.class, remap = false)
public class WeatherHandlerServerMixin {

    /**
     * Only this two-argument overload is hooked, identified by its full descriptor.
     */
    @Inject(method = "syncStormNew(Ldev/fentezo/pmweather/weather/Storm;Lnet/minecraft/server/level/ServerPlayer;)V", at = @At("HEAD"))
    private void onSyncStormNew(Storm storm, ServerPlayer target, CallbackInfo ci) {
        if (storm == null) return;
        PMWeather.LOGGER.info("[PMWeather-Debug] SERVER syncStormNew sent for storm ID: {}, targetPlayer: {}", storm.ID, target != null ? target.getName().getString() : "ALL");
    }

    @Inject(method = "syncStormRemove", at = @At("HEAD"))
    private void onSyncStormRemove(Storm storm, CallbackInfo ci) {
        if (storm == null) return;
        PMWeather.LOGGER.info("[PMWeather-Debug] SERVER syncStormRemove sent for storm ID: {}", storm.ID);
    }
}
