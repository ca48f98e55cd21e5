/*
 * Holds one transient luminous event's fixed type, place, texture and size, plus a tick counter
 * that tick advances until expiry.
 */
package dev.fentezo.pmweather.cm1.tle;

import net.minecraft.world.phys.Vec3;

public class TleInstance {
    public enum Type { SPRITE, JET, ELVE }

    public final Type type;
    public final Vec3 position;
    public final int maxLifetime;
    public final int textureIndex; // 1-12 for sprites, 1-3 for jets, 0 for elves
    public final float scale;

    public int ticksElapsed = 0;

    public TleInstance(Type type, Vec3 position, int maxLifetime, int textureIndex, float scale) {
        this.type = type;
        this.position = position;
        this.maxLifetime = maxLifetime;
        this.textureIndex = textureIndex;
        this.scale = scale;
    }

    /** Returns true if the TLE has expired. */
    public boolean tick() {
        // The counter is incremented before the check, so a lifetime of 2 expires on the second
        // call and a lifetime of 1 on the first.
        ticksElapsed++;
        return ticksElapsed >= maxLifetime;
    }
}
