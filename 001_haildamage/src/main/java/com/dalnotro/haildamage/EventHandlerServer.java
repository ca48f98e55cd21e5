/*
 * Applies hail from PMWeather storms to the server world through two game-bus tick handlers. Every
 * fifth tick of an entity, a living entity under open sky in hail has a 10% chance of taking
 * damage scaled by hail size and its own max health. Each level tick, random surface blocks around
 * spaced-out players are enrolled in hailAffectedBlocks when the hail is big enough for their
 * hardness. Enrolled blocks then gain destroy progress, which is sent to players as crack stages,
 * until they break or drop out of range. Both paths read hail from getHail as a 0–1 value and
 * multiply it by 5 into a size that selects a band.
 */
package com.dalnotro.haildamage;

import dev.fentezo.pmweather.PMWeather;
import dev.fentezo.pmweather.config.ServerConfig;
import dev.fentezo.pmweather.event.GameBusEvents;
import dev.fentezo.pmweather.weather.Storm;
import dev.fentezo.pmweather.weather.WeatherHandlerServer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Random;

import net.minecraft.SharedConstants;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Vec3i;
import net.minecraft.network.protocol.game.ClientboundBlockDestructionPacket;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.common.Tags;
import net.neoforged.neoforge.event.tick.EntityTickEvent;
import net.neoforged.neoforge.event.tick.LevelTickEvent;

/**
 * Registered on the game bus, so the handlers below receive post-tick events for every entity and
 * every level.
 */
@EventBusSubscriber(modid = PmWeatherHailDamageServer.MODID, bus = EventBusSubscriber.Bus.GAME)
public class EventHandlerServer {



    /**
     * Runs after every entity tick on both sides; the isClientSide check below keeps the damage
     * server-only.
     */
    @SubscribeEvent
    public static void onTick(EntityTickEvent.Post event) {
        Entity entity = event.getEntity();
        // Uses each entity's own tick counter, so checks run once per five ticks per entity and
        // are staggered across entities.
        if ((entity.tickCount % 5) != 0) return;
        // With no weather manager for the dimension, nothing happens.
        WeatherHandlerServer handle = (WeatherHandlerServer) GameBusEvents.MANAGERS.get(entity.level().dimension());
        if (!entity.level().isClientSide && handle != null) {
            // Entities standing where the sky is hidden are not hit.
            if (run && canPrecipitateAt(entity.level(), entity.blockPosition())) {
        float hailLevel = getHail(entity.level(), entity.position());
        Random rng = new Random();


                // Checks run 4 times per second (every 5 ticks) and each passes a 10% roll, so a
                // living entity in hail is hit about 0.4 times per second on average.
                if (hailLevel > 0 && rng.nextFloat(0,1) <= 0.1) {

                    // Non-living entities can pass the roll but take nothing.
                    if (entity instanceof LivingEntity livingEntity) {
                        float totalDamage = 0;
                        // getHail is clamped to 0..1, so the size runs from 0 to 5. A size at or
                        // below 1.9 matches no band and leaves totalDamage at 0, and hurt is still
                        // called with that 0.
                        float hailSize = hailLevel*5;

                        // Each band deals base² / maxHealth. For example, size 2.5 picks 7.25, and
                        // a 20-health player takes 7.25 × 7.25 / 20 ≈ 2.63 before the modifier;
                        // mobs with more health take proportionally less.
                        if (hailSize <= 2.2 && hailSize > 1.9) {
                            float baseDamage = 3.0f;
                            float healthFraction = (baseDamage / livingEntity.getMaxHealth());
                            totalDamage = baseDamage * healthFraction;
                        }

                        if (hailSize <= 3.1 && hailSize > 2.2) {
                            float baseDamage = 7.25f;
                            float healthFraction = (baseDamage / livingEntity.getMaxHealth());
                            totalDamage = baseDamage * healthFraction;
                        }
                        if (hailSize <= 3.7 && hailSize > 3.1) {
                            float baseDamage = 11.5f;
                            float healthFraction = (baseDamage / livingEntity.getMaxHealth());
                            totalDamage = baseDamage * healthFraction;
                        }
                        if (hailSize <= 4.4 && hailSize > 3.7) {
                            float baseDamage = 15.45f;
                            float healthFraction = (baseDamage / livingEntity.getMaxHealth());
                            totalDamage = baseDamage * healthFraction;
                        }
                        if (hailSize <= 5.0 && hailSize > 4.4 ) {
                            float baseDamage = 20.0f;
                            float healthFraction = (baseDamage / livingEntity.getMaxHealth());
                            totalDamage = baseDamage * healthFraction;
                        }
                        // The hit uses the cactus damage source and is scaled by
                        // entityDamageModifier.
                        entity.hurt(entity.damageSources().cactus(), totalDamage * (float) Config.entityDamageModifier);
                    }


                }
            }
        }
    }
    public static int maxHailDamage = 4;


