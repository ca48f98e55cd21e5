/*
 * Takes over the server-side overworld part of the weather mod's level tick, starting at its first
 * storm lookup. Each tick the injected handler runs hail damage every 20 ticks. It then scans
 * random columns around each player in strong wind, breaking powerflash blocks and notifying
 * nearby clients. Once every 1200 ticks it picks spread-out players and may spawn a cyclone or a
 * CM1-driven supercell scenario near each. The spawn roll scales the configured per-minute chance
 * by sea surface temperature for cyclones, or by sounding risk and getDiurnalMultiplier for
 * scenarios, and then the rest of the original handler is cancelled.
 */
package dev.fentezo.pmweather.cm1.mixin;

import dev.fentezo.pmweather.PMWeather;
import dev.fentezo.pmweather.cm1.HailDamageHandler;
import dev.fentezo.pmweather.cm1.ICm1Driven;
import dev.fentezo.pmweather.cm1.ScenarioSelector;
import dev.fentezo.pmweather.cm1.network.PowerflashPayload;
import dev.fentezo.pmweather.cm1.powerflash.PowerflashHandler;
import dev.fentezo.pmweather.config.ServerConfig;
import dev.fentezo.pmweather.event.GameBusEvents;
import dev.fentezo.pmweather.util.Util;
import dev.fentezo.pmweather.weather.Sounding;
import dev.fentezo.pmweather.weather.Storm;
import dev.fentezo.pmweather.weather.ThermodynamicEngine;
import dev.fentezo.pmweather.weather.WeatherHandlerServer;
import dev.fentezo.pmweather.weather.WindEngine;
import dev.fentezo.pmweather.weather.storms.StormSpawnProperties;
import dev.fentezo.pmweather.weather.storms.StormTypes;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.event.tick.LevelTickEvent;
import net.neoforged.neoforge.network.PacketDistributor;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * With remapping off, the injected method name and target descriptor are matched exactly as
 * written.
 */
@Mixin(value = GameBusEvents.class, remap = false)
public class GameBusEventsMixin {
    /**
     * Returns a [0.3, 1.6] multiplier based on the time of day.
     * Peak is shifted after noon (6000) to around 9500.
     */
    private static double getDiurnalMultiplier(long dayTime) {
        // MC time 0 = sunrise, 6000 = noon, 12000 = sunset, 18000 = midnight
        long timeInDay = Math.floorMod(dayTime, Level.TICKS_PER_DAY);
        
        // Custom diurnal curve
        // Minimum at dawn (0 / 24000)
        // Peak at around 9500 (early afternoon)
        double mult;
        
        // Four linear or bell-shaped segments over the wrapped time of day; for example 15000
        // ticks falls in the third branch with progress 0.5, giving 0.9.
        if (timeInDay < 4000) { // Early morning (0 to 4000)
            double progress = timeInDay / 4000.0;
            mult = 0.3 + (progress * 0.3); // Climbs from 0.3 to 0.6
        } else if (timeInDay < 11000) { // Late morning to late afternoon (4000 to 11000)
            // Gaussian bell centered at 9500 (mid to late afternoon)
            double distFromPeak = (timeInDay - 9500) / 3500.0;
            // At 9500 the exponent is zero, giving 1.6; near 11000 distFromPeak is about 0.43 and
            // the result about 1.43, and at 4000 it is about 0.68.
            mult = 0.6 + (1.0 * Math.exp(-distFromPeak * distFromPeak)); // Peaks at 1.6 at 9500!
        } else if (timeInDay < 19000) { // Late afternoon to dusk (11000 to 19000)
            double progress = (timeInDay - 11000) / 8000.0;
            mult = 1.15 - (progress * 0.5); // Drops back down to 0.65 at 19000
        } else { // Night (19000 to 24000)
            double progress = (timeInDay - 19000) / 5000.0;
            mult = 0.65 - (progress * 0.35); // Drops to base 0.3
        }
        
        return mult;
    }

