/*
 * A HashMap that rebuilds its own contents from a radar block entity whenever it is read, at most
 * once every 60 radar ticks unless it is empty. Keys are Long cell hashes over a (2R+1) by (2R+1)
 * grid, where R is ClientConfig.radarResolution. quantizeKey passes each key through
 * RadarStateHelper.quantizeCoords, so nearby cells share a single polar bin entry. In reflectivity
 * mode each bin holds the strongest storm return as a Float; otherwise it holds the biome grass
 * Color. get, getOrDefault and containsKey trigger the refresh, while remove and clear do not.
 */
package dev.fentezo.pmweather.cm1;

import dev.fentezo.pmweather.block.entity.RadarBlockEntity;
import dev.fentezo.pmweather.config.ClientConfig;
import dev.fentezo.pmweather.weather.Storm;

import java.awt.Color;
import java.util.HashMap;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.phys.Vec3;

public class PolarRadarMap<K, V> extends HashMap<K, V> {
    private final RadarBlockEntity radar;
    private final boolean isReflectivityMap;
    /**
     * The value -1, together with an empty map, makes the first read rebuild.
     */
    private int lastUpdateTick = -1;

    public PolarRadarMap(RadarBlockEntity radar, boolean isReflectivityMap) {
        super();
        this.radar = radar;
        this.isReflectivityMap = isReflectivityMap;
    }

    /**
     * A hash is row * size + col with col in 1..size, where row is y + R + 1 and col is x + R + 1;
     * the key is decoded to x and y, snapped, and re-encoded the same way. Keys that are not Long
     * pass through unchanged.
     */
    private Object quantizeKey(Object key) {
        if (key instanceof Long hash) {
            int RESOLUTION = ClientConfig.radarResolution;
            int RADAR_SIZE = RESOLUTION * 2 + 1;
            
            long row = hash / RADAR_SIZE;
            long col = hash % RADAR_SIZE;
            if (col < 0) {
                col += RADAR_SIZE;
                row -= 1;
            } else if (col == 0) {
                col = RADAR_SIZE;
                row -= 1;
            }
            int x = (int) col - RESOLUTION - 1;
            int y = (int) row - RESOLUTION - 1;
            
            int[] quantized = RadarStateHelper.quantizeCoords(x, y, RESOLUTION);
            int newX = quantized[0];
            int newY = quantized[1];
            
            long colNew = newX + RESOLUTION + 1;
            long rowNew = newY + RESOLUTION + 1;
            return rowNew * RADAR_SIZE + colNew;
        }
        return key;
    }

    private void updateMapIfNeeded() {
        if (this.radar == null) return;

        int currentTick = radar.tickCount;
        // An empty map forces a rebuild, so a map that stays empty, for example with no storms,
        // rebuilds on every read.
        if (currentTick - lastUpdateTick < 60 && !super.isEmpty()) {
            return;
        }

        lastUpdateTick = currentTick;

        int RESOLUTION = ClientConfig.radarResolution;
        // scale is blocks per cell: with R = 200 it is 2048 / 200 = 10.24 blocks, or 40.96 blocks
        // with the range upgrade.
        double MAX_RANGE = 2048 * (this.radar.hasRangeUpgrade ? 4 : 1);
        Vec3 radarCenter = this.radar.getBlockPos().getCenter();
        double scale = MAX_RANGE / RESOLUTION;

        List<Storm> storms = this.radar.storms;
        Level level = this.radar.getLevel();

        // This calls super.clear directly; the overridden clear behaves the same.
        super.clear();

        if (isReflectivityMap) {
            if (storms == null || storms.isEmpty()) return;

            for (int x = -RESOLUTION; x <= RESOLUTION; x++) {
                for (int y = -RESOLUTION; y <= RESOLUTION; y++) {
                    long size = RESOLUTION * 2 + 1;
                    long rawKey = (y + RESOLUTION + 1) * size + (x + RESOLUTION + 1);
                    // Several raw cells fall into the same polar bin, so all of them write to one
                    // qKey.
                    Object qKey = quantizeKey(rawKey);
                    
                    double worldX = radarCenter.x + x * scale;
                    double worldZ = radarCenter.z + y * scale;
                    Vec3 samplePos = new Vec3(worldX, radarCenter.y, worldZ);
                    
                    float maxRef = 0.0f;
                    for (Storm storm : storms) {
                        if (storm != null) {
                            float ref = storm.getRadarReflectivityReturn(this.radar, samplePos);
                            if (ref > maxRef) {
                                maxRef = ref;
                            }
                        }
                    }
                    
                    // Cells with no return are not stored; when several cells share a bin, the bin
                    // keeps the largest value among them.
                    if (maxRef > 0.0f) {
                        V existing = super.get(qKey);
                        if (existing instanceof Number n) {
                            maxRef = Math.max(maxRef, n.floatValue());
                        }
                        super.put((K) qKey, (V) Float.valueOf(maxRef));
                    }
                }
            }
        } else {
            if (level == null) return;
            for (int x = -RESOLUTION; x <= RESOLUTION; x++) {
                for (int y = -RESOLUTION; y <= RESOLUTION; y++) {
                    long size = RESOLUTION * 2 + 1;
                    long rawKey = (y + RESOLUTION + 1) * size + (x + RESOLUTION + 1);
                    Object qKey = quantizeKey(rawKey);
                    
                    // super.containsKey is used so the check does not re-enter updateMapIfNeeded;
                    // the first raw cell mapped to a bin sets its colour.
                    if (!super.containsKey(qKey)) {
                        double worldX = radarCenter.x + x * scale;
                        double worldZ = radarCenter.z + y * scale;
                        // The biome is looked up one block above the maximum build height at the
                        // cell's world X and Z.
                        BlockPos bpos = new BlockPos((int) worldX, level.getMaxBuildHeight() + 1, (int) worldZ);
                        Holder<Biome> biome = level.getBiome(bpos);
                        int grassRGB = biome.value().getGrassColor(bpos.getX(), bpos.getZ());
                        Color gColor = new Color(grassRGB);
                        super.put((K) qKey, (V) gColor);
                    }
                }
            }
        }
    }

    @Override
    public V get(Object key) {
        updateMapIfNeeded();
        return super.get(quantizeKey(key));
    }

    @Override
    public V getOrDefault(Object key, V defaultValue) {
        updateMapIfNeeded();
        V val = super.get(quantizeKey(key));
        return val != null ? val : defaultValue;
    }

    @Override
    public boolean containsKey(Object key) {
        updateMapIfNeeded();
        return super.containsKey(quantizeKey(key));
    }

    @Override
    public V remove(Object key) {
        // remove snaps the key the same way as reads but does not trigger a refresh.
        Object qKey = quantizeKey(key);
        return super.remove(qKey);
    }

    @Override
    public void clear() {
        super.clear();
    }
}
