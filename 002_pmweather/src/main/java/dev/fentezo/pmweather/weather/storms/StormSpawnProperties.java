package dev.fentezo.pmweather.weather.storms;

import dev.fentezo.pmweather.weather.WeatherHandler;

import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/** Where and in what environment a storm is spawned; {@code risk} (0..1, null = random) sets how strong it may grow. */
public class StormSpawnProperties {
    public final WeatherHandler weatherHandler;
    public final Level level;
    public final Vec3 position;
    public final Float risk;

    /**
     * Client sync and save loading pass a null risk. The storm's synced or saved data is applied
     * after construction.
     */
    public StormSpawnProperties(WeatherHandler weatherHandler, Level level, Vec3 position, Float risk) {
        this.weatherHandler = weatherHandler;
        this.level = level;
        this.position = position;
        this.risk = risk;
    }
}
