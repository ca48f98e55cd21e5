/*
 * Holds one storm's state and steps it each tick: it moves first, then grows, then sets its rain,
 * then may strike lightning. That order matters because the rain and lightning use the stage that
 * growth has just set. The rain, radar and wind samplers all measure horizontal distance from the
 * current position against cellRadius, so the stormSize config rescales every one of them. Saving
 * and client sync share a single write/read pair, so a field added to one must be added to the
 * other.
 */
package dev.fentezo.pmweather.weather;

import dev.fentezo.pmweather.PMWeather;
import dev.fentezo.pmweather.block.entity.RadarBlockEntity;
import dev.fentezo.pmweather.config.ServerConfig;
import dev.fentezo.pmweather.util.CachedNBTTagCompound;
import dev.fentezo.pmweather.weather.storms.StormSpawnProperties;
import dev.fentezo.pmweather.weather.storms.StormTypes;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.Vec3;

/**
 * A storm cell. Its energy builds up once every 3 seconds to a peak set by the spawn risk, then decays until the
 * storm dies; the stage (0-3) follows the energy. It moves by {@code velocity} (blocks per tick), rains within
 * {@link #cellRadius()}, throws cloud-to-ground lightning from stage 2 and blows an outflow wind from its core.
 * The server state is written to NBT for saving ({@link #addData}) and for the clients ({@link #nbtSyncForClient}).
 */
public class Storm {
    /**
     * Compared by reference in is(). It must be set before any write, because write calls name()
     * on it.
     */
    public StormTypes stormType;
    public WeatherHandler weatherHandler;
    public Level level;
    /**
     * Positive and nonzero once initFirstTime has run. Until then it is 0.
     */
    public long ID;
    public Vec3 position;
    /**
     * The position before the latest move. It stays null until tick first runs, and ModShaders
     * skips storms in that state.
     */
    public Vec3 lastPosition;
    /**
     * Blocks per tick. tick adds all three components, but only x and z are saved.
     */
    public Vec3 velocity = Vec3.ZERO;
    /**
     * Sets the peak energy at 40 + round(60 × risk). A risk of 0.5 peaks at 70.
     */
    public float risk;
    /**
     * energy / 25, capped at 3.
     */
    public int stage;
    /**
     * Kept between 0 and 100 by doGrowth.
     */
    public int energy;
    public int windspeed;
    public int maxWindspeed;
    public float width;
    public float smoothWidth;
    public int maxWidth;
    public float rainIntensity;
    public float spin;
    /**
     * Its multiples of 60 decide when doGrowth acts.
     */
    public int tickCount;
    public boolean isDying;
    public boolean dead;
    /**
     * When true, doLightning does nothing.
     */
    public boolean visualOnly;
    /**
     * Used for client sync only. Saving writes into the compound the caller passes in.
     */
    private final CachedNBTTagCompound nbtCache = new CachedNBTTagCompound();

    public Storm(StormSpawnProperties properties) {
        weatherHandler = properties.weatherHandler;
        level = properties.level;
        position = properties.position;
        // Without a given risk, a random value from 0.25 to 0.75 is used, so the peak energy lands
        // between 55 and 85.
        risk = properties.risk != null ? properties.risk : 0.25f + PMWeather.RANDOM.nextFloat() * 0.5f;
        width = 15f;
        smoothWidth = width;
        spin = PMWeather.RANDOM.nextFloat() * 360f;
    }

    public void initFirstTime() {
        do {
            // Masking the sign bit makes the ID non-negative. The loop then retries 0 and any ID
            // already in the handler's lookup map, so weatherHandler must be set beforehand.
            ID = PMWeather.RANDOM.nextLong() & Long.MAX_VALUE;
        } while (ID == 0 || weatherHandler.lookupStormByID.containsKey(ID));
    }

    public boolean is(StormTypes type) {
        return stormType == type;
    }

    /** Horizontal radius of the rain area, in blocks. */
    protected float cellRadius() {
        return (float) ServerConfig.stormSize * 4f;
    }

    public void tick() {
        tickCount++;
        // Stored before the move, so lastPosition always trails position by exactly one velocity
        // step.
        lastPosition = position;
        position = position.add(velocity);
        doGrowth();
        calcRain();
        doLightning();
    }

