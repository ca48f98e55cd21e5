package dev.fentezo.pmweather.weather;

import dev.fentezo.pmweather.PMWeather;

import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/** A lightning strike seen on the client: lives a dozen ticks or so; {@code seed} shapes its bolt. */
public class Lightning {
    public final Vec3 position;
    public final long seed;
    public final int lifetime;
    public int ticks;
    public boolean dead;

    public Lightning(Vec3 position, Level level) {
        this.position = position;
        this.seed = PMWeather.RANDOM.nextLong();
        // The lifetime is 8 to 17 ticks.
        this.lifetime = 8 + PMWeather.RANDOM.nextInt(10);
    }

    public void tick() {
        // Marked dead once ticks reaches lifetime; the renderer skips dead ones.
        if (++ticks >= lifetime) dead = true;
    }
}
