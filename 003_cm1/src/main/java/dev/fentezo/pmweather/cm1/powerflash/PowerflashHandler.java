package dev.fentezo.pmweather.cm1.powerflash;

import dev.fentezo.pmweather.cm1.sound.ModSounds;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Random;
import java.util.Set;

import net.minecraft.client.Minecraft;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.RedStoneWireBlock;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Redstone Powerflash client-side logic.
 *
 * When a powerflash is triggered at a position:
 *
 *  1. Plays the powerflash sound at the block position.
 *  2. Spawns a burst of END_ROD sparks (client-side only).
 *  3. Records the world position so the flash can be forwarded to a shader.
 *
 * All tracked flashes are exposed as arrays of
 * (position, intensity, colorPhase) tuples.
 */
public class PowerflashHandler {

    // -----------------------------------------------------------------------
    // Constants
    // -----------------------------------------------------------------------

    /** Maximum simultaneous powerflash positions forwarded to the shader. */
    private static final int MAX_FLASHES = 8;

    // -----------------------------------------------------------------------
    // Types
    // -----------------------------------------------------------------------

    /** A single active powerflash event. */
    public static class FlashEvent {
        /**
         * Position is fixed at creation. Only tick() advances elapsedSec, and durationSec falls in
         * [0.5, 3.0).
         */
        public final double x, y, z;
        public final float durationSec;   // total lifetime in seconds
        public float elapsedSec;
        public final float colorPhaseSeed; // randomised per-event offset
        /**
         * One generator is shared by all events, so each construction advances the same sequence.
         */
        private static final Random RNG = new Random();

        public FlashEvent(double x, double y, double z) {
            this.x = x;
            this.y = y;
            this.z = z;
            // 0.5 – 3.0 second lifetime
            this.durationSec  = 0.5f + RNG.nextFloat() * 2.5f;
            this.elapsedSec   = 0f;
            // The seed in [0, 1) offsets both the tail flicker and the hue, so flashes created
            // together don't pulse in step.
            this.colorPhaseSeed = RNG.nextFloat();
        }

        /** 0.0 – 1.0, 1 = end of lifetime */
        public float progress() {
            // durationSec is at least 0.5, so the division never sees zero. The min caps the
            // result at 1 once elapsed passes the lifetime.
            return Math.min(1f, elapsedSec / durationSec);
        }

        /** 0.0 – 1.0, 1.0 = full blast, brief flicker at end */
        public float intensity() {
            float p = progress();
            // Sharp attack (first 8% of life), medium decay, then flicker out
            float base;
            // Example: a 2 s flash at 0.08 s has p = 0.04, so base = 0.5 on the rising edge.
            if (p < 0.08f) {
                base = p / 0.08f;                          // 0 → 1
            } else if (p < 0.75f) {
                // 0.67 is 0.75 - 0.08, so plateau runs 0..1 across this segment. At p = 0.4,
                // plateau ≈ 0.478 and base ≈ 0.88.
                float plateau = (p - 0.08f) / 0.67f;
                base = 1f - 0.25f * plateau;               // 1 → 0.75
            } else {
                float tail = (p - 0.75f) / 0.25f;
                base = 0.75f * (1f - tail);                // 0.75 → 0
                // Flicker during tail
                float flicker = (float) (0.5 + 0.5 * Math.sin(elapsedSec * 80f + colorPhaseSeed * 60f));
                base *= 0.4f + 0.6f * flicker;
            }
            return Math.max(0f, Math.min(1f, base));
        }

        /** 0.0 – 1.0, slowly cycles through the rainbow hue for this flash */
        public float colorPhase() {
            // Unique drifting hue per flash
            float hue = elapsedSec * 1.2f + colorPhaseSeed;
            // A sine of the drifting hue gives a value that swings back and forth in 0..1 rather
            // than wrapping. One full swing takes 1/1.2 ≈ 0.83 s.
            return (float)(0.5 + 0.5 * Math.sin(hue * Math.PI * 2.0));
        }

        public boolean isDead() {
            // Reaching exactly durationSec already counts as dead, so tick() removes the event
            // that frame.
            return elapsedSec >= durationSec;
        }
    }

    // -----------------------------------------------------------------------
    // State
    // -----------------------------------------------------------------------

    private static final Random PARTICLE_RNG = new Random();

    /** Active flashes (age-ordered ArrayList — small so O(n) per tick is fine). */
    private static final List<FlashEvent> ACTIVE_FLASHES = new ArrayList<>();

    // Pre-allocated arrays for the shader upload — avoids per-frame allocation.
    // shaderPositions: xyz per flash → length = MAX_FLASHES * 3
    public  static final float[] shaderPositions  = new float[MAX_FLASHES * 3];
    // shaderIntensity: one float per flash → length = MAX_FLASHES
    public  static final float[] shaderIntensity   = new float[MAX_FLASHES];
    // shaderColorPhase: one float per flash → length = MAX_FLASHES
    public  static final float[] shaderColorPhase  = new float[MAX_FLASHES];
    // Actual count forwarded this frame
    public  static volatile int shaderCount = 0;

    // -----------------------------------------------------------------------
    // Block ID check
    // -----------------------------------------------------------------------

    private static final Set<ResourceLocation> POWERFLASH_IDS = Set.of(
        ResourceLocation.parse("minecraft:redstone_wire"),
        ResourceLocation.parse("minecraft:redstone_lamp"),
        ResourceLocation.parse("minecraft:redstone_block"),
        ResourceLocation.parse("minecraft:repeater"),
        ResourceLocation.parse("minecraft:comparator")
    );