    /**
     * Estimates break effort as hardness × 5 for blocks that need the correct tool and × 1.5
     * otherwise; for example, hardness 0.5 without that need gives 0.75. This value, not raw
     * hardness, decides whether a block gains progress in handleHailBlockDestroyProcess.
     */
    private static float GetBlockSpeed(BlockState blockState) {
        float mineValue = ((blockState.requiresCorrectToolForDrops()) ? 5.0f :1.5f);
        float blockHardness = blockState.getBlock().defaultDestroyTime();
        return blockHardness * mineValue;
    }

    /**
     * Master switch checked by both handlers; when it is false, neither entity damage nor block
     * processing runs.
     */
    static boolean run = true;
    /**
     * Hail values keyed by dimension and chunk, read by getHail and cleared at the end of every
     * level tick.
     */
    static HashMap<CachedHailLevel, Float> cachedHailLevels = new HashMap<>();

    /**
     * Blocks currently taking hail damage, keyed by dimension and then by position; each value
     * carries its progress toward 10.
     */
    static HashMap<ResourceKey<Level>, HashMap<BlockPos, HailDestroyBlock>> hailAffectedBlocks = new HashMap<>();




    /**
     * First advances the blocks already enrolled for this dimension, then samples new surface
     * blocks around players and enrolls the ones the current hail can damage.
     */
    @SubscribeEvent
    public static void LevelTick(LevelTickEvent.Post event) {
        // Positions to drop are collected here and removed only after the entry loop, because
        // removing from affectedBlocks while iterating its entrySet would throw
        // ConcurrentModificationException.
        List<BlockPos> toRemove = new ArrayList<>();
        Level level = event.getLevel();
        // Turning block damage off discards the tracked blocks of every dimension, not just this
        // level's, so their progress is lost.
        if (!Config.hailDestroysBlocks) {
            if (!hailAffectedBlocks.isEmpty()) {
                hailAffectedBlocks.clear();
            }
        }
        // Only server levels in PMWeather's configured valid dimensions are processed.
        if (!level.isClientSide() && ServerConfig.validDimensions.contains(level.dimension())) {

            if (level instanceof ServerLevel serverLevel) {

                if (run) {
                    if (Config.hailDestroysBlocks) {
                        List<ServerPlayer> validPlayers = new ArrayList<>();
                        List<ServerPlayer> plrs = serverLevel.players();
                        // Shuffling varies which player of a group wins the 64-block spacing
                        // further down.
                        Collections.shuffle(plrs);
                        HashMap<BlockPos, HailDestroyBlock> affectedBlocks = hailAffectedBlocks.computeIfAbsent(level.dimension(), k -> new HashMap<>());
                        for (HashMap.Entry<BlockPos, HailDestroyBlock> hailBlock : affectedBlocks.entrySet()) {
                            // Each enrolled block is processed with a 50% chance per tick, which
                            // on average doubles the break time computed in
                            // handleHailBlockDestroyProcess.
                            if (PMWeather.RANDOM.nextInt(2) == 1) {
                                BlockPos blockPos = hailBlock.getValue().blockPos;
                                // Blocks in chunks that are not ticking are dropped along with
                                // their progress.
                                if(!serverLevel.shouldTickBlocksAt(blockPos)){
                                    toRemove.add(blockPos);
                                    continue;
                                }
                                // Hail is read again on every processed tick, so the damage rate
                                // follows the storm. Below size 0.7 a block stops progressing, but
                                // it stays enrolled until one of the removal rules further down
                                // applies.
                                float hailLevel = getHail(level, blockPos.getCenter());

                                float hailSize = hailLevel * 5;

                                BlockState block = level.getBlockState(blockPos);
                                boolean validPos=false;

                                {
                                    // The bands are half-open and do not overlap, so at most one
                                    // branch runs. At 0.3–0.7 only flowers break, instantly and
                                    // without drops.
                                    if (hailSize < 0.7  &&
                                            hailSize > 0.3) {
                                        if (!block.is(Tags.Blocks.GLASS_BLOCKS)) {
                                            if (block.is(BlockTags.FLOWERS)) {
                                                level.destroyBlock(blockPos, false);
                                            }
                                        }

                                    }

                                    // From 0.7 up to 1.5 glass is spared; from 1.5 upward glass is
                                    // handled like any other block.
                                    if (hailSize < 1.1 &&
                                            hailSize >= 0.7) {
                                        float maxBreakSpeed = 0.2f;


                                        if (!block.is(Tags.Blocks.GLASS_BLOCKS)) {
                                            handleHailBlockDestroyProcess(hailBlock, block, maxBreakSpeed, level, blockPos,toRemove, plrs);
                                        }
                                    }


                                    if (hailSize < 1.5 &&
                                            hailSize >= 1.1) {

                                        float maxBreakSpeed = 0.875f;
                                        if (!block.is(Tags.Blocks.GLASS_BLOCKS)) {
                                            handleHailBlockDestroyProcess(hailBlock, block, maxBreakSpeed, level, blockPos,toRemove, plrs);
                                        }
                                    }

                                    if (hailSize < 1.9 &&
                                            hailSize >= 1.5) {

                                        float maxBreakSpeed = 1.55f;


                                        handleHailBlockDestroyProcess(hailBlock, block, maxBreakSpeed, level, blockPos,toRemove, plrs);


                                    }

                                    if (hailSize < 2.2 &&
                                            hailSize >= 1.9) {
                                        float maxBreakSpeed = 2.225f;

                                        handleHailBlockDestroyProcess(hailBlock, block, maxBreakSpeed, level, blockPos,toRemove, plrs);

                                    }

                                    if (hailSize < 3.1 &&
                                            hailSize >= 2.2) {

                                        // Each band's maxBreakSpeed is compared with
                                        // GetBlockSpeed; for example, a block with effort 3.0
                                        // needs size 2.2 or more before it progresses.
                                        float maxBreakSpeed = 3.0f;

                                        handleHailBlockDestroyProcess(hailBlock, block, maxBreakSpeed, level, blockPos,toRemove, plrs);


                                    }

                                    if (hailSize < 3.7 &&
                                            hailSize >= 3.1) {

                                        float maxBreakSpeed = 8f;

                                        handleHailBlockDestroyProcess(hailBlock, block, maxBreakSpeed, level, blockPos,toRemove, plrs);


                                    }

                                    if (hailSize < 4.4 &&
                                            hailSize >= 3.7) {

                                        float maxBreakSpeed = 10f;
                                        handleHailBlockDestroyProcess(hailBlock, block, maxBreakSpeed, level, blockPos,toRemove, plrs);


                                    }
                                    if (hailSize < 5.0f &&
                                            hailSize >= 4.4) {

                                        float maxBreakSpeed = 20f;
                                        handleHailBlockDestroyProcess(hailBlock, block, maxBreakSpeed, level, blockPos,toRemove, plrs);


                                    }
                                    // Exact equality can be reached because getHail clamps to 1,
                                    // and 1 × 5 is exactly 5.0f.
                                    if (hailSize == 5.0f) {

                                        float maxBreakSpeed = 25f;
                                        handleHailBlockDestroyProcess(hailBlock, block, maxBreakSpeed, level, blockPos,
                                                toRemove, plrs);


                                    }
                                }
                                // A block is kept only if some player is within 105 blocks, the
                                // block above it still sees the sky, and the block is not air.
                                // With no players in the level, this check is skipped and nothing
                                // is removed here.
                                if(!plrs.isEmpty()) {
                                    for (ServerPlayer player : plrs) {
                                        var pos = player.position();
                                        if (pos.distanceTo(Vec3.atLowerCornerOf(blockPos)) <= 105){

                                            validPos = true;
                                            break;
                                        }

                                    }
                                    // A position may already have been queued by
                                    // handleHailBlockDestroyProcess; queuing it twice does no
                                    // harm, since removing an absent key does nothing.
                                    if(!validPos||!canPrecipitateAt(level,blockPos.above())||block.is(Blocks.AIR)){
                                        toRemove.add(blockPos);
                                    }
                                }
                            }


                        }

                        for(var remove : toRemove){
                            affectedBlocks.remove(remove);
                        }
                        // A player is kept only if no player already kept is within 64 blocks, so
                        // a group samples once rather than once per member. For example, players
                        // at x = 0, 30 and 100, in that order, keep 0 and 100.
                        for (var player : plrs) {
                            boolean isTooNear = false;
                            for (var valid : validPlayers) {
                                if (valid.distanceTo(player) <= 64) {
                                    isTooNear = true;
                                    break;
                                }
                            }
                            if (!isTooNear) {
                                validPlayers.add(player);
                            }
                        }


                        for(var player : validPlayers) {
                            // Each kept player tries Config.hailBlocksPerTick random columns up to
                            // 60 blocks away horizontally.
                            for(int x = 0; x < Config.hailBlocksPerTick; x++) {
                                BlockPos blockPos = player.blockPosition().offset(new Vec3i(PMWeather.RANDOM.nextInt(-60,60),PMWeather.RANDOM.nextInt(-10,10),PMWeather.RANDOM.nextInt(-60,60)));
                                // WORLD_SURFACE gives the first y above the highest non-air block,
                                // so blockPos is the open spot and blockPos.below() is the surface
                                // block that gets tested and enrolled.
                                int topMostBlock = player.level().getHeight(Heightmap.Types.WORLD_SURFACE,blockPos.getX(),blockPos.getZ());
                                blockPos= new BlockPos(blockPos.getX(),topMostBlock,blockPos.getZ());
                                boolean canPrecipitate = canPrecipitateAt(player.level(), blockPos);
                                if(blockPos.getY() >= -63&&canPrecipitate) {
                                    float hailLevel = getHail(level, blockPos.getCenter());
                                    BlockState block = level.getBlockState(blockPos.below());
                                    boolean validBlock = true;
                                    // PMWeather's blacklisted tags are checked first; the list of
                                    // single blocks is scanned only while the block still counts
                                    // as valid.
                                    for (var blacklist : ServerConfig.blacklistedBlockTags) {
                                        if (block.is(blacklist)) {
                                            validBlock = false;
                                            break;
                                        }
                                    }
                                    if (validBlock) {
                                        for (var id : ServerConfig.blacklistedBlocks) {
                                            if (block.is(id)) {

                                                validBlock = false;
                                                break;
                                            }
                                        }

                                    }
                                    // Enrolling compares the block's own destroy speed with the
                                    // band limits, while progress later uses the stricter
                                    // GetBlockSpeed effort, so a block can be enrolled yet gain no
                                    // progress.
                                    if (hailLevel > 0) {
                                        if (validBlock) {

                                            float hailSize = hailLevel * 5;


                                            if (hailSize < 0.7 && hailSize > 0.3) {
                                                if (!block.is(Tags.Blocks.GLASS_BLOCKS)) {
                                                    if (block.is(BlockTags.FLOWERS)) {
                                                        level.destroyBlock(blockPos.below(), false);
                                                    }
                                                }

                                            }

                                            if (hailSize < 1.1 &&
                                                    hailSize >= 0.7) {
                                                float maxBreakSpeed = 0.2f;


                                                if (!block.is(Tags.Blocks.GLASS_BLOCKS)) {
                                                    if (block.getDestroySpeed(level, blockPos) <= maxBreakSpeed) {
                                                        // addAffectedBlock receives the open position and
                                                        // stores the block below it.
                                                        addAffectedBlock(level, blockPos);
                                                    }
                                                }
                                            }


                                            if (hailSize < 1.5 &&
                                                    hailSize >= 1.1) {

                                                float maxBreakSpeed = 0.875f;
                                                if (!block.is(Tags.Blocks.GLASS_BLOCKS)) {
                                                    if (block.getDestroySpeed(level, blockPos) <= maxBreakSpeed) {
                                                        addAffectedBlock(level, blockPos);
                                                    }
                                                }
                                            }

                                            if (hailSize < 1.9 &&
                                                    hailSize >= 1.5) {

                                                float maxBreakSpeed = 1.55f;

                                                if (!block.is(Tags.Blocks.GLASS_BLOCKS)) {
                                                    if (block.getDestroySpeed(level, blockPos) <= maxBreakSpeed) {
                                                        addAffectedBlock(level, blockPos);
                                                    }
                                                } else {
                                                    // From 1.5 up to 1.9, glass is enrolled whatever its
                                                    // hardness; below 1.5 it is not enrolled.
                                                    addAffectedBlock(level, blockPos);
                                                }


                                            }

                                            // From 1.9 upward there is no glass test.
                                            if (hailSize < 2.2 &&
                                                    hailSize >= 1.9) {
                                                float maxBreakSpeed = 2.225f;

                                                if (block.getDestroySpeed(level, blockPos) <= maxBreakSpeed) {
                                                    addAffectedBlock(level, blockPos);
                                                }
                                            }

                                            if (hailSize < 3.1 &&
                                                    hailSize >= 2.2) {

                                                float maxBreakSpeed = 3.0f;

                                                if (block.getDestroySpeed(level, blockPos) <= maxBreakSpeed) {
                                                    addAffectedBlock(level, blockPos);
                                                }

                                            }

                                            if (hailSize < 3.7 &&
                                                    hailSize >= 3.1) {

                                                float maxBreakSpeed = 7f;

                                                if (block.getDestroySpeed(level, blockPos) <= maxBreakSpeed) {
                                                    addAffectedBlock(level, blockPos);
                                                }

                                            }

                                            if (hailSize < 4.4 &&
                                                    hailSize >= 3.7) {

                                                float maxBreakSpeed = 10f;
                                                if (block.getDestroySpeed(level, blockPos) <= maxBreakSpeed) {
                                                    addAffectedBlock(level, blockPos);
                                                }

                                            }
                                            if (hailSize < 5.0f &&
                                                    hailSize >= 4.4) {

                                                float maxBreakSpeed = 20f;
                                                if (block.getDestroySpeed(level, blockPos) <= maxBreakSpeed) {
                                                    addAffectedBlock(level, blockPos);
                                                }
                                            }
                                            if (hailSize == 5.0f) {

                                                float maxBreakSpeed = 25f;
                                                if (block.getDestroySpeed(level, blockPos) <= maxBreakSpeed) {
                                                    addAffectedBlock(level, blockPos);
                                                }
                                            }
                                        }

                                    }

                                }
                            }
                        }

                    }
                }


            }

        }
        // Runs for every level event, including client levels and the dimensions skipped above.
        cachedHailLevels.clear();
    }

