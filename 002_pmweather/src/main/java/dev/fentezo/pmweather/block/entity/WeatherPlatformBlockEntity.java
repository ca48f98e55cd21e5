/*
 * Tracks one balloon launch per weather platform. activate starts it at height 0, tick raises it
 * each game tick, and at BURST_HEIGHT the platform becomes inactive again. Both fields are saved
 * and loaded with the block entity.
 */
package dev.fentezo.pmweather.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

public class WeatherPlatformBlockEntity extends BlockEntity {
    public static final double RISE_PER_TICK = 1.0;
    /**
     * At 1 block per tick, a balloon takes 2048 ticks to burst.
     */
    public static final double BURST_HEIGHT = 2048.0;
    public boolean active;
    public double balloonHeight;

    public WeatherPlatformBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.WEATHER_PLATFORM.get(), pos, state);
    }

    public void activate(Level level, BlockPos position, BlockState state) {
        active = true;
        balloonHeight = 0.0;
        setChanged();
    }

    // A launched balloon rises until it bursts, then the platform is free again.
    public void tick(Level level, BlockPos pos, BlockState state) {
        // Called on both sides by the block's ticker; an inactive platform does nothing.
        if (!active) return;
        balloonHeight += RISE_PER_TICK;
        // Uses >= rather than ==, so a loaded height already past the limit still ends the launch.
        if (balloonHeight >= BURST_HEIGHT) {
            active = false;
            balloonHeight = 0.0;
            setChanged();
        }
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        tag.putBoolean("active", active);
        tag.putDouble("balloonHeight", balloonHeight);
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        this.active = tag.getBoolean("active");
        this.balloonHeight = tag.getDouble("balloonHeight");
    }
}
