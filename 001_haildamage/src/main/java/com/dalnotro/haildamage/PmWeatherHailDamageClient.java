package com.dalnotro.haildamage;

import net.neoforged.api.distmarker.Dist;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.client.gui.ConfigurationScreen;
import net.neoforged.neoforge.client.gui.IConfigScreenFactory;

// This class will not load on dedicated servers. Accessing client side code from here is safe.
@Mod(value = PmWeatherHailDamageServer.MODID, dist = Dist.CLIENT)
public class PmWeatherHailDamageClient
{
    /**
     * Dist.CLIENT.isClient() is always true, so the config screen is registered whenever this
     * constructor runs.
     */
    public PmWeatherHailDamageClient(ModContainer container)
    {
        // Allows NeoForge to create a config screen for this mod's configs.
        // The config screen is accessed by going to the Mods screen > clicking on your mod > clicking on config.
        if (Dist.CLIENT.isClient())
            container.registerExtensionPoint(IConfigScreenFactory.class, ConfigurationScreen::new);
    }
}
