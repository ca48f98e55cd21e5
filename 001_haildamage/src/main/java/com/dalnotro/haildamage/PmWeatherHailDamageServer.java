package com.dalnotro.haildamage;

import com.mojang.logging.LogUtils;

import dev.fentezo.pmweather.addons.AddonHelper;
import dev.fentezo.pmweather.addons.AddonInfo;

import java.util.List;

import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.config.ModConfig;

import org.slf4j.Logger;

/**
 * The config is SERVER type, loaded per world. Until a world loads, Config's static fields keep
 * Java defaults, so hailDestroysBlocks is false and hailBlocksPerTick is 0.
 */
@Mod(PmWeatherHailDamageServer.MODID)
// This class is the main entry point of the mod
public class PmWeatherHailDamageServer
{
    // Define mod id in a common place for everything to reference
    public static final String MODID = "searmrhaildamage";
    // Directly reference a slf4j logger
    public static final Logger LOGGER = LogUtils.getLogger();

    // FML will recognize some parameter types like IEventBus or ModContainer and pass them in automatically.
    public PmWeatherHailDamageServer(IEventBus modEventBus, ModContainer modContainer)
    {
        // Register our mod's ModConfigSpec so that FML can create and load the config file for us
        modContainer.registerConfig(ModConfig.Type.SERVER, Config.SPEC);
        // Registers this mod with PMWeather's addon helper, declaring the listed version strings.
        AddonHelper.registerAddon(new AddonInfo(modContainer, List.of("0.16", "0.17")));

    }

}