    /**
     * Advances one enrolled block by one processed tick, provided its effort is within
     * maxBreakSpeed. It adds 10 / (break seconds × 20), scaled by blockDamageModifier, breaks the
     * block without drops at 10, and sends the crack stage. Otherwise nothing changes and the
     * block keeps its progress.
     */
    private static void handleHailBlockDestroyProcess(HashMap.Entry<BlockPos, HailDestroyBlock> hailBlock, BlockState block, float maxBreakSpeed, Level level, BlockPos blockPos, List<BlockPos> toRemove,List<ServerPlayer> plrs) {
        if (GetBlockSpeed(block) <= maxBreakSpeed) {
             float destroySpeed = getDestroySpeed(block, level, blockPos, maxBreakSpeed);
            // Example: effort 0.75, destroyTime 4 and maxBreakSpeed 3.0 give 3.0 s, 60 ticks and
            // an increment of about 0.167. That is 60 processed ticks, about 120 level ticks with
            // the 50% roll. Zero hardness gives zero seconds and an infinite increment, so such a
            // block breaks on its first processed tick.
            float tickCount = destroySpeed * SharedConstants.TICKS_PER_SECOND;
            float destroyStages = 10;
            float tickIncrement = destroyStages / tickCount;
            hailBlock.getValue().progress += tickIncrement * (float) Config.blockDamageModifier;

            // The position's hash serves as the breaker id, so each block has its own overlay. The
            // packet is built before the break, so a final stage of 10 or more reaches clients,
            // which clear the overlay for stages outside 0–9.
            ClientboundBlockDestructionPacket packet =  new ClientboundBlockDestructionPacket(blockPos.hashCode(), blockPos, (int) hailBlock.getValue().progress);
            if (hailBlock.getValue().progress >= 10f) {
                    // Queued rather than removed here, because the caller is still iterating the
                    // map.
                    toRemove.add(hailBlock.getKey());
                level.destroyBlock(blockPos, false);
            }
            // Sent to every player in the level, not only those near the block.
            for(var player : plrs) {
                player.connection.send(packet);
            }
        }
    }

