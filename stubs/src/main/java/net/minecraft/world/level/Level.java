// Stand-in for Minecraft 1.21.1 (Mojang names): only the members this project calls.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Holder;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.LiquidBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.storage.LevelData;
import net.minecraft.world.phys.AABB;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.EntityJoinLevelEvent;

public abstract class Level implements BlockAndTintGetter {
    public static final ResourceKey<Level> OVERWORLD = ResourceKey.create(Registries.DIMENSION, ResourceLocation.withDefaultNamespace("overworld"));
    public static final int TICKS_PER_DAY = 24000;

    public final boolean isClientSide;
    public final RandomSource random = RandomSource.create();
    protected final LevelData levelData = new LevelData();
    protected float rainLevel;
    private final ResourceKey<Level> dimension;
    private final Map<Long, TreeMap<Integer, BlockState>> columns = new HashMap<>();
    private final Map<ChunkPos, LevelChunk> chunks = new ConcurrentHashMap<>();
    private final List<Entity> entities = new CopyOnWriteArrayList<>();
    private final DamageSources damageSources = new DamageSources();
    private final Holder<Biome> biome = Holder.direct(new Biome(0.8f, 0x91BD59));

    protected Level(ResourceKey<Level> dimension, boolean isClientSide) {
        this.dimension = dimension;
        this.isClientSide = isClientSide;
    }

    public boolean isClientSide() {
        return isClientSide;
    }

    public ResourceKey<Level> dimension() {
        return dimension;
    }

    public RandomSource getRandom() {
        return random;
    }

    public DamageSources damageSources() {
        return damageSources;
    }

    public LevelData getLevelData() {
        return levelData;
    }

    public long getGameTime() {
        return levelData.getGameTime();
    }

    public long getDayTime() {
        return levelData.getDayTime();
    }

    public void setDayTime(long time) {
        levelData.setDayTime(time);
    }

    public float getTimeOfDay(float partialTick) {
        double d = getDayTime() / 24000.0 - 0.25;
        d -= Math.floor(d);
        double e = 0.5 - Math.cos(d * Math.PI) / 2.0;
        return (float) (d * 2.0 + e) / 3.0f;
    }

    public int getMoonPhase() {
        return (int) Math.floorMod(getDayTime() / 24000L, 8L);
    }

    /**
     * partialTick is ignored and the stored level is returned as is, where the library
     * interpolates between the previous and current rain level.
     */
    public float getRainLevel(float partialTick) {
        return rainLevel;
    }

    public void setRainLevel(float rainLevel) {
        this.rainLevel = rainLevel;
    }

    public boolean isRaining() {
        return getRainLevel(1.0f) > 0.2f;
    }

    public void tick(BooleanSupplier hasTimeLeft) {
        tickTime();
        tickBlockEntities();
    }

    protected void tickTime() {
        levelData.setGameTime(levelData.getGameTime() + 1);
        levelData.setDayTime(levelData.getDayTime() + advanceDaytime());
    }

