// Stand-in for Minecraft 1.21.1 (Mojang names): only the members this project calls.
package net.minecraft.util;

public class Mth {
    public static float clamp(float v, float min, float max) {
        return v < min ? min : Math.min(v, max);
    }

    public static double lerp(double t, double a, double b) {
        return a + t * (b - a);
    }
}