    /**
     * Takes over onLevelTick at its first storm lookup: hail damage, wind-driven
     * powerflash block destruction and natural scenario/cyclone spawns,
     * then cancels the rest of the original handler.
     */
    @Inject(method = "onLevelTick", at = @At(value = "INVOKE", target = "Ldev/fentezo/pmweather/weather/WeatherHandlerServer;getStorms()Ljava/util/List;", ordinal = 0), cancellable = true)
    private static void onLevelTickInject(LevelTickEvent.Post event, CallbackInfo ci)  {
        Level level = event.getLevel();
        // For any other level the method returns without cancelling, so the original handler runs
        // unchanged.
        if (!level.isClientSide() && level instanceof ServerLevel && level.dimension() == Level.OVERWORLD) {
            ServerLevel serverLevel = (ServerLevel) level;
            WeatherHandlerServer weatherHandler = (WeatherHandlerServer) GameBusEvents.MANAGERS.get(level.dimension());
            // With no weather manager for the overworld, returning before ci.cancel() leaves the
            // original onLevelTick to run the rest.
            if (weatherHandler == null) return;

            // Hail destruction
            if (level.getGameTime() % 20 == 0) {
                // Runs once per 20 ticks of total game time, not day time, so it is unaffected by
                // how the day clock advances.
                HailDamageHandler.tick(serverLevel);
            }

            // Destroy powerflash blocks around players in strong wind
            for (ServerPlayer player : serverLevel.players()) {
                Vec3 playerPos = player.position();

                // compute wind speed at player position
                Vec3 wind = WindEngine.getWind(playerPos, serverLevel, false, true, false, true);
                // Example: a 100 mph wind gives about 44.7 m/s.
                double windSpeedMs = wind.length() * 0.44704;   // mph -> m/s
                // Players in wind below 15 m/s trigger no scan at all.
                if (windSpeedMs < 15.0) continue;

                // Chance rises linearly from 0 at 15 m/s to 1 at 60 m/s and is capped there; at
                // 44.7 m/s it is about 0.66, giving 60 + 79 = 139 scans.
                float destroyChance = (float) Math.min(1.0, (windSpeedMs - 15.0) / 45.0);
                int scans = 60 + (int) (destroyChance * 120.0f);

                for (int i = 0; i < scans; ++i) {
                    // Offsets span -256..256 inclusive because the upper bound of nextInt is
                    // exclusive.
                    int dx = PMWeather.RANDOM.nextInt(-256, 257);
                    int dz = PMWeather.RANDOM.nextInt(-256, 257);
                    // The (int) cast truncates toward zero rather than flooring, which matters for
                    // negative coordinates.
                    int bx = (int) playerPos.x + dx;
                    int bz = (int) playerPos.z + dz;

                    // Columns in unloaded chunks are skipped before any heightmap or block read.
                    if (!serverLevel.isLoaded(new BlockPos(bx, 64, bz))) continue;

                    // The WORLD_SURFACE heightmap gives the position just above the highest
                    // non-air block, so below(1) is that top block.
                    BlockPos surfaceAir = serverLevel.getHeightmapPos(Heightmap.Types.WORLD_SURFACE, new BlockPos(bx, 0, bz));

                    // Looks at most six blocks down, skipping air. The first non-powerflash block
                    // ends the column, so only powerflash blocks at the top can break, each with
                    // its own roll.
                    for (int dy = 1; dy <= 6; ++dy) {
                        BlockPos checkPos = surfaceAir.below(dy);
                        BlockState state = serverLevel.getBlockState(checkPos);
                        if (state.isAir()) continue; // empty space, keep scanning down
                        if (!PowerflashHandler.isPowerflashBlock(state)) break; // stop at non-powerflash block
                        if (PMWeather.RANDOM.nextFloat() < destroyChance) {
                            // snapshot identity before destroying
                            boolean triggerFlash = PowerflashHandler.isPowerflashTrigger(state);
                            // Passing false breaks the block without dropping items.
                            serverLevel.destroyBlock(checkPos, false);
                            if (triggerFlash) {
                                PowerflashPayload payload = new PowerflashPayload(checkPos.getX() + 0.5, checkPos.getY() + 0.5, checkPos.getZ() + 0.5);
                                for (ServerPlayer nearby : serverLevel.players()) {
                                    double pdx = nearby.getX() - checkPos.getX();
                                    double pdz = nearby.getZ() - checkPos.getZ();
                                    // 65536 is 256 squared, so only players within 256 blocks
                                    // horizontally of the block's corner receive the flash
                                    // payload.
                                    if (pdx * pdx + pdz * pdz <= 65536.0) {
                                        PacketDistributor.sendToPlayer(nearby, payload);
                                    }
                                }
                            }
                        }
                    }
                }
            }

            // Once per 1200 game ticks, one minute at 20 ticks per second, matching the per-minute
            // spawn chance.
            if (level.getGameTime() % 1200 == 0) {
                PMWeather.LOGGER.debug("[PMWeather-CM1] Checking scenario/cyclone natural spawns");
                int activeScenarios = 0;
                int activeCyclones = 0;
                // Counts are taken once, before any spawning, and are raised as storms spawn. A
                // pass therefore adds at most one cyclone, and none if one already exists, and it
                // adds scenarios only while fewer than two exist.
                for (Storm storm : weatherHandler.getStorms()) {
                    if (storm.is(StormTypes.CYCLONE)) {
                        activeCyclones++;
                    } else if (storm instanceof ICm1Driven cm1 && cm1.isCm1Driven()) {
                        activeScenarios++;
                    }
                }

                ArrayList<ServerPlayer> playersToSpawnAround = new ArrayList<>();
                List<ServerPlayer> plrs = new ArrayList<>(serverLevel.players());
                // Shuffling lets a different player represent a crowded area in each pass of the
                // greedy pick below.
                Collections.shuffle(plrs);
                for (ServerPlayer player : plrs) {
                    boolean isTooNear = false;
                    for (ServerPlayer existing : playersToSpawnAround) {
                        float checkDist = 5000.0F;
                        // distanceTo is 3D distance; a player is kept only if every already chosen
                        // player is more than 5000 blocks away.
                        if (existing.distanceTo(player) <= checkDist) {
                            isTooNear = true;
                            break;
                        }
                    }
                    if (!isTooNear) playersToSpawnAround.add(player);
                }

                PMWeather.LOGGER.debug("[PMWeather-CM1] {} players available to spawn naturally around", playersToSpawnAround.size());

                for (ServerPlayer player : playersToSpawnAround) {
                    // 1 in X chance to try spawning a cyclone instead of a scenario
                    boolean tryCyclone = PMWeather.RANDOM.nextInt(ServerConfig.chanceInOneCyclone) == 0 && activeCyclones <= 0 && ServerConfig.doCyclones;

                    Vec3 pos = null;
                    if (tryCyclone) {
                        // Spawn cyclones within the configured spawn range of players
                        double range = ServerConfig.spawnRange;
                        // Each axis gets an offset in -range..range inclusive, at maximum build
                        // height.
                        Vec3 basePos = new Vec3(player.getX(), level.getMaxBuildHeight(), player.getZ()).add(PMWeather.RANDOM.nextInt((int)-range, (int)range + 1), 0, PMWeather.RANDOM.nextInt((int)-range, (int)range + 1));
                        // The search radius is the spawn range plus 4000 blocks; a null result
                        // skips this player below.
                        pos = Util.getValidTropicalSystemSpawn(weatherHandler, basePos, (float)range + 4000.0f);
                    } else {
                        // Random offset uniformly within a 10000 block radius
                        double angle = PMWeather.RANDOM.nextDouble() * 2 * Math.PI;
                        // The square root of a uniform value spreads points evenly over the disc's
                        // area instead of crowding them near the player.
                        double radius = 10000 * Math.sqrt(PMWeather.RANDOM.nextDouble());
                        double offsetX = radius * Math.cos(angle);
                        double offsetZ = radius * Math.sin(angle);
                        pos = new Vec3(player.getX() + offsetX, level.getMaxBuildHeight(), player.getZ() + offsetZ);
                    }

                    // Check collision with existing cyclones
                    if (pos != null) {
                        for (Storm storm : weatherHandler.getStorms()) {
                            double dist = pos.distanceTo(storm.position);
                            // Any candidate within two thirds of a cyclone's maxWidth from its
                            // position is rejected, for scenarios and cyclones alike.
                            if (storm.is(StormTypes.CYCLONE) && dist < (storm.maxWidth / 1.5f)) {
                                pos = null; // cyclone too close
                                break;
                            }
                        }
                    }
                    if (pos == null) continue;

                    // Evaluate the suitability of this region
                    Vec3 sfcPos = serverLevel.getHeightmapPos(Heightmap.Types.WORLD_SURFACE_WG, player.blockPosition()).getCenter();
                    Sounding sounding = new Sounding(weatherHandler, sfcPos, level, 250, 16000);
                    ThermodynamicEngine.AtmosphericDataPoint sfc = ThermodynamicEngine.samplePoint(weatherHandler, sfcPos, level, null, 0);

                    // For scenarios a riskV of 1 multiplies the base chance by 0.02 + 1.25 = 1.27
                    // before the diurnal factor; riskV is also passed into the cyclone's spawn
                    // properties.
                    float riskV = sounding.getRisk(0);
                    
                    // Calculate spawn chance
                    // Base chance: user configured storm chance per minute
                    double spawnChance = ServerConfig.stormSpawnChancePerMinute;
                    
                    // With the environment system off, the configured chance is used unchanged for
                    // both kinds of storm.
                    if (ServerConfig.environmentSystem) {
                        if (tryCyclone) {
                            // Cyclone SST check
                            Float sst = ThermodynamicEngine.GetSST(weatherHandler, pos, weatherHandler.getWorld(), null, 0);
                            if (sst != null) {
                                // Grade cyclone spawn chance on thermal threshold (22°C minimum) and warmth
                                double sstFactor = Math.clamp((sst - 22.0f) / 4.0f, 0.0f, 2.0f);
                                // Example: 24°C gives a factor of 0.5, 26°C gives 1.0, and 30°C or
                                // warmer is capped at 2.0; 22°C or colder gives 0.
                                spawnChance *= sstFactor;
                            } else {
                                // No SST available: no cyclone spawn
                                spawnChance = 0.0;
                            }
                        } else {
                            // Scenario Modifiers based on region instability
                            // Guaranteed floor of 0.02 base probability plus an instability boost.
                            spawnChance *= (0.02 + 1.25 * Math.pow(riskV, 0.75));

                            // Diurnal cycle modifier based on natural game daytime cycle!
                            // Simulate convective heating. 
                            spawnChance *= getDiurnalMultiplier(level.getDayTime());
                        }

                        // Cold surface conditions add a small extra spawn chance to a spawn that can happen
                        if (spawnChance > 0.0 && sfc.temperature() < 3.0f) {
                            // The bonus grows from 0 at 3°C to the full 0.035 at -3°C or colder;
                            // for example 0°C adds 0.0175.
                            spawnChance += Math.clamp((sfc.temperature() - 3.0f) / -6.0f, 0.0f, 1.0f) * 0.035f;
                        }
                    }

                    // Random roll
                    if (PMWeather.RANDOM.nextDouble() <= spawnChance) {
                        // Cyclones ignore the scenario cap; a scenario spawns only while fewer
                        // than two CM1-driven storms are counted.
                        if (tryCyclone) {
                            Storm storm = StormTypes.CYCLONE.create(new StormSpawnProperties(weatherHandler, level, pos, riskV));
                            storm.width = PMWeather.RANDOM.nextFloat(7500, 16000);
                            storm.windspeed = 0;
                            storm.velocity = Vec3.ZERO;
                            // width, windspeed and velocity are set before initFirstTime(), while
                            // maxWindspeed and maxWidth are assigned after it, so any values it
                            // sets for those two are replaced.
                            storm.initFirstTime();
                            storm.maxWindspeed = 0;
                            storm.maxWidth = Math.round(storm.width);
                            
                            weatherHandler.addStorm(storm);
                            weatherHandler.syncStormNew(storm);
                            // The raised count makes every later player in this pass fail the
                            // activeCyclones check.
                            activeCyclones++;
                            PMWeather.LOGGER.info("[PMWeather-CM1] Spawned cyclone naturally at {}, {}", (int)pos.x, (int)pos.z);
                        } else if (activeScenarios < 2) {
                            // The scenario is chosen at the candidate position, while the sounding
                            // above was taken at the player.
                            String scenarioName = ScenarioSelector.selectScenario(weatherHandler, pos, serverLevel);
                            if (scenarioName != null) {
                                Storm storm = StormTypes.SUPERCELL.create(new StormSpawnProperties(weatherHandler, level, pos, null));
                                // Only storms that implement ICm1Driven receive the scenario name
                                // and a zeroed elapsed time.
                                if (storm instanceof ICm1Driven cm1Storm) {
                                    cm1Storm.setCm1Driven(true);
                                    cm1Storm.setCm1Subtype(scenarioName);
                                    cm1Storm.setCm1TimeElapsed(0.0f);
                                }
                                // These fields are set before initFirstTime() and calcRain(), so
                                // both calls see the scenario's starting width, stage and energy.
                                storm.width = 15.0f;
                                storm.windspeed = 0;
                                storm.stage = 1;
                                storm.velocity = Vec3.ZERO;
                                storm.energy = 99;
                                storm.initFirstTime();
                                storm.calcRain();
                                
                                weatherHandler.addStorm(storm);
                                weatherHandler.syncStormNew(storm);
                                activeScenarios++;
                                PMWeather.LOGGER.info("[PMWeather-CM1] Spawned scenario '{}' naturally at {}, {}", scenarioName, (int)pos.x, (int)pos.z);
                            } else {
                                PMWeather.LOGGER.warn("[PMWeather-CM1] ScenarioSelector returned null, no suitable scenario found");
                            }
                        }
                    }
                }
            }
            // Cancelling skips everything in onLevelTick from the getStorms() call onward, so this
            // handler replaces that part for the overworld.
            ci.cancel();
        }
    }
}
