package dev.fentezo.pmweather.weather;

import dev.fentezo.pmweather.block.entity.RadarBlockEntity;
import dev.fentezo.pmweather.seasons.SeasonHandler;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.Vec3;

/**
 * Plain atmosphere model (1 block = 1 m). Surface temperature: 30 °C per unit of the biome's base temperature
 * minus 5, plus the season (±10 °C on land, ±4 °C over water) and the time of day (±6 °C on land, ±1 °C over
 * water, warmest at 15:00). Dewpoint: 2 °C below over water, 6 °C on land. Aloft the air cools by
 * 6.5 °C/km (steeper over a warm surface) up to the tropopause at 12 km; the dewpoint drops 2 °C/km.
 * {@code advance} looks that many ticks ahead.
 */
public class ThermodynamicEngine {
    public record AtmosphericDataPoint(float temperature, float dewpoint) {
    }

    public static AtmosphericDataPoint samplePoint(WeatherHandler weatherHandler, Vec3 pos, Level level, RadarBlockEntity radar, int advance) {
        // Only x and z matter; the surface is found per column.
        BlockPos column = BlockPos.containing(pos.x, 0, pos.z);
        boolean water = isWater(level, column);
        float surface = surfaceTemperature(level, column, water, advance);
        // Height above the top motion-blocking block; points below it count as 0.
        float height = Math.max(0f, (float) pos.y - level.getHeightmapPos(Heightmap.Types.MOTION_BLOCKING, column).getY());
        // Cooling stops at 12 km. A 30 °C surface cools 7.5 °C/km, so it is 15 °C at 2 km.
        float temperature = surface - lapseRate(surface) * Math.min(height, 12000f) / 1000f;
        // The dewpoint is never above the temperature.
        float dewpoint = Math.min(temperature, surface - (water ? 2f : 6f) - 2f * height / 1000f);
        return new AtmosphericDataPoint(temperature, dewpoint);
    }

    /** Sea surface temperature (°C), or null where there is no water at sea level. */
    public static Float GetSST(WeatherHandler weatherHandler, Vec3 pos, Level level, RadarBlockEntity radar, int advance) {
        BlockPos column = BlockPos.containing(pos.x, 0, pos.z);
        if (!isWater(level, column)) return null;
        // A biome base temperature of 0.8 gives 26 °C before the season term.
        return 18f + 10f * level.getBiome(column).value().getBaseTemperature() + 4f * SeasonHandler.getSeasonEffectSine(level, advance / 24000f);
    }

    /** Environmental lapse rate (°C/km). */
    private static float lapseRate(float surfaceTemperature) {
        // A 30 °C surface gives 7.5 °C/km; 10 °C or colder stays at 6.5.
        return 6.5f + Math.max(0f, surfaceTemperature - 10f) / 20f;
    }

    private static boolean isWater(Level level, BlockPos column) {
        // Water is tested one block below sea level.
        return level.getBlockState(new BlockPos(column.getX(), level.getSeaLevel() - 1, column.getZ())).is(Blocks.WATER);
    }

    private static float surfaceTemperature(Level level, BlockPos column, boolean water, int advance) {
        // A base temperature of 0.8 gives 19 °C; the result is capped at 45.
        float base = Math.min(45f, 30f * level.getBiome(column).value().getBaseTemperature() - 5f);
        float season = SeasonHandler.getSeasonEffectSine(level, advance / 24000f) * (water ? 4f : 10f);
        // floorMod keeps the sum in 0..23999 even when negative.
        double timeOfDay = Math.floorMod(level.getDayTime() + advance, Level.TICKS_PER_DAY);
        // The cosine peaks at day time 9000 and bottoms at 21000.
        float diurnal = (float) Math.cos(2 * Math.PI * (timeOfDay - 9000) / 24000.0) * (water ? 1f : 6f);
        return base + season + diurnal;
    }
}
