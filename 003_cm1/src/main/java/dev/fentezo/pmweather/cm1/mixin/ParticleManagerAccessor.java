/*
 * Gives read access to ParticleManager's particles field, a map from render type to each type's
 * queue of particles, through a Mixin-generated getter.
 */
package dev.fentezo.pmweather.cm1.mixin;

import dev.fentezo.pmweather.particle.ParticleManager;

import java.util.Map;
import java.util.Queue;

import net.minecraft.client.particle.Particle;
import net.minecraft.client.particle.ParticleRenderType;

import org.spongepowered.asm.mixin.Mixin;

@Mixin(value = ParticleManager.class, remap = false)
public interface ParticleManagerAccessor {
	@org.spongepowered.asm.mixin.gen.Accessor("particles")
	Map<ParticleRenderType, Queue<Particle>> getParticles();
}
