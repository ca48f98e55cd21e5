/*
 * Keeps client weather state in static fields tied to the current level and drives it at the end
 * of every client tick. When the level changes, the handler and both particle managers are
 * replaced together; with no level, the handler is dropped. While the game is paused nothing
 * ticks. Afterwards the player's position picks the precipitation kind from the sampled
 * temperature and drives the wind-sound cooldown.
 */
package dev.fentezo.pmweather.event;

import dev.fentezo.pmweather.PMWeather;
import dev.fentezo.pmweather.particle.EntityRotFX;
import dev.fentezo.pmweather.particle.ParticleManager;
import dev.fentezo.pmweather.sound.ModSounds;
import dev.fentezo.pmweather.weather.ThermodynamicEngine;
import dev.fentezo.pmweather.weather.WeatherHandler;
import dev.fentezo.pmweather.weather.WeatherHandlerClient;
import dev.fentezo.pmweather.weather.WindEngine;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;

/**
 * Client game-bus handlers: a weather handler for the level the player is in, ticked each client tick with the
 * particle managers; rain (above 2 °C), sleet (-2..2 °C) or snow particles around the player where storms
 * precipitate, and a wind sound picked by the wind speed at the player every 5 seconds.
 */
public class GameBusClientEvents {
    /**
     * Read by the packet handler in ModNetworking; it is set to null whenever no level is loaded.
     */
    public static WeatherHandler weatherHandler;
    public static ParticleManager particleManager;
    public static ParticleManager particleManagerDebris;
    /**
     * Ticks left before the next wind check; a negative value means the check runs on every tick.
     */
    private static int soundCooldown;

    @SubscribeEvent
    public static void onClientTick(ClientTickEvent.Post event) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.level == null) {
            weatherHandler = null;
            return;
        }
        // Comparing against getWorld catches a dimension change or a new world, where the old
        // handler would read the wrong level.
        if (weatherHandler == null || weatherHandler.getWorld() != mc.level) {
            weatherHandler = new WeatherHandlerClient(mc.level);
            particleManager = new ParticleManager();
            particleManagerDebris = new ParticleManager();
        }
        if (mc.isPaused()) return;
        weatherHandler.tick();
        particleManager.tick();
        particleManagerDebris.tick();
        if (mc.player == null) return;
        Vec3 pos = mc.player.position();
        float precipitation = ((WeatherHandlerClient) weatherHandler).getPrecipitation(pos);
        if (precipitation > 0f) {
            float temperature = ThermodynamicEngine.samplePoint(weatherHandler, pos, mc.level, null, 0).temperature();
            // For example, 5 °C gives rain, 0 °C gives sleet and -3 °C gives snow; exactly 2 °C
            // counts as sleet and exactly -2 °C as snow.
            if (temperature > 2f) doRainParticles(precipitation, mc.level, pos);
            else if (temperature > -2f) doSleetParticles(precipitation, mc.level, pos);
            else doSnowParticles(precipitation, mc.level, pos);
        }
        trySounds(mc.level, pos);
    }

    public static void doRainParticles(float intensity, ClientLevel level, Vec3 pos) {
        // Intensity is scaled to a number of spawn tries: at 0.5, rain makes 20, sleet 15 and snow
        // 10.
        spawnPrecipitation(level, pos, Math.round(intensity * 40));
    }

    public static void doSleetParticles(float intensity, ClientLevel level, Vec3 pos) {
        spawnPrecipitation(level, pos, Math.round(intensity * 30));
    }

    public static void doSnowParticles(float intensity, ClientLevel level, Vec3 pos) {
        spawnPrecipitation(level, pos, Math.round(intensity * 20));
    }

    /** Particles at random points up to 16 blocks around and 10-16 blocks above, where the sky is open. */
    private static void spawnPrecipitation(ClientLevel level, Vec3 pos, int count) {
        for (int i = 0; i < count; i++) {
            double x = pos.x + (PMWeather.RANDOM.nextDouble() * 2 - 1) * 16;
            double y = pos.y + 10 + PMWeather.RANDOM.nextDouble() * 6;
            double z = pos.z + (PMWeather.RANDOM.nextDouble() * 2 - 1) * 16;
            // Only tries whose point is open to the sky spawn a particle, so under cover fewer
            // than the count appear.
            if (level.canSeeSky(BlockPos.containing(x, y, z))) new EntityRotFX(level, x, y, z).spawnAsWeatherEffect();
        }
    }

    public static void trySounds(ClientLevel level, Vec3 pos) {
        // Post-decrement: with the counter at 0 the check runs and leaves it at -1. A calm result
        // returns without resetting it, so calm air is rechecked every tick.
        if (soundCooldown-- > 0) return;
        double wind = WindEngine.getWind(pos, level).length();
        SoundEvent sound;
        if (wind > 55.0) sound = ModSounds.WIND_STRONG.value();
        else if (wind > 35.0) sound = ModSounds.WIND_MED.value();
        else if (wind > 5.0) sound = ModSounds.WIND_CALM.value();
        else return;
        // Volume is wind/60 capped at 1. Wind 45 picks the medium sound at 0.75, and anything
        // above 60 plays at full volume.
        level.playLocalSound(pos.x, pos.y, pos.z, sound, SoundSource.WEATHER, (float) Math.min(1.0, wind / 60), 1f, false);
        soundCooldown = 100;
    }
}
