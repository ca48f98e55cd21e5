/*
 * Holds client particles grouped by render type and ticks them itself.
 */
package dev.fentezo.pmweather.particle;

import java.util.ArrayDeque;
import java.util.HashMap;
import java.util.Map;
import java.util.Queue;

import net.minecraft.client.particle.Particle;
import net.minecraft.client.particle.ParticleRenderType;

public class ParticleManager {
    /**
     * The render type is read once at add, so a particle stays in the queue it joined; queues that
     * empty out stay in the map.
     */
    private final Map<ParticleRenderType, Queue<Particle>> particles = new HashMap<>();

    public void add(Particle particle) {
        particles.computeIfAbsent(particle.getRenderType(), type -> new ArrayDeque<>()).add(particle);
    }

    // Ticks every particle and drops the ones that died.
    public void tick() {
        for (Queue<Particle> queue : particles.values()) {
            queue.removeIf(particle -> {
                particle.tick();
                // The tick and the alive check happen in one pass, so a particle is removed on the
                // same tick it dies.
                return !particle.isAlive();
            });
        }
    }
}
