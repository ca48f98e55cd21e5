/*
 * Drives a four-sided redstone sensor block from server-side weather data. Lightning reports
 * through onLightningStrike start two countdowns, a short west pulse and a two-minute east timer.
 * tick decrements them and, every fifth game tick, scans the dimension's storms for CM1-driven or
 * cyclone storms (north) and for hail or strong reflectivity (south). Each tick maps those results
 * to four boolean properties of AtmosphericSensorBlock and writes a new block state only when one
 * of them differs. Counters and the last side flags persist through NBT.
 */
package dev.fentezo.pmweather.cm1.block.entity;

import dev.fentezo.pmweather.cm1.ICm1Driven;
import dev.fentezo.pmweather.cm1.block.AtmosphericSensorBlock;
import dev.fentezo.pmweather.cm1.lightning.LightningTracker;
import dev.fentezo.pmweather.event.GameBusEvents;
import dev.fentezo.pmweather.weather.Storm;
import dev.fentezo.pmweather.weather.WeatherHandlerServer;
import dev.fentezo.pmweather.weather.storms.Cyclone;
import dev.fentezo.pmweather.weather.storms.StormTypes;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

public class AtmosphericSensorBlockEntity extends BlockEntity {
    /**
     * Remaining ticks of the west output; a strike sets it to 5, and it is decremented before it
     * is tested, so one strike powers the west side for four ticks.
     */
    private int westPulseTicks = 0;
    /**
     * Remaining ticks of the east output; set to 2400 (two minutes at 20 ticks per second) and
     * reset rather than extended by later strikes, so it counts from the last nearby strike.
     */
    private int eastTimerTicks = 0;
    /**
     * Last written north and south results; on ticks without a weather scan they are reused as the
     * current detection, so those sides hold steady.
     */
    private boolean northPowered = false;
    private boolean southPowered = false;
    /**
     * Mirror the west and east outputs as of the last state change and are saved with the rest.
     */
    private boolean westPowered = false;
    private boolean eastPowered = false;

    /**
     * Squared radii let distances be compared without a square root: 2048 blocks for storm-type
     * detection and 1024 for lightning. HAIL_DETECT_RADIUS stays unsquared and is squared where it
     * is used.
     */
    private static final double STORM_DETECT_RADIUS_SQ = 2048.0 * 2048.0;
    private static final double LIGHTNING_DETECT_RADIUS_SQ = 1024.0 * 1024.0;
    private static final double HAIL_DETECT_RADIUS = 1024.0;

