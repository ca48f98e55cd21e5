/*
 * Applies hail damage around each player in a server level on each call to tick, breaking exposed
 * surface blocks and hurting living entities under open sky. getHailDataAt sums hail from every
 * storm in the level's weather manager and wraps the clamped total in a HailData. The intensity
 * and size multiplier of that HailData set every break probability and damage amount. tick keeps a
 * per-call set so overlapping player areas roll each entity only once, and all calls share one
 * static Random.
 */
package dev.fentezo.pmweather.cm1;

import dev.fentezo.pmweather.event.GameBusEvents;
import dev.fentezo.pmweather.weather.Storm;
import dev.fentezo.pmweather.weather.WeatherHandlerServer;

import java.util.HashSet;
import java.util.List;
import java.util.Random;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.block.BeaconBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.BushBlock;
import net.minecraft.world.level.block.CropBlock;
import net.minecraft.world.level.block.LeavesBlock;
import net.minecraft.world.level.block.RedstoneLampBlock;
import net.minecraft.world.level.block.SlabBlock;
import net.minecraft.world.level.block.StairBlock;
import net.minecraft.world.level.block.StemBlock;
import net.minecraft.world.level.block.WaterlilyBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public class HailDamageHandler {
    private static final Random RANDOM = new Random();

    /**
     * sizeMultiplier grows linearly from 1 with no hail to 4 at full intensity; for example,
     * intensity 0.5 gives 2.5.
     */
    public static class HailData {
        public final float intensity;
        public final float sizeMultiplier;

        public HailData(float intensity) {
            this.intensity = intensity;
            this.sizeMultiplier = 1.0f + (intensity * 3.0f);
        }
    }

    public static HailData getHailDataAt(ServerLevel level, Vec3 pos) {
        WeatherHandlerServer wh = (WeatherHandlerServer) GameBusEvents.MANAGERS.get(level.dimension());
        // A dimension with no registered weather manager reports zero hail, which tick treats as
        // below its 0.05 threshold.
        if (wh == null) return new HailData(0.0f);

        float totalHail = 0.0f;
        for (Storm storm : wh.getStorms()) {
            totalHail += storm.getHail(pos);
        }
        // Storm contributions add, so overlapping storms stack; the clamp caps intensity at 1 and
        // therefore sizeMultiplier at 4.
        return new HailData(Math.min(1.0f, totalHail));
    }

    public static void tick(ServerLevel level) {
        List<ServerPlayer> players = level.players();
        if (players.isEmpty()) return;

        Set<LivingEntity> rolled = new HashSet<>(); // each entity rolls once a tick, however many players are near
        for (ServerPlayer player : players) {
            Vec3 playerPos = player.position();
            HailData playerHail = getHailDataAt(level, playerPos);
            // Players in hail of 0.05 or less skip both block and entity sampling around
            // themselves.
            if (playerHail.intensity <= 0.05f) continue;

            // Block Damage Sampling (40 random surface blocks per player per tick)
            for (int i = 0; i < 40; i++) {
                // Offsets run from -40 to 40 inclusive, giving an 81 by 81 square of columns
                // around the player.
                int dx = RANDOM.nextInt(-40, 41);
                int dz = RANDOM.nextInt(-40, 41);
                int bx = (int) playerPos.x + dx;
                int bz = (int) playerPos.z + dz;
                
                BlockPos topPos = level.getHeightmapPos(Heightmap.Types.WORLD_SURFACE, new BlockPos(bx, 0, bz));
                // WORLD_SURFACE gives the first position above the highest non-air block, so
                // below() is the exposed top block of the column; only X and Z of the query
                // position matter.
                BlockPos targetPos = topPos.below();
                BlockState state = level.getBlockState(targetPos);
                if (state.isAir()) continue;

                Block block = state.getBlock();
                String id = BuiltInRegistries.BLOCK.getKey(block).toString().toLowerCase();
                // scale is intensity times sizeMultiplier: at intensity 0.5 it is 0.5 × 2.5 =
                // 1.25, so vegetation breaks with a 12.5% chance per sample, and at full intensity
                // scale is 4 and the chance reaches 40%.
                float scale = playerHail.intensity * playerHail.sizeMultiplier;

                // Check vegetation types
                if (block instanceof CropBlock || block instanceof StemBlock ||
                    block instanceof LeavesBlock || block instanceof WaterlilyBlock ||
                    block instanceof BushBlock ||
                    id.contains("leaves") || id.contains("crop") || id.contains("wheat") ||
                    id.contains("carrot") || id.contains("potato") || id.contains("beetroot") ||
                    id.contains("seeds") || (id.contains("grass") && !id.contains("grass_block")) ||
                    id.contains("flower") || id.contains("petals") || id.contains("fern")) {
                    
                    // Vegetation is highly susceptible to hail damage (10% base damage probability)
                    if (RANDOM.nextFloat() <= 0.10f * scale) {
                        // Drops are enabled, and the break is attributed to the player whose
                        // sample chose the block.
                        level.destroyBlock(targetPos, true, player);
                    }
                } 
                // Check glass, lights, and similar exposed surfaces
                else if (block instanceof BeaconBlock || id.contains("glass") || 
                         id.contains("glowstone") || id.contains("sea_lantern") || 
                         block instanceof RedstoneLampBlock || id.contains("carpet") ||
                         id.contains("banner") || id.contains("torch") || id.contains("campfire")) {
                    
                    // Exposed surfaces are susceptible to hail but slightly tougher (2.5% base damage probability)
                    if (RANDOM.nextFloat() <= 0.025f * scale) {
                        // This branch is reached only when the vegetation test failed, so a block
                        // that matches both name lists uses the higher vegetation rate.
                        level.destroyBlock(targetPos, true, player);
                    }
                }
                // Check heavy wooden roofs/stairs (like shingles or plank stairs)
                else if (block instanceof StairBlock || block instanceof SlabBlock) {
                    // Stairs and slabs that match none of these names are left untouched by hail.
                    boolean isWooden = id.contains("wood") || id.contains("plank") || 
                                       id.contains("crimson") || id.contains("warped") || 
                                       id.contains("mangrove") || id.contains("cherry") || 
                                       id.contains("bamboo");
                    if (isWooden) {
                        // Heavy wooden stairs resist direct damage but can be damaged (0.8% base damage probability)
                        if (RANDOM.nextFloat() <= 0.008f * scale) {
                            // At full intensity this is 0.008 × 4, a 3.2% chance per sample.
                            level.destroyBlock(targetPos, true, player);
                        }
                    }
                }
            }

            // Entity Damage Sampling — living entities within 40 blocks take hail splatter damage
            AABB area = player.getBoundingBox().inflate(40.0);
            // Inflating by 40 makes a box rather than a sphere, so its corners reach roughly 57
            // blocks horizontally.
            List<LivingEntity> entities = level.getEntitiesOfClass(LivingEntity.class, area);
            DamageSource hailSource = level.damageSources().generic();
            
            for (LivingEntity entity : entities) {
                // add returns false for an entity already seen this tick, including one skipped
                // for low hail, so another player's area cannot roll it again.
                if (!rolled.add(entity)) continue;
                // Intensity is sampled again at the entity, because hail can differ across the
                // 40-block area.
                HailData entHail = getHailDataAt(level, entity.position());
                if (entHail.intensity <= 0.05f) continue;

                // Check if exposed to open sky
                BlockPos entBlockPos = entity.blockPosition();
                int topY = level.getHeightmapPos(Heightmap.Types.WORLD_SURFACE, entBlockPos).getY();
                // The entity counts as exposed when the surface height over its column is at most
                // one block above its feet; any block overhead raises topY and shelters it.
                if (topY <= entity.getY() + 1.0) {
                    // Exposed to hail! Roll for damage tick (up to 37% chance per tick, scaled by intensity)
                    if (RANDOM.nextFloat() <= 0.37f * entHail.intensity) {
                        // At full intensity the hit is 2 × 4 = 8 points on a 37% roll; at
                        // intensity 0.5 it is 5 points on an 18.5% roll.
                        float damageAmount = 2.0f * entHail.sizeMultiplier; // 1 heart base, scaled by hail size
                        entity.hurt(hailSource, damageAmount);
                    }
                }
            }
        }
    }
}