    protected long advanceDaytime() {
        return 1L;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    protected void tickBlockEntities() {
        List<BlockEntity> all = new ArrayList<>();
        for (LevelChunk chunk : chunks.values()) all.addAll(chunk.getBlockEntities().values());
        for (BlockEntity be : all) {
            BlockState state = getBlockState(be.getBlockPos());
            if (be.isRemoved() || !(state.getBlock() instanceof EntityBlock block)) continue;
            BlockEntityTicker ticker = block.getTicker(this, state, be.getType());
            if (ticker != null) ticker.tick(this, be.getBlockPos(), state, be);
        }
    }

    public int getSeaLevel() {
        return 63;
    }

    /**
     * Build limits are fixed to overworld values here; the library reads them from the level's
     * dimension type.
     */
    public int getMinBuildHeight() {
        return -64;
    }

    public int getMaxBuildHeight() {
        return 320;
    }

    public boolean isOutsideBuildHeight(BlockPos pos) {
        return pos.getY() < getMinBuildHeight() || pos.getY() >= getMaxBuildHeight();
    }

    public boolean isInWorldBounds(BlockPos pos) {
        return !isOutsideBuildHeight(pos) && Math.abs(pos.getX()) < 30000000 && Math.abs(pos.getZ()) < 30000000;
    }

    /**
     * Any position in bounds counts as loaded and every chunk as present; the library asks the
     * chunk source whether the chunk is loaded.
     */
    public boolean isLoaded(BlockPos pos) {
        return isInWorldBounds(pos);
    }

    public boolean hasChunkAt(BlockPos pos) {
        return true;
    }

    public boolean hasChunk(int x, int z) {
        return true;
    }

    public boolean shouldTickBlocksAt(BlockPos pos) {
        return true;
    }

    public LevelChunk getChunk(int x, int z) {
        return chunks.computeIfAbsent(new ChunkPos(x, z), p -> new LevelChunk(this));
    }

    public LevelChunk getChunkAt(BlockPos pos) {
        return getChunk(pos.getX() >> 4, pos.getZ() >> 4);
    }

    private static long column(int x, int z) {
        return (long) x << 32 | (z & 0xFFFFFFFFL);
    }

    public BlockState getBlockState(BlockPos pos) {
        if (isOutsideBuildHeight(pos)) return Blocks.VOID_AIR.defaultBlockState();
        TreeMap<Integer, BlockState> col = columns.get(column(pos.getX(), pos.getZ()));
        BlockState state = col == null ? null : col.get(pos.getY());
        return state != null ? state : Blocks.AIR.defaultBlockState();
    }

    /**
     * Only flag bits 1 and 2 are looked at, and no neighbour shape or light updates happen, unlike
     * the library's setBlock.
     */
    public boolean setBlock(BlockPos pos, BlockState state, int flags) {
        if (isOutsideBuildHeight(pos)) return false;
        pos = pos.immutable();
        BlockState old = getBlockState(pos);
        if (old == state) return false;
        TreeMap<Integer, BlockState> col = columns.computeIfAbsent(column(pos.getX(), pos.getZ()), k -> new TreeMap<>());
        if (state.isAir()) col.remove(pos.getY());
        else col.put(pos.getY(), state);
        BlockEntity be = getBlockEntity(pos);
        if (be != null && old.getBlock() != state.getBlock()) {
            removeBlockEntity(pos);
            be = null;
        }
        if (be != null) be.setBlockState(state);
        else if (state.getBlock() instanceof EntityBlock block) {
            BlockEntity created = block.newBlockEntity(pos, state);
            if (created != null) setBlockEntity(created);
        }
        if ((flags & 2) != 0) sendBlockUpdated(pos, old, state, flags);
        if ((flags & 1) != 0) updateNeighborsAt(pos, old.getBlock());
        return true;
    }

    public boolean setBlockAndUpdate(BlockPos pos, BlockState state) {
        return setBlock(pos, state, 3);
    }

    public boolean destroyBlock(BlockPos pos, boolean dropBlock) {
        return destroyBlock(pos, dropBlock, null);
    }

    /**
     * dropBlock and entity are ignored, so no drops, break particles or sound happen here, unlike
     * the library.
     */
    public boolean destroyBlock(BlockPos pos, boolean dropBlock, Entity entity) {
        return !getBlockState(pos).isAir() && setBlock(pos, Blocks.AIR.defaultBlockState(), 3);
    }

    public void sendBlockUpdated(BlockPos pos, BlockState oldState, BlockState newState, int flags) {
    }

    public void updateNeighborsAt(BlockPos pos, Block block) {
        // Neighbours are visited in Direction.values() order rather than the library's fixed west,
        // east, down, up, north, south update order.
        for (Direction d : Direction.values()) {
            BlockPos n = pos.relative(d);
            getBlockState(n).handleNeighborChanged(this, n, block, pos, false);
        }
    }

    /**
     * Only the block's own signal counts; the library also counts power conducted through a solid
     * block at pos.
     */
    public int getSignal(BlockPos pos, Direction direction) {
        return getBlockState(pos).getSignal(this, pos, direction);
    }

    public boolean hasNeighborSignal(BlockPos pos) {
        for (Direction d : Direction.values()) {
            if (getSignal(pos.relative(d), d) > 0) return true;
        }
        return false;
    }

    public BlockEntity getBlockEntity(BlockPos pos) {
        return getChunkAt(pos).getBlockEntity(pos);
    }

    public void setBlockEntity(BlockEntity be) {
        getChunkAt(be.getBlockPos()).setBlockEntity(be);
    }

    public void removeBlockEntity(BlockPos pos) {
        getChunkAt(pos).removeBlockEntity(pos);
    }

    public int getHeight(Heightmap.Types type, int x, int z) {
        TreeMap<Integer, BlockState> col = columns.get(column(x, z));
        if (col != null) {
            for (Map.Entry<Integer, BlockState> e : col.descendingMap().entrySet()) {
                if (type.isOpaque().test(e.getValue())) return e.getKey() + 1;
            }
        }
        return getMinBuildHeight();
    }

    public BlockPos getHeightmapPos(Heightmap.Types type, BlockPos pos) {
        return new BlockPos(pos.getX(), getHeight(type, pos.getX(), pos.getZ()), pos.getZ());
    }

    public boolean canSeeSky(BlockPos pos) {
        TreeMap<Integer, BlockState> col = columns.get(column(pos.getX(), pos.getZ()));
        if (col == null) return true;
        for (BlockState s : col.tailMap(pos.getY(), false).values()) {
            if (s.canOcclude() || s.getBlock() instanceof LiquidBlock) return false;
        }
        return true;
    }

    /**
     * Always 15 or 0 from canSeeSky, whatever the layer; no light spreads here, unlike the
     * library's light engine.
     */
    public int getBrightness(LightLayer layer, BlockPos pos) {
        return canSeeSky(pos) ? 15 : 0;
    }

    public Holder<Biome> getBiome(BlockPos pos) {
        return biome;
    }

    public boolean addFreshEntity(Entity entity) {
        if (NeoForge.EVENT_BUS.post(new EntityJoinLevelEvent(entity, this)).isCanceled()) return false;
        entities.add(entity);
        return true;
    }

    public Iterable<Entity> getAllEntities() {
        return entities;
    }

    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> clazz, AABB area) {
        List<T> list = new ArrayList<>();
        for (Entity e : entities) {
            if (clazz.isInstance(e) && e.getBoundingBox().intersects(area)) list.add(clazz.cast(e));
        }
        return list;
    }

    public List<? extends Player> players() {
        List<Player> list = new ArrayList<>();
        for (Entity e : entities) {
            if (e instanceof Player p) list.add(p);
        }
        return list;
    }

    public void playSound(Player player, double x, double y, double z, SoundEvent sound, SoundSource source, float volume, float pitch) {
    }

    public void playLocalSound(double x, double y, double z, SoundEvent sound, SoundSource source, float volume, float pitch, boolean distanceDelay) {
    }

    public void addParticle(ParticleOptions particle, boolean alwaysShow, double x, double y, double z, double dx, double dy, double dz) {
    }
}