    public void doGrowth() {
        // Acts only on every 60th tick. With risk 0.5, energy climbs for 70 steps (4,200 ticks),
        // and then isDying starts 70 one-point drops down to 0, at which point the storm is marked
        // dead.
        if (tickCount % 60 != 0) return;
        if (!isDying) {
            energy = Math.min(100, energy + 1);
            if (energy >= 40 + Math.round(60 * risk)) isDying = true;
        } else if (--energy <= 0) {
            energy = 0;
            dead = true;
        }
        // Energy 0 to 24 gives stage 0, 25 to 49 stage 1, 50 to 74 stage 2, and 75 to 100 stage 3;
        // 100 / 25 = 4 is capped to 3.
        stage = Math.min(3, energy / 25);
    }

    public void calcRain() {
        // At stage 0 the rain is energy / 50, at most 0.48. From stage 1 it is 0.3 + energy / 100,
        // which is 0.55 at energy 25 and reaches 1 at energy 70.
        rainIntensity = stage == 0 ? energy / 50f : Math.min(1f, 0.3f + energy / 100f);
    }

    public void doLightning() {
        if (level.isClientSide() || visualOnly || stage < 2) return;
        // The chance of a strike per tick is 0.0002 × energy: 1% at energy 50 and 2% at energy
        // 100.
        if (PMWeather.RANDOM.nextFloat() >= 0.002f * energy / 10f) return;
        double angle = PMWeather.RANDOM.nextDouble() * Math.PI * 2;
        // Taking the square root of a uniform number spreads strikes evenly over the area of a
        // disc whose radius is half the cell radius.
        double dist = Math.sqrt(PMWeather.RANDOM.nextDouble()) * cellRadius() * 0.5;
        BlockPos column = BlockPos.containing(position.x + Math.cos(angle) * dist, 0, position.z + Math.sin(angle) * dist);
        // A column whose chunk is not loaded uses y 64 instead of reading that chunk's heightmap.
        double y = level.hasChunkAt(column) ? level.getHeightmapPos(Heightmap.Types.MOTION_BLOCKING, column).getY() : 64;
        ((WeatherHandlerServer) weatherHandler).syncLightningNew(new Vec3(column.getX() + 0.5, y, column.getZ() + 0.5));
    }

    /** Blows away the blocks of a column from {@code pos} down while each is weaker than the wind (mph). */
    public void doDamage(LevelChunk chunk, BlockPos pos, double windspeed, float chance, int maxDepth) {
        // Walks down from pos for maxDepth blocks, skipping air. A blacklisted block, one too
        // strong for the wind, or a failed roll ends the whole walk. The roll's chance grows with
        // how far the wind exceeds the block's strength: with chance 0.01, wind 120 and strength
        // 80 it is 0.4. Destroyed blocks drop nothing. Blocks are read through chunk, so pos must
        // lie inside that chunk.
        for (int i = 0; i < maxDepth; i++) {
            BlockPos p = pos.below(i);
            BlockState state = chunk.getBlockState(p);
            if (state.isAir()) continue;
            for (var block : ServerConfig.blacklistedBlocks) if (state.is(block)) return;
            for (var tag : ServerConfig.blacklistedBlockTags) if (state.is(tag)) return;
            float strength = getBlockStrength(state.getBlock(), level, p);
            if (strength >= windspeed) return;
            if (PMWeather.RANDOM.nextFloat() >= Math.min(1f, chance * (float) (windspeed - strength))) return;
            level.destroyBlock(p, false);
        }
    }

    /** Wind speed (mph) a block withstands: the config's block/tag strengths, else from its blast resistance. */
    public static float getBlockStrength(Block block, Level level, BlockPos pos) {
        // Strengths are chosen in order: a per-block config entry first, then the first matching
        // tag entry in map order (only when a level is given), then a derived value.
        Integer strength = ServerConfig.blockStrengths.get(block);
        if (strength != null) return strength;
        if (level != null) {
            BlockState state = level.getBlockState(pos);
            for (var entry : ServerConfig.blockTagStrengths.entrySet()) if (state.is(entry.getKey())) return entry.getValue();
        }
        // Unbreakable blocks (negative destroy time) never give way. Any other block withstands 40
        // + 40 × blast resistance, so stone (6) gives 280 mph and dirt (0.5) gives 60 mph.
        return block.defaultDestroyTime() < 0 ? Float.MAX_VALUE : 40f + block.getExplosionResistance() * 40f;
    }

    /** 0..1 where 1 is 60 dBZ: rain echo fading from the core to the edge of the cell. */
    public float getRadarReflectivityReturn(RadarBlockEntity radar, Vec3 pos) {
        float core = core(pos);
        // Halfway to the edge, core is 0.5, and 0.5^0.7 ≈ 0.62 × 0.85 ≈ 0.52 times rainIntensity.
        // Outside the cell the result is 0.
        return core <= 0 ? 0f : rainIntensity * (float) Math.pow(core, 0.7) * 0.85f;
    }

