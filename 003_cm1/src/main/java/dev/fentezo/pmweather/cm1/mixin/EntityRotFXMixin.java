/*
 * Counts weather particle spawns and periodically logs them for debugging. Each
 * spawnAsWeatherEffect call runs this handler before the original, bumping a counter keyed by the
 * particle's runtime simple class name and a shared total. On every 2000th spawn, the counts are
 * logged together with the number of particles queued in the two PMWeather particle managers, read
 * through ParticleManagerAccessor. A reflective scan of the game's ParticleEngine fields follows.
 * All counters are static, so they accumulate across every particle instance.
 */
package dev.fentezo.pmweather.cm1.mixin;

import dev.fentezo.pmweather.PMWeather;
import dev.fentezo.pmweather.event.GameBusClientEvents;
import dev.fentezo.pmweather.particle.EntityRotFX;
import dev.fentezo.pmweather.particle.ParticleManager;

import java.lang.reflect.Field;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.atomic.AtomicInteger;

import net.minecraft.client.Minecraft;
import net.minecraft.client.particle.Particle;
import net.minecraft.client.particle.ParticleEngine;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = EntityRotFX.class, remap = false)
public class EntityRotFXMixin {

    /**
     * Keyed by simple class name, so two classes that share a simple name also share one counter.
     */
    private static final Map<String, AtomicInteger> particleCounts = new HashMap<>();
    private static int totalSpawns = 0;

    @Unique
    private static int getActiveCount(ParticleManager pm) {
        if (pm == null) return 0;
        // Sums the queue sizes across all map values; a null manager, map or queue counts as 0.
        Map<?, Queue<Particle>> map = ((ParticleManagerAccessor) pm).getParticles();
        if (map == null) return 0;
        int count = 0;
        for (Queue<?> q : map.values()) {
            if (q != null) {
                count += q.size();
            }
        }
        return count;
    }

    @Unique
    private static void logParticleEngineStats() {
        try {
            ParticleEngine pe = Minecraft.getInstance().particleEngine;
            if (pe == null) return;
            // Scans every declared field of the engine's runtime class, and setAccessible lets
            // private fields be read. Each Map field is logged with the summed size of its
            // Collection values and each Collection field with its own size; other fields are
            // ignored.
            for (Field f : pe.getClass().getDeclaredFields()) {
                f.setAccessible(true);
                Object val = f.get(pe);
                if (val instanceof Map<?, ?> map) {
                    int size = 0;
                    for (Object q : map.values()) {
                        if (q instanceof Collection) {
                            size += ((Collection<?>) q).size();
                        }
                    }
                    PMWeather.LOGGER.info("[PMWeather-Debug] ParticleEngine Map field '{}' total active: {}", f.getName(), size);
                } else if (val instanceof Collection) {
                    PMWeather.LOGGER.info("[PMWeather-Debug] ParticleEngine Collection field '{}' size: {}", f.getName(), ((Collection<?>) val).size());
                }
            }
        } catch (Exception e) {
            // Any reflection failure is logged and ends the scan, and the spawn itself continues
            // normally.
            PMWeather.LOGGER.error("Failed to log particle engine stats", e);
        }
    }

    @Inject(method = "spawnAsWeatherEffect", at = @At("HEAD"))
    private void onSpawnAsWeatherEffect(CallbackInfo ci) {
        // Here this is the particle instance, so each subclass is counted under its own name.
        String className = this.getClass().getSimpleName();
        particleCounts.computeIfAbsent(className, k -> new AtomicInteger(0)).incrementAndGet();
        totalSpawns++;

        // Logs at 2000, 4000 and so on, and the per-class entries print in HashMap iteration
        // order.
        if (totalSpawns % 2000 == 0) {
            StringBuilder sb = new StringBuilder();
            sb.append("[PMWeather-ParticleDebug] Total weather particles spawned: ").append(totalSpawns).append(" | Stats: ");
            for (Map.Entry<String, AtomicInteger> entry : particleCounts.entrySet()) {
                sb.append(entry.getKey()).append("=").append(entry.getValue().get()).append(" ");
            }
            
            int activeMain = getActiveCount(GameBusClientEvents.particleManager);
            int activeDebris = getActiveCount(GameBusClientEvents.particleManagerDebris);
            sb.append(" | Active: Main=").append(activeMain).append(" Debris=").append(activeDebris);
            
            PMWeather.LOGGER.info(sb.toString());
            logParticleEngineStats();
        }
    }
}
