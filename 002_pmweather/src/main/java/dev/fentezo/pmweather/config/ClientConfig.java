/*
 * Client settings for radar resolution and siren volume, held both in a config spec and in static
 * fields that the rest of the client reads. onLoad copies spec values into the fields. The setters
 * clamp a value, store it in the field and write it to the spec once the config is loaded.
 */
package dev.fentezo.pmweather.config;

import net.neoforged.fml.event.config.ModConfigEvent;
import net.neoforged.neoforge.common.ModConfigSpec;

public class ClientConfig {
    private static final ModConfigSpec.Builder BUILDER = new ModConfigSpec.Builder();
    private static final ModConfigSpec.IntValue RADAR_RESOLUTION = BUILDER
            .comment("Radar resolution in pixels from the centre to the edge")
            .defineInRange("radarresolution", 200, 32, 512);
    private static final ModConfigSpec.DoubleValue SIREN_VOLUME = BUILDER
            .comment("Volume of tornado sirens")
            .defineInRange("sirenvolume", 1.0, 0.0, 2.0);
    public static final ModConfigSpec SPEC = BUILDER.build();

    /**
     * These defaults apply until the first load event arrives.
     */
    public static int radarResolution = 200;
    public static double sirenVolume = 1.0;

    public static void onLoad(ModConfigEvent event) {
        // Ignores unloading and events for other specs, such as the server spec on the same mod
        // bus.
        if (event instanceof ModConfigEvent.Unloading || event.getConfig().getSpec() != SPEC) return;
        radarResolution = RADAR_RESOLUTION.get();
        sirenVolume = SIREN_VOLUME.get();
    }

    public static void setRadarResolution(int value) {
        // Clamps to the spec's range: 1000 becomes 512 and 10 becomes 32.
        radarResolution = Math.max(32, Math.min(512, value));
        // Before the config is loaded, only the field changes.
        if (SPEC.isLoaded()) RADAR_RESOLUTION.set(radarResolution);
    }

    public static void setSirenVolume(double value) {
        sirenVolume = Math.max(0.0, Math.min(2.0, value));
        if (SPEC.isLoaded()) SIREN_VOLUME.set(sirenVolume);
    }
}
