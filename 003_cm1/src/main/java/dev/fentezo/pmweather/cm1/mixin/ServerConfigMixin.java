/*
 * Forces ServerConfig.overcastPercent to 0.1 each time ServerConfig.onLoad finishes.
 */
package dev.fentezo.pmweather.cm1.mixin;

import dev.fentezo.pmweather.config.ServerConfig;

import net.neoforged.fml.event.config.ModConfigEvent;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = ServerConfig.class, remap = false)
public class ServerConfigMixin {

    /**
     * Injected at TAIL, after onLoad has run, so this overrides the value just loaded.
     */
    @Inject(method = "onLoad", at = @At("TAIL"))
    private static void onLoadTail(ModConfigEvent event, CallbackInfo ci) {
        // Lock overcast percent to 0.1 after every config load
        ServerConfig.overcastPercent = 0.1;
        System.out.println("[PMWeather-CM1] Overcast locked to 0.1 successfully.");
    }
}
