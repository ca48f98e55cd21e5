package dev.fentezo.pmweather.weather.storms;

import dev.fentezo.pmweather.PMWeather;
import dev.fentezo.pmweather.block.entity.RadarBlockEntity;
import dev.fentezo.pmweather.config.ServerConfig;
import dev.fentezo.pmweather.weather.Storm;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.Vec3;

/**
 * A rotating thunderstorm. On top of the cell it has a rotating mesocyclone wind from stage 2, a hail core, and,
 * when its risk allowed a tornado, a tornado from stage 3: a Rankine vortex whose wind ramps up to
 * {@code maxWindspeed} and whose width follows the wind, breaking blocks weaker than its wind.
 */
public class Supercell extends Storm {
    public Supercell(StormSpawnProperties properties) {
        super(properties);
        // A tornado needs tornadoes enabled and risk above 0.5: risk 0.6 gives 105 mph, 1.0 gives
        // 265.
        if (ServerConfig.doTornadoes && risk > 0.5f) maxWindspeed = Math.round(65 + (risk - 0.5f) * 400);
        // 20 blocks plus 1.2 per mph, capped by config: 105 mph gives 146.
        maxWidth = Math.min(ServerConfig.maxTornadoWidth, 20 + Math.round(maxWindspeed * 1.2f));
    }

    @Override
    public void tick() {
        super.tick();
        doWidth();
        // Damage happens only on the server. Only the x and z of the column matter.
        if (!level.isClientSide() && !dead) tickServer(BlockPos.containing(position.x, 0, position.z));
    }

    /** Damages blocks under the tornado: the stronger the tornado, the more columns per tick. */
    public void tickServer(BlockPos blockPos) {
        if (!isTornadic() || !ServerConfig.doDamage) return;
        if (ServerConfig.damageEvery5thTick && tickCount % 5 != 0) return;
        float radius = Math.max(4f, smoothWidth / 2f);
        // One column plus one per 20 mph: 105 mph tries 6.
        int attempts = 1 + windspeed / 20;
        for (int i = 0; i < attempts; i++) {
            double angle = PMWeather.RANDOM.nextDouble() * Math.PI * 2;
            // The square root spreads picks evenly over the disc, out to 1.5 times the radius.
            double dist = Math.sqrt(PMWeather.RANDOM.nextDouble()) * radius * 1.5;
            BlockPos column = blockPos.offset((int) (Math.cos(angle) * dist), 0, (int) (Math.sin(angle) * dist));
            // Columns in unloaded chunks are skipped.
            if (!level.hasChunkAt(column)) continue;
            // The heightmap gives the first free block, so below() is the surface block that gets
            // hit.
            BlockPos top = level.getHeightmapPos(Heightmap.Types.MOTION_BLOCKING, column).below();
            double wind = getTornadicWind(top.getCenter(), false);
            doDamage(level.getChunk(top.getX() >> 4, top.getZ() >> 4), top, wind, 0.01f, 3);
        }
    }

    @Override
    public void doGrowth() {
        super.doGrowth();
        if (tickCount % 20 != 0) return;
        // Every 20 ticks: +1 mph up to the max in stage 3, otherwise -2 mph.
        if (stage >= 3 && !isDying) windspeed = Math.min(maxWindspeed, windspeed + 1);
        else windspeed = Math.max(0, windspeed - 2);
    }

    public void doWidth() {
        // 10 blocks at 0 mph up to maxWidth at maxWindspeed. max(1) keeps the divisor nonzero.
        width = 10f + (maxWidth - 10f) * windspeed / Math.max(1, maxWindspeed);
        // Closes 5% of the gap each tick.
        smoothWidth += (width - smoothWidth) * 0.05f;
    }

    public boolean isTornadic() {
        return windspeed > 0;
    }

    /** Tornado wind speed (mph): rises linearly inside the core radius, falls off as 1/r outside it. */
    public float getTornadicWind(Vec3 pos, boolean forParticles) {
        if (!isTornadic()) return 0f;
        double dx = pos.x - position.x, dz = pos.z - position.z;
        double r = Math.sqrt(dx * dx + dz * dz);
        double core = Math.max(1.0, smoothWidth / 2.0);
        if (r > core * (forParticles ? 20 : 10)) return 0f;
        // With core 20 and windspeed 100: 50 mph at r 10 and also at r 40.
        return (float) (r < core ? windspeed * r / core : windspeed * core / r);
    }

    @Override
    public float getRadarReflectivityReturn(RadarBlockEntity radar, Vec3 pos) {
        float rain = super.getRadarReflectivityReturn(radar, pos);
        float core = core(pos);
        if (stage < 2 || core <= 0) return rain;
        return Math.max(rain, core * core * core * (0.85f + 0.25f * risk));
    }

    /** Mesocyclone: the cell's outflow plus a rotation that strengthens with the stage. */
    @Override
    public Vec3 getBaseWind(Vec3 pos) {
        Vec3 outflow = super.getBaseWind(pos);
        float core = core(pos);
        if (stage < 2 || core <= 0) return outflow;
        double dx = pos.x - position.x, dz = pos.z - position.z;
        double d = Math.max(1.0, Math.sqrt(dx * dx + dz * dz));
        // 15 mph per stage times the core value. d is at least 1 to avoid dividing by zero.
        double speed = 15.0 * stage * core;
        return outflow.add(-dz / d * speed, 0, dx / d * speed);
    }

    @Override
    public float getPrecipitation(Vec3 pos) {
        return Math.min(1f, super.getPrecipitation(pos) + getHail(pos) * 0.5f);
    }

    /** 0..1 hail where the echo passes 55 dBZ, 1 at 65 dBZ. */
    @Override
    public float getHail(Vec3 pos) {
        if (stage < 2) return 0f;
        // The return is scaled by 60: 0.95 gives 57 dBZ, which gives hail 0.2.
        float dbz = getRadarReflectivityReturn(null, pos) * 60f;
        return Math.max(0f, Math.min(1f, (dbz - 55f) / 10f));
    }
}