    public float getPrecipitation(Vec3 pos) {
        float core = core(pos);
        // The square root keeps rain heavy farther out: halfway to the edge it is 0.71 ×
        // rainIntensity.
        return core <= 0 ? 0f : rainIntensity * (float) Math.sqrt(core);
    }

    public float getHail(Vec3 pos) {
        return 0f;
    }

    /** Outflow (mph) spreading from the core, strongest half way to the edge of the cell. */
    public Vec3 getBaseWind(Vec3 pos) {
        double dx = pos.x - position.x, dz = pos.z - position.z;
        double d = Math.sqrt(dx * dx + dz * dz);
        float r = cellRadius();
        // Within 1 block of the centre the wind is zero, which also avoids dividing by a near-zero
        // d. Beyond the cell radius it is zero too.
        if (d < 1 || d > r) return Vec3.ZERO;
        // The direction is the outward unit vector. The speed follows a sine that peaks at half
        // the radius. At energy 50 and a quarter of the radius, it is 20 × sin(π/4) ≈ 14.1.
        double speed = 40.0 * energy / 100.0 * Math.sin(Math.PI * d / r);
        return new Vec3(dx / d * speed, 0, dz / d * speed);
    }

    /** 1 at the centre, 0 at the edge of the cell (negative outside). */
    protected float core(Vec3 pos) {
        double dx = pos.x - position.x, dz = pos.z - position.z;
        // With a cell radius of 200, a point 100 blocks away horizontally gives 0.5. The height
        // difference is ignored.
        return 1f - (float) (Math.sqrt(dx * dx + dz * dz) / cellRadius());
    }

    /**
     * Returns the live cache, so a caller filling it through setNewNBT changes what
     * nbtSyncFromServer will read.
     */
    public CachedNBTTagCompound getNBTCache() {
        return nbtCache;
    }

    public void nbtSyncForClient() {
        write(nbtCache);
    }

    /**
     * Reads whatever tag the cache holds now, so the synced data must be placed in the cache
     * before this call.
     */
    public void nbtSyncFromServer() {
        read(nbtCache);
    }

    public void addData(CachedNBTTagCompound data) {
        write(data);
    }

    public void readData(CachedNBTTagCompound data) {
        read(data);
    }

    private void write(CachedNBTTagCompound data) {
        // The key names must match those in read. A key that is missing on read comes back as
        // CompoundTag's zero default.
        data.putLong("ID", ID);
        data.putString("stormType", stormType.name());
        data.putDouble("positionX", position.x);
        data.putDouble("positionY", position.y);
        data.putDouble("positionZ", position.z);
        data.putDouble("velocityX", velocity.x);
        data.putDouble("velocityZ", velocity.z);
        data.putFloat("risk", risk);
        data.putInt("stage", stage);
        data.putInt("energy", energy);
        data.putInt("windspeed", windspeed);
        data.putInt("maxWindspeed", maxWindspeed);
        data.putFloat("width", width);
        data.putFloat("smoothWidth", smoothWidth);
        data.putInt("maxWidth", maxWidth);
        data.putFloat("rainIntensity", rainIntensity);
        data.putFloat("spin", spin);
        data.putInt("tickCount", tickCount);
        data.putBoolean("isDying", isDying);
        data.putBoolean("dead", dead);
        data.putBoolean("visualOnly", visualOnly);
    }

    /**
     * Restores every field that write stores except stormType. It leaves lastPosition, level and
     * weatherHandler untouched.
     */
    private void read(CachedNBTTagCompound data) {
        ID = data.getLong("ID");
        position = new Vec3(data.getDouble("positionX"), data.getDouble("positionY"), data.getDouble("positionZ"));
        // The y component of velocity is not stored, so it comes back as 0.
        velocity = new Vec3(data.getDouble("velocityX"), 0, data.getDouble("velocityZ"));
        risk = data.getFloat("risk");
        stage = data.getInt("stage");
        energy = data.getInt("energy");
        windspeed = data.getInt("windspeed");
        maxWindspeed = data.getInt("maxWindspeed");
        width = data.getFloat("width");
        smoothWidth = data.getFloat("smoothWidth");
        maxWidth = data.getInt("maxWidth");
        rainIntensity = data.getFloat("rainIntensity");
        spin = data.getFloat("spin");
        tickCount = data.getInt("tickCount");
        isDying = data.getBoolean("isDying");
        dead = data.getBoolean("dead");
        visualOnly = data.getBoolean("visualOnly");
    }
}
