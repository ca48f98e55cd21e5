/*
 * Mod entry point loaded on both sides. The constructor registers the server and client config
 * specs and adds ServerConfig reloading to the mod bus. It attaches the deferred registers for
 * blocks, block entities, items, sounds and creative tabs, sets up networking, and subscribes
 * command registration and the GameBusEvents static handlers on the game bus.
 */
package dev.fentezo.pmweather;

import com.mojang.logging.LogUtils;

import dev.fentezo.pmweather.block.ModBlocks;
import dev.fentezo.pmweather.block.entity.ModBlockEntities;
import dev.fentezo.pmweather.command.WeatherCommands;
import dev.fentezo.pmweather.config.ClientConfig;
import dev.fentezo.pmweather.config.ServerConfig;
import dev.fentezo.pmweather.creative.ModCreativeTabs;
import dev.fentezo.pmweather.event.GameBusEvents;
import dev.fentezo.pmweather.item.ModItems;
import dev.fentezo.pmweather.networking.ModNetworking;
import dev.fentezo.pmweather.sound.ModSounds;

import java.util.Random;

import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.RegisterCommandsEvent;

import org.slf4j.Logger;

@Mod(PMWeather.MODID)
public class PMWeather {
    public static final String MODID = "pmweather";
    /**
     * Shared logger, also used by AddonHelper when it logs an addon registration.
     */
    public static final Logger LOGGER = LogUtils.getLogger();
    public static final Random RANDOM = new Random();

    public PMWeather(IEventBus modBus, ModContainer container) {
        // Both specs are registered here on every side, but only ServerConfig::onLoad is added on
        // this bus; PMWeatherClient adds the client config's load listener.
        container.registerConfig(ModConfig.Type.SERVER, ServerConfig.SPEC);
        container.registerConfig(ModConfig.Type.CLIENT, ClientConfig.SPEC);
        modBus.addListener(ServerConfig::onLoad);
        ModBlocks.register(modBus);
        ModBlockEntities.register(modBus);
        ModItems.register(modBus);
        ModSounds.register(modBus);
        ModCreativeTabs.register(modBus);
        ModNetworking.register();
        // Each RegisterCommandsEvent on the game bus builds the command tree again through
        // WeatherCommands.
        NeoForge.EVENT_BUS.addListener(PMWeather::onRegisterCommands);
        NeoForge.EVENT_BUS.register(GameBusEvents.class);
    }

    private static void onRegisterCommands(RegisterCommandsEvent event) {
        new WeatherCommands(event.getDispatcher(), event.getBuildContext());
    }
}
