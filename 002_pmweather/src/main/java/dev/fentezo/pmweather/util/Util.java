package dev.fentezo.pmweather.util;

import dev.fentezo.pmweather.PMWeather;
import dev.fentezo.pmweather.weather.ThermodynamicEngine;
import dev.fentezo.pmweather.weather.WeatherHandler;

import net.minecraft.world.phys.Vec3;

public class Util {
    /** A point within {@code range} of {@code pos} over sea water of at least 26 °C (16 tries), or null. */
    public static Vec3 getValidTropicalSystemSpawn(WeatherHandler weatherHandler, Vec3 pos, float range) {
        for (int i = 0; i < 16; i++) {
            // Candidates fall in a square of side 2·range, not a circle.
            Vec3 candidate = pos.add((PMWeather.RANDOM.nextDouble() * 2 - 1) * range, 0, (PMWeather.RANDOM.nextDouble() * 2 - 1) * range);
            Float sst = ThermodynamicEngine.GetSST(weatherHandler, candidate, weatherHandler.getWorld(), null, 0);
            // A null SST means there is no water at sea level.
            if (sst != null && sst >= 26f) return candidate;
        }
        // Null after 16 misses, so callers must handle it.
        return null;
    }
}
