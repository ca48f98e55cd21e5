/*
 * Holds one hail-targeted block position and its destroy progress; the block breaks when progress
 * reaches 10.
 */
package com.dalnotro.haildamage;

import net.minecraft.core.BlockPos;

public class HailDestroyBlock {
    public int id;
    public BlockPos blockPos;
    public float progress = 0;


    public HailDestroyBlock(BlockPos blockPos) {
        this.blockPos = blockPos;
        id = blockPos.hashCode();
    }
}
