/*
 * Pairs a dimension key with a chunk position; getHail builds one on each lookup as the key into
 * cachedHailLevels.
 */
package com.dalnotro.haildamage;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;

public class CachedHailLevel {
    public ResourceKey<Level> level;
    public ChunkPos chunkPos;

    public CachedHailLevel(ResourceKey<Level> level, ChunkPos chunkPos) {
        this.level = level;
        this.chunkPos = chunkPos;
    }

}
