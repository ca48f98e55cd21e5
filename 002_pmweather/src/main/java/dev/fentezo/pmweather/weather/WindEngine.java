package dev.fentezo.pmweather.weather;

import dev.fentezo.pmweather.config.ServerConfig;
import dev.fentezo.pmweather.event.GameBusClientEvents;
import dev.fentezo.pmweather.event.GameBusEvents;
import dev.fentezo.pmweather.weather.storms.Supercell;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.Vec3;

/**
 * Wind (mph) at a point. Background wind: 8 to 14 mph turning slowly with the days, times the config multiplier,
 * weaker near the ground and stronger aloft (unless {@code ignoreHeight}). Then each storm adds its
 * {@link Storm#getBaseWind} (unless {@code ignoreStorms}) and a tornado its swirl (unless {@code ignoreTornadoes}).
 * {@code gusts} adds up to 30 % of gusting that varies smoothly over time and place.
 */
public class WindEngine {
    public static Vec3 getWind(Vec3 pos, Level level) {
        return getWind(pos, level, false, false, false, false);
    }

    public static Vec3 getWind(Vec3 pos, Level level, boolean ignoreStorms, boolean ignoreTornadoes, boolean ignoreHeight) {
        return getWind(pos, level, ignoreStorms, ignoreTornadoes, ignoreHeight, false);
    }

    public static Vec3 getWind(Vec3 pos, Level level, boolean ignoreStorms, boolean ignoreTornadoes, boolean ignoreHeight, boolean gusts) {
        // A Minecraft day is 24000 ticks.
        double days = level.getGameTime() / 24000.0;
        // In radians: it turns 0.7 per day, plus a wobble of up to 0.8.
        double angle = days * 0.7 + Math.sin(days * 2.3) * 0.8;
        // 11 ± 3 gives 8 to 14 mph before the multiplier.
        double speed = (11.0 + 3.0 * Math.sin(days * 1.7)) * ServerConfig.backgroundWindMultiplier;
        if (!ignoreHeight) {
            int ground = level.getHeightmapPos(Heightmap.Types.MOTION_BLOCKING, BlockPos.containing(pos.x, 0, pos.z)).getY();
            // The factor is 0.3 plus height above ground / 100, kept in 0.3..2.5: 0.3 at the
            // ground, 1 at 70 blocks up, 2.5 from 220 up.
            speed *= Math.max(0.3, Math.min(2.5, 0.3 + (pos.y - ground) / 100.0));
        }
        Vec3 wind = new Vec3(Math.cos(angle) * speed, 0, Math.sin(angle) * speed);
        // The client has one handler, while the server looks one up per dimension. With none,
        // storm wind is left out.
        WeatherHandler handler = level.isClientSide() ? GameBusClientEvents.weatherHandler : GameBusEvents.MANAGERS.get(level.dimension());
        if (handler != null && !ignoreStorms) {
            for (Storm storm : handler.getStorms()) {
                wind = wind.add(storm.getBaseWind(pos));
                if (!ignoreTornadoes && storm instanceof Supercell supercell && supercell.isTornadic()) {
                    double dx = pos.x - storm.position.x, dz = pos.z - storm.position.z;
                    double d = Math.sqrt(dx * dx + dz * dz);
                    // Wind at right angles to the line from the storm. It is skipped at the
                    // centre, where there is no direction.
                    if (d > 0) wind = wind.add(new Vec3(-dz / d, 0, dx / d).scale(supercell.getTornadicWind(pos, false)));
                }
            }
        }
        if (gusts) {
            double t = level.getGameTime() / 20.0;
            // t is seconds of game time. Sine times cosine lies in -1..1, so the factor runs from
            // 1.0 to 1.3.
            wind = wind.scale(1.15 + 0.15 * Math.sin(t * 0.9 + pos.x * 0.013) * Math.cos(t * 0.6 + pos.z * 0.017));
        }
        return wind;
    }
}
