/*
 * Keeps the client's live list of transient luminous events and creates them after lightning
 * strikes. spawnTle works only at night: one roll decides whether a sprite, jet or elf appears and
 * fixes its height, size and texture, and the event is placed above the storm nearest the strike.
 * Each tick call ages every entry and drops the expired ones.
 */
package dev.fentezo.pmweather.cm1.tle;

import dev.fentezo.pmweather.event.GameBusClientEvents;
import dev.fentezo.pmweather.weather.Storm;
import dev.fentezo.pmweather.weather.WeatherHandlerClient;

import java.util.List;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;

import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/**
 * Manages Transient Luminous Events (TLEs): sprites, jets, and elves.
 */
public class TleManager {

    /**
     * Copy-on-write list, so readers iterating it see a stable snapshot while tick and spawnTle
     * change it.
     */
    public static final List<TleInstance> ACTIVE_TLES = new CopyOnWriteArrayList<>();
    private static final Random RANDOM = new Random();

    public static void tick() {
        ACTIVE_TLES.removeIf(TleInstance::tick);
    }

    /**
     * Attempt to spawn a TLE near a lightning strike.
     * TLEs only occur at night (13800–22200 MC time).
     */
    public static void spawnTle(Vec3 strikePos, Level level) {
        if (level == null) return;

        // Only spawn at night
        long time = level.getDayTime() % Level.TICKS_PER_DAY;
        // Day time is first reduced to a point within one day, so dayTime 37900 gives 13900 and
        // passes; both bounds are inclusive.
        if (time < 13800L || time > 22200L) return;

        double roll = RANDOM.nextDouble();
        TleInstance.Type type;
        int maxLifetime;
        int textureIndex;
        float scale;
        double yCoord;

        // One roll picks at most one event: below 0.013 a sprite (1.3%), up to 0.02 a jet (0.7%),
        // up to 0.023 an elf (0.3%), and otherwise nothing, so 97.7% of night strikes spawn no
        // event.
        if (roll < 0.013) {
            // Sprites
            type = TleInstance.Type.SPRITE;
            maxLifetime = 2;
            textureIndex = RANDOM.nextInt(12) + 1;
            scale = 500f + RANDOM.nextFloat() * 330f;
            yCoord = 6000.0;
        } else if (roll < 0.02) {
            // Jets
            type = TleInstance.Type.JET;
            maxLifetime = 3;
            textureIndex = RANDOM.nextInt(3) + 1;
            scale = 260f + RANDOM.nextFloat() * 200f;
            yCoord = 3200.0;
        } else if (roll < 0.023) {
            // Elves
            type = TleInstance.Type.ELVE;
            maxLifetime = 1;
            textureIndex = 0;
            scale = 2250f + RANDOM.nextFloat() * 1500f;
            yCoord = 7000.0;
        } else {
            return;
        }
        
        double tleX = strikePos.x;
        double tleZ = strikePos.z;
        
        // Use nearest storm XZ position
        WeatherHandlerClient wh = (WeatherHandlerClient) GameBusClientEvents.weatherHandler;
        // Storms without a position are skipped, and if no storm has one, the strike's own X and Z
        // are kept.
        if (wh != null && wh.getStorms() != null && !wh.getStorms().isEmpty()) {
            double closestDist = Double.MAX_VALUE;
            Storm closestStorm = null;
            for (Storm s : wh.getStorms()) {
                if (s.position == null) continue;
                double d = strikePos.distanceTo(s.position);
                if (d < closestDist) {
                    closestDist = d;
                    closestStorm = s;
                }
            }
            if (closestStorm != null) {
                tleX = closestStorm.position.x;
                tleZ = closestStorm.position.z;
            }
        }
        
        // Only the height depends on the type; X and Z come from the strike or from the nearest
        // storm.
        Vec3 pos = new Vec3(tleX, yCoord, tleZ);
        TleInstance tle = new TleInstance(type, pos, maxLifetime, textureIndex, scale);
        ACTIVE_TLES.add(tle);
    }
}
