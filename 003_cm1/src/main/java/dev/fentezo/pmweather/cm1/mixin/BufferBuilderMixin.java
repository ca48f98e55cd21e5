/*
 * Gives each BufferBuilder its own current-block state: beginBlock stores a block id and an x, y,
 * z position together. endBlock clears the id, so the state describes a block only between a
 * beginBlock call and the next endBlock.
 */
package dev.fentezo.pmweather.cm1.mixin;

import com.mojang.blaze3d.vertex.BufferBuilder;

import dev.fentezo.pmweather.cm1.interfaces.BufferBuilderExtension;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;

@Mixin(BufferBuilder.class)
public abstract class BufferBuilderMixin implements BufferBuilderExtension {
    @Unique
    private int pmwCurrentBlockID = 0;
    @Unique
    private int pmwCurrentBlockX = 0;
    @Unique
    private int pmwCurrentBlockY = 0;
    @Unique
    private int pmwCurrentBlockZ = 0;

    @Override
    public void beginBlock(int blockId, int x, int y, int z) {
        this.pmwCurrentBlockID = blockId;
        this.pmwCurrentBlockX = x;
        this.pmwCurrentBlockY = y;
        this.pmwCurrentBlockZ = z;
    }

    @Override
    public void endBlock() {
        // Only the id is reset to 0. The coordinates keep the last block's values until the next
        // beginBlock overwrites them.
        this.pmwCurrentBlockID = 0;
    }
}
