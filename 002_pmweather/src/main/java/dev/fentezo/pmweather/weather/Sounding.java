package dev.fentezo.pmweather.weather;

import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/**
 * A vertical profile above a point, every {@code step} blocks up to {@code top}. Its risk is the parcel CAPE
 * over 4000 J/kg (0..1): a surface parcel rises dry (9.8 °C/km) to its condensation level
 * (125 m per °C of dewpoint depression), then moist (6 °C/km), and is buoyant where warmer than the profile.
 */
public class Sounding {
    private final WeatherHandler weatherHandler;
    private final Vec3 pos;
    private final Level level;
    private final int step;
    private final int top;

    public Sounding(WeatherHandler weatherHandler, Vec3 pos, Level level, int step, int top) {
        this.weatherHandler = weatherHandler;
        this.pos = pos;
        this.level = level;
        // step is at least 1 so the loop always ends. If top is below step, nothing is sampled and
        // the risk is 0.
        this.step = Math.max(1, step);
        this.top = top;
    }

    public float getRisk(int advance) {
        ThermodynamicEngine.AtmosphericDataPoint surface = ThermodynamicEngine.samplePoint(weatherHandler, pos, level, null, advance);
        // LCL height in blocks above ground; a 30 °C surface with a 20 °C dewpoint gives 1250.
        float lcl = 125f * (surface.temperature() - surface.dewpoint());
        double cape = 0;
        for (int z = step; z <= top; z += step) {
            float parcel = z <= lcl ? surface.temperature() - 9.8f * z / 1000f
                    : surface.temperature() - 9.8f * lcl / 1000f - 6f * (z - lcl) / 1000f;
            float environment = ThermodynamicEngine.samplePoint(weatherHandler, pos.add(0, z, 0), level, null, advance).temperature();
            // Buoyancy is g·ΔT / T(K)·Δz, summed only over levels where the parcel is warmer.
            if (parcel > environment) cape += 9.81 * (parcel - environment) / (environment + 273.15) * step;
        }
        // 4000 J/kg or more gives 1.
        return (float) Math.min(1.0, cape / 4000.0);
    }
}