    /** Returns true if the given block type is watched for powerflash. */
    public static boolean isPowerflashBlock(BlockState state) {
        // Matching is by registry name, so only the five listed vanilla ids qualify.
        ResourceLocation id = BuiltInRegistries.BLOCK.getKey(state.getBlock());
        return id != null && POWERFLASH_IDS.contains(id);
    }

    /**
     * Returns true if this block state is an active (ON) powerflash trigger.
     * For redstone_wire only, power must be > 0. All other watched blocks
     * always qualify.
     */
    public static boolean isPowerflashTrigger(BlockState state) {
        if (!isPowerflashBlock(state)) return false;
        if (state.is(Blocks.REDSTONE_WIRE)) {
            // Wire power is 0..15, and unpowered wire (0) never triggers.
            return state.hasProperty(RedStoneWireBlock.POWER)
                && state.getValue(RedStoneWireBlock.POWER) > 0;
        }
        return true; // lamp, block, repeater, comparator
    }

    // -----------------------------------------------------------------------
    // Handler
    // -----------------------------------------------------------------------

    /**
     * Triggers a powerflash at the given position on this client.
     *
     * @param x world X of the block
     * @param y world Y of the block
     * @param z world Z of the block
     */
    public static void onPowerflash(double x, double y, double z) {
        Minecraft mc = Minecraft.getInstance();
        // Without a loaded level nothing happens: no sound, no particles and no tracked flash.
        if (mc.level == null) return;

        // 1) Play the powerflash sound (volume 1.0, pitch 1.0).
        mc.level.playLocalSound(
            x, y, z,
            ModSounds.POWERFLASH.get(),
            SoundSource.BLOCKS,
            1.0f, 1.0f, false
        );

        // 2) Burst of END_ROD particles around the block position.
        final int particleCount = 55;
        for (int i = 0; i < particleCount; i++) {
            // Spawn offsets are within ±0.2 blocks of the position, and each velocity component is
            // within ±0.2.
            double ox = (PARTICLE_RNG.nextDouble() - 0.5) * 0.4;
            double oy = (PARTICLE_RNG.nextDouble() - 0.5) * 0.4;
            double oz = (PARTICLE_RNG.nextDouble() - 0.5) * 0.4;
            // Random velocity in each axis.
            double speed = 0.4;
            double vx = (PARTICLE_RNG.nextDouble() - 0.5) * speed;
            double vy = (PARTICLE_RNG.nextDouble() - 0.5) * speed;
            double vz = (PARTICLE_RNG.nextDouble() - 0.5) * speed;
            mc.level.addParticle(ParticleTypes.END_ROD, true, x + ox, y + oy, z + oz, vx, vy, vz);
        }

        // 3) Track this flash for the shader arrays
        if (ACTIVE_FLASHES.size() < MAX_FLASHES) {
            ACTIVE_FLASHES.add(new FlashEvent(x, y, z));
        } else {
            // Over cap — drop the oldest (index 0) and append the new one.
            ACTIVE_FLASHES.remove(0);
            ACTIVE_FLASHES.add(new FlashEvent(x, y, z));
        }
    }

    // -----------------------------------------------------------------------
    // Public API
    // -----------------------------------------------------------------------

    /**
     * Update flash ages, remove dead events, and rebuild shader arrays.
     *
     * @param deltaSec elapsed time since last update
     */
    public static void tick(float deltaSec) {
        // Age and prune
        Iterator<FlashEvent> it = ACTIVE_FLASHES.iterator();
        // Removing through the iterator is what allows pruning during the walk without a
        // ConcurrentModificationException.
        while (it.hasNext()) {
            FlashEvent e = it.next();
            // A flash is aged before the death check, so one that expires this step never reaches
            // the shader arrays.
            e.elapsedSec += deltaSec;
            if (e.isDead()) it.remove();
        }

        // Rebuild shader arrays in-place (no GC pressure).
        rebuildShaderArrays();
    }

    /**
     * Fills slots 0..count-1 in list order, oldest first. Each flash uses three consecutive
     * position floats: slot 2 covers shaderPositions[6..8].
     */
    private static void rebuildShaderArrays() {
        int count = 0;
        for (FlashEvent e : ACTIVE_FLASHES) {
            // Keeps the writes inside the fixed-size arrays however many events are listed.
            if (count >= MAX_FLASHES) break;
            shaderPositions[count * 3]     = (float) e.x;
            shaderPositions[count * 3 + 1] = (float) e.y;
            shaderPositions[count * 3 + 2] = (float) e.z;
            shaderIntensity[count]         = e.intensity();
            shaderColorPhase[count]        = e.colorPhase();
            count++;
        }
        // Zero remaining slots so the shader loop doesn't contribute stale data.
        for (int i = count; i < MAX_FLASHES; i++) {
            shaderPositions[i * 3]     = 0f;
            shaderPositions[i * 3 + 1] = 0f;
            shaderPositions[i * 3 + 2] = 0f;
            shaderIntensity[i]         = 0f;
            shaderColorPhase[i]        = 0f;
        }
        // Written after the arrays are filled, so the count is published last.
        shaderCount = count;
    }

    /** Returns true if any powerflash events are currently active. */
    public static boolean hasActiveFlashes() {
        // Reflects the list as of the last trigger or tick. A flash added since the last tick
        // counts here, but it has no shader slot until the next rebuild.
        return !ACTIVE_FLASHES.isEmpty();
    }
}
