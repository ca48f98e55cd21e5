/*
 * Keeps lists of registered radar and sensor block positions, listens for every LightningBolt that
 * joins a level, and passes each strike to sensors and to radars that can detect it. A radar
 * detects a strike only when it is within horizontal range and a matching receiver block sits
 * within two blocks: VLF for cloud-to-ground, VHF for in-cloud. Detected strikes are stored per
 * radar entity in a weak map guarded by the class lock, read back as copies, and aged once per
 * tick of the radar's level until they expire after 2400 ticks.
 */
package dev.fentezo.pmweather.cm1.lightning;

import dev.fentezo.pmweather.block.entity.RadarBlockEntity;
import dev.fentezo.pmweather.cm1.block.ModBlocks;
import dev.fentezo.pmweather.cm1.block.entity.AtmosphericSensorBlockEntity;
import dev.fentezo.pmweather.cm1.sound.ModSounds;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LightningBolt;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.EntityJoinLevelEvent;
import net.neoforged.neoforge.event.tick.LevelTickEvent;

@EventBusSubscriber(modid = "pmweathercm1")
public class LightningTracker {

    /**
     * One detected strike as seen by a radar; isIC marks an in-cloud flash as opposed to a
     * cloud-to-ground bolt, matching the flag passed to notifyRadarsOfStrike.
     */
    public static class StrikeRecord {
        public final Vec3 worldPos;
        public final boolean isIC;
        /**
         * Counts level ticks since detection; onLevelTick increments it and drops the record once
         * it passes 2400.
         */
        public int ageTicks;

        public StrikeRecord(Vec3 worldPos, boolean isIC) {
            this.worldPos = worldPos;
            this.isIC = isIC;
            this.ageTicks = 0;
        }
    }

    /**
     * The synchronized wrappers make single calls atomic, but iteration must hold the list's own
     * lock, which both notify methods take before walking these lists.
     */
    public static final List<BlockPos> ACTIVE_RADARS = Collections.synchronizedList(new ArrayList<>());
    public static final List<BlockPos> ACTIVE_SENSORS = Collections.synchronizedList(new ArrayList<>());
    /**
     * Weak keys let an entry vanish once its radar block entity is no longer strongly referenced
     * elsewhere; every access goes through code synchronized on this class.
     */
    private static final Map<RadarBlockEntity, List<StrikeRecord>> RADAR_STRIKES = new WeakHashMap<>();

    /**
     * A position already present leaves the list unchanged, so registering the same radar again
     * adds no duplicate.
     */
    public static void registerRadar(BlockPos pos) {
        if (!ACTIVE_RADARS.contains(pos)) {
            ACTIVE_RADARS.add(pos);
        }
    }

    public static void registerSensor(BlockPos pos) {
        if (!ACTIVE_SENSORS.contains(pos)) {
            ACTIVE_SENSORS.add(pos);
        }
    }