    /**
     * The expression evaluates left to right to (effort × destroyTime)² / maxBreakSpeed seconds,
     * so doubling maxBreakSpeed halves the time.
     */
    private static float getDestroySpeed(BlockState block, Level level, BlockPos blockPos, float maxBreakSpeed) {

        return GetBlockSpeed(block) * Config.destroyTime / maxBreakSpeed * (GetBlockSpeed(block) * Config.destroyTime);
    }

    /**
     * Receives the open position above the surface and keys the entry by the block below it. An
     * existing entry is left as it is, so its progress survives when the same column is sampled
     * again.
     */
    private static void addAffectedBlock(Level level, BlockPos blockPos) {
        HashMap<BlockPos, HailDestroyBlock> affectedBlocks = hailAffectedBlocks.computeIfAbsent(level.dimension(), k -> new HashMap<>());
        if (!affectedBlocks.containsKey(blockPos.below())) {
            affectedBlocks.put(blockPos.below(), new HailDestroyBlock(blockPos.below()));
        }
    }

    /**
     * Adds up the hail at pos from every storm not marked visualOnly and clamps the total to 0..1,
     * so it returns 0 when there are no storms. If the cache already holds the key, the stored
     * value is returned instead.
     */
    public static float getHail(Level level, Vec3 pos) {
        // Coordinates are truncated with int casts to find the chunk used in the cache key.
        ChunkPos chunkPos = new ChunkPos(new BlockPos((int) pos.x, (int) pos.y, (int) pos.z));
        var cacheKey = new CachedHailLevel(level.dimension(), chunkPos);
        WeatherHandlerServer handler = (WeatherHandlerServer) GameBusEvents.MANAGERS.get(level.dimension());

        float precip = 0;
        float finalPrecip = 0;

        if (!cachedHailLevels.containsKey(cacheKey)) {
            for (Storm storm : handler.getStorms()) {
                if(storm.visualOnly)
                    continue;
                precip += storm.getHail(pos);
            }

            finalPrecip = Math.clamp(precip, 0, 1);
        } else {
            finalPrecip = cachedHailLevels.get(cacheKey);
        }

        return finalPrecip;
    }

    /**
     * True when the position can see the sky in the weather handler's world; both entities and
     * blocks use this as the open-sky test.
     */
    private static boolean canPrecipitateAt(Level level, BlockPos pos) {
        WeatherHandlerServer handler = (WeatherHandlerServer) GameBusEvents.MANAGERS.get(level.dimension());
        return handler.getWorld().canSeeSky(pos);
    }

}
