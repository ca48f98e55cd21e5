/*
 * Client-only entry point for the same mod id. It subscribes the client game-bus handlers, keeps
 * the ClientConfig fields in step with config loads, and offers PMWeatherConfigScreen, opened over
 * the given parent, as the mod's config screen.
 */
package dev.fentezo.pmweather;

import dev.fentezo.pmweather.config.ClientConfig;
import dev.fentezo.pmweather.config.screens.PMWeatherConfigScreen;
import dev.fentezo.pmweather.event.GameBusClientEvents;

import net.neoforged.api.distmarker.Dist;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.client.gui.IConfigScreenFactory;
import net.neoforged.neoforge.common.NeoForge;

@Mod(value = PMWeather.MODID, dist = Dist.CLIENT)
public class PMWeatherClient {
    public PMWeatherClient(ModContainer container) {
        NeoForge.EVENT_BUS.register(GameBusClientEvents.class);
        container.getEventBus().addListener(ClientConfig::onLoad);
        container.registerExtensionPoint(IConfigScreenFactory.class, (mc, parent) -> new PMWeatherConfigScreen(parent));
    }
}
