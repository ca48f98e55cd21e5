/*
 * A particle that falls half a block per tick over a 40-tick life. It is added to the client's own
 * weather particle manager, which ticks it.
 */
package dev.fentezo.pmweather.particle;

import dev.fentezo.pmweather.event.GameBusClientEvents;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.Particle;
import net.minecraft.client.particle.ParticleRenderType;

public class EntityRotFX extends Particle {
    public static final double FALL_PER_TICK = 0.5;

    public EntityRotFX(ClientLevel level, double x, double y, double z) {
        super(level, x, y, z);
        // 40 ticks at 0.5 per tick is a 20-block drop: spawned 10-16 blocks above the player, it
        // ends 4-10 blocks below.
        lifetime = 40;
    }

    @Override
    public void tick() {
        super.tick();
        y -= FALL_PER_TICK;
    }

    @Override
    public ParticleRenderType getRenderType() {
        return ParticleRenderType.PARTICLE_SHEET_TRANSLUCENT;
    }

    public void spawnAsWeatherEffect() {
        if (GameBusClientEvents.particleManager != null) GameBusClientEvents.particleManager.add(this);
    }
}