    public AtmosphericSensorBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.ATMOSPHERIC_SENSOR_BE.get(), pos, state);
    }

    /**
     * Only horizontal distance counts. A strike 600 east and 800 south gives 360000 + 640000 =
     * 1000000, which is within 1048576, so both timers restart.
     */
    public void onLightningStrike(Vec3 strikePos) {
        // With no level attached yet, the strike is ignored.
        if (level == null) return;
        Vec3 center = getBlockPos().getCenter();
        double dx = strikePos.x - center.x;
        double dz = strikePos.z - center.z;
        double distSq = dx * dx + dz * dz;

        if (distSq <= LIGHTNING_DETECT_RADIUS_SQ) {
            westPulseTicks = 5;
            eastTimerTicks = 2400; // 2 minutes
            // Marks the entity dirty so the new counters are saved.
            setChanged();
        }
    }

    public void tick(Level level, BlockPos pos, BlockState state) {
        // All detection runs on the logical server; client copies see only the resulting block
        // state.
        if (level == null || level.isClientSide()) return;

        // Register with LightningTracker
        LightningTracker.registerSensor(pos);

        // Decrement tick counters
        if (westPulseTicks > 0) westPulseTicks--;
        if (eastTimerTicks > 0) eastTimerTicks--;

        // Scan for weather every 5 ticks
        boolean checkWeather = level.getGameTime() % 5L == 0L;
        // Starts from the previous results so that, on the four ticks out of five without a scan,
        // the outputs stay as they were; a scan overwrites both.
        boolean hasScenarioOrCyclone = northPowered;
        boolean hasHail55dBZ = southPowered;

        if (checkWeather && level instanceof ServerLevel serverLevel) {
            // Looks up the weather manager for this dimension; if none is registered, wh is null
            // and both scan results stay false.
            WeatherHandlerServer wh = (WeatherHandlerServer) GameBusEvents.MANAGERS.get(serverLevel.dimension());
            hasScenarioOrCyclone = false;
            hasHail55dBZ = false;

            if (wh != null) {
                List<Storm> storms = wh.getStorms();
                Vec3 center = pos.getCenter();

                for (Storm storm : storms) {
                    // Skips missing, unplaced and dead storms.
                    if (storm == null || storm.position == null || storm.dead) continue;

                    double dx = storm.position.x - center.x;
                    double dz = storm.position.z - center.z;
                    double distSq = dx * dx + dz * dz;

                    // 1. Scenario or Cyclone Detection
                    boolean isScenario = (storm instanceof ICm1Driven cm1Driven) && cm1Driven.isCm1Driven();
                    // A storm counts as a cyclone through any of three tests: the Cyclone class,
                    // the stormType field or the is check.
                    boolean isCyclone = (storm instanceof Cyclone) ||
                                        storm.stormType == StormTypes.CYCLONE ||
                                        storm.is(StormTypes.CYCLONE);

                    // Any qualifying storm within 2048 blocks horizontally sets the north result;
                    // one match is enough, but the loop keeps going for hail.
                    if ((isScenario || isCyclone) && distSq <= STORM_DETECT_RADIUS_SQ) {
                        hasScenarioOrCyclone = true;
                    }

                    // 2. Hail Detection (55+ dBZ or hail precipitation)
                    if (!hasHail55dBZ && distSq <= 2024.0 * 2024.0) {
                        // Direct central calculation
                        float directDbz = storm.getRadarReflectivityReturn(null, center) * 60.0f;
                        float directHail = storm.getHail(center);

                        // Reflectivity returns are scaled by 60 into dBZ, so a return of 0.92
                        // gives 55.2 and trips the check, while 0.9 gives 54.0 and does not; any
                        // positive hail also counts. A hit at the sensor skips the grid for this
                        // storm, and the !hasHail55dBZ guard skips hail work for all later storms.
                        if (directDbz >= 55.0f || directHail > 0.0f) {
                            hasHail55dBZ = true;
                            continue;
                        }

                        // 32-block step samples across ±1024 blocks
                        for (int rx = -1024; rx <= 1024; rx += 32) {
                            for (int rz = -1024; rz <= 1024; rz += 32) {
                                // Keeps only grid points within 1024 blocks of the sensor, roughly
                                // 3,200 of the 65 by 65 points. For example, rx = rz = 736 gives
                                // 1083392 > 1048576 and is skipped. Each kept point costs two
                                // storm queries at the sensor's height.
                                if (rx * rx + rz * rz > HAIL_DETECT_RADIUS * HAIL_DETECT_RADIUS) continue;

                                Vec3 samplePos = new Vec3(center.x + rx, center.y, center.z + rz);
                                float dbzReturn = storm.getRadarReflectivityReturn(null, samplePos);
                                float rdbzVal = dbzReturn * 60.0f;
                                float hailVal = storm.getHail(samplePos);

                                if (rdbzVal >= 55.0f || hailVal > 0.0f) {
                                    hasHail55dBZ = true;
                                    // The break leaves only the inner loop; the flag check after
                                    // it exits the outer loop too.
                                    break;
                                }
                            }
                            if (hasHail55dBZ) break;
                        }
                    }
                }
            }
        }

        // Determine target state
        boolean newNorth = hasScenarioOrCyclone;
        boolean newSouth = hasHail55dBZ;
        // West and east follow their countdowns directly, so they switch off on the tick a counter
        // reaches zero, not only on scan ticks.
        boolean newWest = westPulseTicks > 0;
        boolean newEast = eastTimerTicks > 0;

        // Check current blockstate
        boolean currentNorth = state.getValue(AtmosphericSensorBlock.NORTH_POWERED);
        boolean currentSouth = state.getValue(AtmosphericSensorBlock.SOUTH_POWERED);
        boolean currentWest = state.getValue(AtmosphericSensorBlock.WEST_POWERED);
        boolean currentEast = state.getValue(AtmosphericSensorBlock.EAST_POWERED);

        // Update blockstate if any sides changed
        if (newNorth != currentNorth || newSouth != currentSouth || newWest != currentWest || newEast != currentEast) {
            // The fields are written only on a change; while nothing changes they keep the values
            // from the last write.
            this.northPowered = newNorth;
            this.southPowered = newSouth;
            this.westPowered = newWest;
            this.eastPowered = newEast;

            BlockState newState = state
                    .setValue(AtmosphericSensorBlock.NORTH_POWERED, newNorth)
                    .setValue(AtmosphericSensorBlock.SOUTH_POWERED, newSouth)
                    .setValue(AtmosphericSensorBlock.WEST_POWERED, newWest)
                    .setValue(AtmosphericSensorBlock.EAST_POWERED, newEast);

            level.setBlock(pos, newState, Block.UPDATE_ALL); // Flags 2 & 1 (send block updates to clients and update adjacent neighbors)
            // After the full-flag setBlock, this explicit call sends one more neighbor update from
            // this position.
            level.updateNeighborsAt(pos, state.getBlock());
            // Saves the mirrored flags along with the counters.
            setChanged();
        }
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        // Keys must match loadAdditional; an absent key reads back as 0 or false, which leaves all
        // outputs off.
        tag.putInt("westPulseTicks", westPulseTicks);
        tag.putInt("eastTimerTicks", eastTimerTicks);
        tag.putBoolean("northPowered", northPowered);
        tag.putBoolean("southPowered", southPowered);
        tag.putBoolean("westPowered", westPowered);
        tag.putBoolean("eastPowered", eastPowered);
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        // The restored north and south flags seed the first ticks after loading, until the next
        // scan replaces them.
        this.westPulseTicks = tag.getInt("westPulseTicks");
        this.eastTimerTicks = tag.getInt("eastTimerTicks");
        this.northPowered = tag.getBoolean("northPowered");
        this.southPowered = tag.getBoolean("southPowered");
        this.westPowered = tag.getBoolean("westPowered");
        this.eastPowered = tag.getBoolean("eastPowered");
    }
}