    /**
     * Checks if a VLF Discharge Receiver block is within two blocks of the radar block.
     */
    public static boolean checkVLFUpgrade(Level level, BlockPos radarPos) {
        // Scans the 5 by 5 by 5 cube around the radar, 125 positions including the radar's own,
        // and stops at the first receiver found.
        for (int x = -2; x <= 2; x++) {
            for (int y = -2; y <= 2; y++) {
                for (int z = -2; z <= 2; z++) {
                    if (level.getBlockState(radarPos.offset(x, y, z)).is(ModBlocks.VLF_DISCHARGE_RECEIVER.get())) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Checks if a VHF Flash Interferometer is within two blocks of the radar block.
     */
    public static boolean checkVHFUpgrade(Level level, BlockPos radarPos) {
        // Same 125-position scan as checkVLFUpgrade, looking for the interferometer block instead.
        for (int x = -2; x <= 2; x++) {
            for (int y = -2; y <= 2; y++) {
                for (int z = -2; z <= 2; z++) {
                    if (level.getBlockState(radarPos.offset(x, y, z)).is(ModBlocks.VHF_FLASH_INTERFEROMETER.get())) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    @SubscribeEvent
    public static void onEntityJoin(EntityJoinLevelEvent event) {
        Entity entity = event.getEntity();
        Level level = event.getLevel();
        if (entity == null || level == null) return;

        // EntityJoinLevelEvent is posted for client and server levels alike, so the strike is
        // reported on whichever side the bolt appears, each side feeding its own radar entities.
        if (entity instanceof LightningBolt) {
            Vec3 pos = entity.position();
            // A LightningBolt entity is treated as a cloud-to-ground strike.
            notifyRadarsOfStrike(level, pos, false);
        }
    }

    /**
     * Notifies nearby sensors and all ACTIVE_RADARS in range about a strike, considering VLF/VHF upgrades.
     */
    public static void notifyRadarsOfStrike(Level level, Vec3 strikePos, boolean isIC) {
        if (level == null || strikePos == null) return;
        notifySensorsOfStrike(level, strikePos);

        // The list's own monitor must be held while iterating a synchronized list.
        synchronized (ACTIVE_RADARS) {
            for (BlockPos rpos : ACTIVE_RADARS) {
                // Radar positions in unloaded chunks are skipped rather than removed, and no block
                // entity lookup happens for them.
                if (!level.isLoaded(rpos)) continue;
                BlockEntity be = level.getBlockEntity(rpos);
                if (be instanceof RadarBlockEntity radar) {
                    // Base range is 2048 blocks; the range upgrade multiplies it by four to 8192.
                    double maxRange = 2048.0 * (radar.hasRangeUpgrade ? 4.0 : 1.0);
                    Vec3 rCenter = radar.getBlockPos().getCenter();
                    // Only horizontal distance counts: a radar centred at (0.5, 64.5, 0.5) and a
                    // strike at (3000.5, 90, 4000.5) are 5000 apart, beyond the base range but
                    // inside the upgraded one.
                    double dist = Math.sqrt(
                        (strikePos.x - rCenter.x) * (strikePos.x - rCenter.x) +
                        (strikePos.z - rCenter.z) * (strikePos.z - rCenter.z)
                    );

                    if (dist <= maxRange) {
                        boolean vlf = checkVLFUpgrade(level, rpos);
                        boolean vhf = checkVHFUpgrade(level, rpos);

                        // Cloud-to-ground strikes need the VLF receiver and in-cloud ones the VHF
                        // interferometer; a radar with neither records nothing.
                        boolean detected = (!isIC && vlf) || (isIC && vhf);

                        if (detected) {
                            addStrikeToRadar(radar, strikePos, isIC);

                            // The client plays the sound only locally, while the server passes a
                            // null player so nearby players hear it; pitch varies randomly between
                            // 0.9 and 1.1.
                            if (level.isClientSide()) {
                                // Play the detection sound locally on the client
                                level.playLocalSound(rpos.getX() + 0.5, rpos.getY() + 0.5, rpos.getZ() + 0.5,
                                        ModSounds.LIGHTNING_DETECTED.get(), SoundSource.BLOCKS, 1.0f,
                                        0.9f + level.getRandom().nextFloat() * 0.2f, false);
                            } else {
                                level.playSound(null, rpos.getX() + 0.5, rpos.getY() + 0.5, rpos.getZ() + 0.5,
                                        ModSounds.LIGHTNING_DETECTED.get(), SoundSource.BLOCKS, 1.0f,
                                        0.9f + level.getRandom().nextFloat() * 0.2f);
                            }
                        }
                    }
                }
            }
        }
    }

    public static void notifySensorsOfStrike(Level level, Vec3 strikePos) {
        if (level == null || strikePos == null) return;

        synchronized (ACTIVE_SENSORS) {
            // removeIf keeps unloaded positions and live sensors, and drops positions whose block
            // entity is missing or is not a sensor, so stale registrations are pruned whenever a
            // strike arrives.
            ACTIVE_SENSORS.removeIf(spos -> {
                if (!level.isLoaded(spos)) return false;
                BlockEntity be = level.getBlockEntity(spos);
                if (be instanceof AtmosphericSensorBlockEntity sensor) {
                    sensor.onLightningStrike(strikePos);
                    return false;
                }
                return true;
            });
        }
    }

    /**
     * Synchronized on the class, the same monitor onLevelTick takes, so a strike cannot be added
     * while records are being aged.
     */
    public static synchronized void addStrikeToRadar(RadarBlockEntity radar, Vec3 pos, boolean isIC) {
        List<StrikeRecord> list = RADAR_STRIKES.computeIfAbsent(radar, k -> new ArrayList<>());
        list.add(new StrikeRecord(pos, isIC));
    }

    /**
     * Returns a new list so callers may iterate without the lock; the StrikeRecord objects
     * themselves are shared, and their ageTicks keeps changing.
     */
    public static synchronized List<StrikeRecord> getStrikesForRadar(RadarBlockEntity radar) {
        List<StrikeRecord> list = RADAR_STRIKES.get(radar);
        if (list == null) return Collections.emptyList();
        return new ArrayList<>(list);
    }

    @SubscribeEvent
    public static void onLevelTick(LevelTickEvent.Post event) {
        Level level = event.getLevel();
        if (level == null) return;

        synchronized (LightningTracker.class) {
            for (Map.Entry<RadarBlockEntity, List<StrikeRecord>> entry : RADAR_STRIKES.entrySet()) {
                List<StrikeRecord> list = entry.getValue();
                // The event fires per level, so each radar's records are aged only by the tick of
                // the level its entity reports, and radars in other levels wait for their own
                // level's tick.
                if (entry.getKey().getLevel() != level || list == null || list.isEmpty()) continue; // aged by its own level's tick
                // Age rises by one per tick, so a record added at age 0 survives 2400 ticks, about
                // 120 seconds at 20 ticks per second, and is removed on the 2401st.
                list.removeIf(record -> {
                    record.ageTicks++;
                    return record.ageTicks > 2400; // 120 seconds (2 mins)
                });
            }
        }
    }
}
