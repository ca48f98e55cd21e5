/*
 * Ties one server weather handler to each server level through its dimension key in MANAGERS:
 * created and loaded when the level loads, saved with it, and removed when it unloads. Each server
 * tick of a level ticks its handler. Once every 1200 game ticks, each player in a configured
 * dimension may cause a storm nearby while the storm count is under the limit. Joining players
 * receive every storm of their level.
 */
package dev.fentezo.pmweather.event;

import dev.fentezo.pmweather.PMWeather;
import dev.fentezo.pmweather.config.ServerConfig;
import dev.fentezo.pmweather.util.Util;
import dev.fentezo.pmweather.weather.Sounding;
import dev.fentezo.pmweather.weather.Storm;
import dev.fentezo.pmweather.weather.WeatherHandler;
import dev.fentezo.pmweather.weather.WeatherHandlerServer;
import dev.fentezo.pmweather.weather.WindEngine;
import dev.fentezo.pmweather.weather.storms.StormSpawnProperties;
import dev.fentezo.pmweather.weather.storms.StormTypes;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.level.LevelEvent;
import net.neoforged.neoforge.event.tick.LevelTickEvent;

/** Server game-bus handlers: one weather handler per server level (loaded and saved with it), ticking, natural spawns. */
public class GameBusEvents {
    public static final Map<ResourceKey<Level>, WeatherHandler> MANAGERS = new HashMap<>();

    @SubscribeEvent
    public static void onLevelLoad(LevelEvent.Load event) {
        if (!(event.getLevel() instanceof ServerLevel level)) return;
        WeatherHandlerServer handler = new WeatherHandlerServer(level);
        try {
            handler.load();
        } catch (IOException e) {
            // A failed read is only logged; the handler is still registered, so the level still
            // gets weather from then on.
            PMWeather.LOGGER.error("Could not read the storms of {}", level.dimension().location(), e);
        }
        MANAGERS.put(level.dimension(), handler);
    }

    @SubscribeEvent
    public static void onLevelSave(LevelEvent.Save event) {
        // Skips levels that have no handler, or whose handler is not a server handler.
        if (!(event.getLevel() instanceof ServerLevel level) || !(MANAGERS.get(level.dimension()) instanceof WeatherHandlerServer handler)) return;
        try {
            handler.save();
        } catch (IOException e) {
            PMWeather.LOGGER.error("Could not save the storms of {}", level.dimension().location(), e);
        }
    }

    @SubscribeEvent
    public static void onLevelUnload(LevelEvent.Unload event) {
        if (event.getLevel() instanceof ServerLevel level) MANAGERS.remove(level.dimension());
    }

    @SubscribeEvent
    public static void onPlayerLoggedIn(PlayerEvent.PlayerLoggedInEvent event) {
        if (event.getEntity() instanceof ServerPlayer player && MANAGERS.get(player.level().dimension()) instanceof WeatherHandlerServer handler) {
            for (Storm storm : handler.getStorms()) handler.syncStormNew(storm, player);
        }
    }

    @SubscribeEvent
    public static void onLevelTick(LevelTickEvent.Post event) {
        Level level = event.getLevel();
        if (level.isClientSide()) return;
        WeatherHandlerServer handler = (WeatherHandlerServer) MANAGERS.get(level.dimension());
        if (handler == null) return;
        handler.tick();
        List<Storm> storms = handler.getStorms();
        // getGameTime % 1200 == 0 fires once a minute at 20 ticks per second. The storm limit is
        // checked again before each player's try.
        if (level.getGameTime() % 1200 == 0 && ServerConfig.validDimensions.contains(level.dimension())) {
            for (ServerPlayer player : ((ServerLevel) level).players()) if (storms.size() < ServerConfig.maxStorms) spawnNaturalStorm(handler, (ServerLevel) level, player);
        }
    }

    /** Once a minute per player: maybe a storm within the spawn range, likelier where the air is unstable. */
    private static void spawnNaturalStorm(WeatherHandlerServer handler, ServerLevel level, ServerPlayer player) {
        double range = ServerConfig.spawnRange;
        // The point is uniform in a square of side 2 × spawnRange centred on the player, at the
        // top build height.
        Vec3 pos = new Vec3(player.getX() + (PMWeather.RANDOM.nextDouble() * 2 - 1) * range, level.getMaxBuildHeight(),
                player.getZ() + (PMWeather.RANDOM.nextDouble() * 2 - 1) * range);
        StormTypes type = StormTypes.SUPERCELL;
        // Random.nextInt needs chanceInOneCyclone above zero. With a value of 4, about one try in
        // four becomes a cyclone; getValidTropicalSystemSpawn moves it, or the try is dropped when
        // that returns null.
        if (ServerConfig.doCyclones && PMWeather.RANDOM.nextInt(ServerConfig.chanceInOneCyclone) == 0) {
            pos = Util.getValidTropicalSystemSpawn(handler, pos, (float) range);
            if (pos == null) return;
            type = StormTypes.CYCLONE;
        }
        // Sampling starts at the worldgen surface under the point, not at the build-height y used
        // for the storm.
        Vec3 surface = level.getHeightmapPos(Heightmap.Types.WORLD_SURFACE_WG, BlockPos.containing(pos.x, pos.y, pos.z)).getCenter();
        float risk = new Sounding(handler, surface, level, 250, 16000).getRisk(0);
        // With the environment system on, risk scales the base chance: a base of 0.2 gives 0.05 at
        // risk 0, 0.2 at risk 0.5 and 0.35 at risk 1.
        double chance = ServerConfig.stormSpawnChancePerMinute * (ServerConfig.environmentSystem ? 0.25 + 1.5 * risk : 1.0);
        if (PMWeather.RANDOM.nextDouble() >= chance) return;
        Storm storm = type.create(new StormSpawnProperties(handler, level, pos, risk));
        // Starting velocity is the wind at the spawn point scaled to one hundredth.
        storm.velocity = WindEngine.getWind(pos, level, true, true, true).scale(0.01);
        // The storm is initialised before it is stored and synced, so what gets sent is the set-up
        // storm.
        storm.initFirstTime();
        handler.addStorm(storm);
        handler.syncStormNew(storm);
        PMWeather.LOGGER.info("Spawned a {} at {}, {} (risk {})", type, (int) pos.x, (int) pos.z, risk);
    }
}
