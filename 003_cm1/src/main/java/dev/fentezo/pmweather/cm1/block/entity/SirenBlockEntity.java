/*
 * Plays the siren sound on the client while the siren block's POWERED property is set, at most
 * once every two minutes of wall-clock time. tick checks the power state every 20 game ticks.
 * lastSirenSound holds the earliest time, in milliseconds, when the next play may start, and goes
 * back to 0 when power is lost, so re-powering sounds at the next check.
 */
package dev.fentezo.pmweather.cm1.block.entity;

import dev.fentezo.pmweather.cm1.block.SirenBlock;
import dev.fentezo.pmweather.config.ClientConfig;
import dev.fentezo.pmweather.sound.ModSounds;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

public class SirenBlockEntity extends BlockEntity {
    private long lastSirenSound = 0L;

    public SirenBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.SIREN_BE.get(), pos, state);
    }

    public void tick(Level level, BlockPos pos, BlockState state) {
        // Returns on the server, so the sound and the timestamp are handled only in client copies.
        if (level == null || !level.isClientSide()) return;

        // Tick check every 20 ticks (1 second)
        if (level.getGameTime() % 20L != 0L) return;

        boolean isPowered = state.getValue(SirenBlock.POWERED);
        if (isPowered) {
            long now = System.currentTimeMillis();
            if (now > lastSirenSound) {
                // Stores the next allowed time rather than the last play: a sound played at time t
                // repeats no sooner than t + 120000 ms, at the first 20-tick check after that.
                lastSirenSound = now + 120000L; // 2 minutes

                SoundEvent sound = ModSounds.SIREN.value();
                // Volume is read from the client config on each play, so a config change applies
                // from the next play.
                float volume = (float) ClientConfig.sirenVolume;
                ModSounds.playBlockSound(level, state, pos, sound, volume, 1.0f, 120.0f);
            }
        } else {
            lastSirenSound = 0L;
        }
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        tag.putLong("lastSirenSound", lastSirenSound);
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        this.lastSirenSound = tag.getLong("lastSirenSound");
    }
}
