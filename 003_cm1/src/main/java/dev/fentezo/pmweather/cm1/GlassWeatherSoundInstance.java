/*
 * A looping weather sound centred on a block, whose volume eases toward a target each tick. It
 * stops itself after fading to a zero target, when no level or player is present, or after
 * stopSound. Its hail flag and rain type are kept for callers to read.
 */
package dev.fentezo.pmweather.cm1;

import net.minecraft.client.Minecraft;
import net.minecraft.client.resources.sounds.AbstractTickableSoundInstance;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.core.BlockPos;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;

public class GlassWeatherSoundInstance extends AbstractTickableSoundInstance {
    private final boolean isHail;
    private final int rainType;
    private BlockPos glassPos;
    private float targetVolume = 0.0f;
    private boolean active = true;

    /**
     * Current and target volume both start at startVolume, so no fade happens at the start; the
     * position is the block centre (+0.5 on each axis).
     */
    public GlassWeatherSoundInstance(SoundEvent event, boolean isHail, int rainType, BlockPos pos, float startVolume) {
        super(event, SoundSource.WEATHER, SoundInstance.createUnseededRandom());
        this.isHail = isHail;
        this.rainType = rainType;
        this.glassPos = pos;
        this.x = (double) pos.getX() + 0.5;
        this.y = (double) pos.getY() + 0.5;
        this.z = (double) pos.getZ() + 0.5;
        this.looping = true;
        this.delay = 0;
        this.volume = startVolume;
        this.targetVolume = startVolume;
        this.pitch = 1.0f;
    }

    public void updatePosition(BlockPos pos) {
        this.glassPos = pos;
        this.x = (double) pos.getX() + 0.5;
        this.y = (double) pos.getY() + 0.5;
        this.z = (double) pos.getZ() + 0.5;
    }

    public void setTargetVolume(float vol) {
        this.targetVolume = vol;
    }

    /**
     * The next tick takes the inactive branch, which sets volume to 0 and stops at once.
     */
    public void stopSound() {
        this.active = false;
        this.targetVolume = 0.0f;
    }

    public boolean isHail() {
        return isHail;
    }

    public int getRainType() {
        return rainType;
    }

    public BlockPos getGlassPos() {
        return glassPos;
    }

    @Override
    public boolean canStartSilent() {
        return true;
    }

    @Override
    public void tick() {
        Minecraft mc = Minecraft.getInstance();
        if (mc.level == null || mc.player == null || !active) {
            this.volume = 0.0f;
            this.active = false;
            this.stop();
            return;
        }

        // Smoothly ease the volume toward the target
        this.volume += (targetVolume - this.volume) * 0.15f;

        // Once faded out towards a zero target, stop
        if (this.volume < 0.01f && this.targetVolume == 0.0f) {
            this.active = false;
            this.stop();
        }
    }
}
