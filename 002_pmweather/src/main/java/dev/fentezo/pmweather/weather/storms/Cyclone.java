package dev.fentezo.pmweather.weather.storms;

import dev.fentezo.pmweather.weather.Storm;
import dev.fentezo.pmweather.weather.ThermodynamicEngine;

import net.minecraft.world.phys.Vec3;

/**
 * A tropical cyclone, {@code width} blocks in radius. Every 5 seconds it strengthens by 1 mph over sea water of
 * at least 26 °C and weakens by 2 mph elsewhere; it dies once it has weakened away. Its wind turns around the
 * eye, strongest at the eyewall (a tenth of the radius).
 */
public class Cyclone extends Storm {
    public Cyclone(StormSpawnProperties properties) {
        super(properties);
        width = 7500f;
    }

    @Override
    protected float cellRadius() {
        return width;
    }

    @Override
    public void doGrowth() {
        // 100 ticks, so once every 5 seconds.
        if (tickCount % 100 != 0) return;
        Float sst = ThermodynamicEngine.GetSST(weatherHandler, position, level, null, 0);
        // No SST reading counts as unfavourable. Once dying, it never strengthens again.
        if (sst != null && sst >= 26f && !isDying) {
            windspeed = Math.min(200, windspeed + 1);
        } else {
            windspeed = Math.max(0, windspeed - 2);
            // Dying can start only after 6000 ticks, so a young storm weakens but is not removed.
            isDying = tickCount > 6000;
        }
        maxWindspeed = Math.max(maxWindspeed, windspeed);
        if (isDying && windspeed == 0) dead = true;
        // Stage 3 from 74 mph, stage 2 from 39 mph.
        stage = windspeed >= 74 ? 3 : windspeed >= 39 ? 2 : 1;
        energy = Math.min(100, windspeed / 2);
    }

    @Override
    public void calcRain() {
        // 0.4 when calm, 1 from 120 mph.
        rainIntensity = Math.min(1f, 0.4f + windspeed / 200f);
    }

    @Override
    public Vec3 getBaseWind(Vec3 pos) {
        double dx = pos.x - position.x, dz = pos.z - position.z;
        double d = Math.sqrt(dx * dx + dz * dz);
        double eyewall = width * 0.1;
        if (d < 1 || d > width) return Vec3.ZERO;
        // Rises from 0 at the centre to windspeed at the eyewall (750 blocks at width 7500), then
        // falls to 0 at the edge. There is none within 1 block, which avoids dividing by zero.
        double speed = d < eyewall ? windspeed * d / eyewall : windspeed * (width - d) / (width - eyewall);
        return new Vec3(-dz / d * speed, 0, dx / d * speed);
    }
}
