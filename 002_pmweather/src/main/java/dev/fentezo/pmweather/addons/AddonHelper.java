/*
 * Holds a process-wide list of addons that register with PMWeather and logs each one's mod id and
 * supported versions.
 */
package dev.fentezo.pmweather.addons;

import dev.fentezo.pmweather.PMWeather;

import java.util.ArrayList;
import java.util.List;

/** Keeps the addons that registered themselves with PMWeather. */
public class AddonHelper {
    public static final List<AddonInfo> ADDONS = new ArrayList<>();

    public static void registerAddon(AddonInfo info) {
        // There is no duplicate check, so registering the same info twice stores it twice.
        ADDONS.add(info);
        PMWeather.LOGGER.info("Registered PMWeather addon {} (supports PMWeather {})", info.container().getModId(), info.supportedVersions());
    }
}
