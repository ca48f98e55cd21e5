/*
 * Turns radar reflectivity (dBZ), radial velocity and IR cloud-top temperature into colours by
 * linear interpolation between fixed stops. Each stop array pairs index for index with its colour
 * array and must be in ascending order for ramp to work.
 */
package dev.fentezo.pmweather.util;

import java.awt.Color;

public class ColorTables {
    private static final float[] REF_STOPS = {5f, 20f, 35f, 50f, 65f, 75f};
    private static final Color[] REF_COLORS = {new Color(64, 192, 255), new Color(0, 200, 0), new Color(255, 230, 0),
            new Color(230, 0, 0), new Color(220, 0, 220), new Color(255, 255, 255)};
    private static final float[] VEL_STOPS = {-60f, -30f, -3f, 0f, 3f, 30f, 60f};
    private static final Color[] VEL_COLORS = {new Color(160, 255, 160), new Color(0, 200, 0), new Color(0, 80, 0),
            new Color(100, 100, 100), new Color(100, 0, 0), new Color(220, 0, 0), new Color(255, 180, 180)};
    private static final float[] IR_STOPS = {-90f, -70f, -55f, -40f, -20f, 20f};
    private static final Color[] IR_COLORS = {new Color(255, 255, 255), new Color(200, 0, 200), new Color(255, 0, 0),
            new Color(255, 255, 0), new Color(160, 160, 160), new Color(0, 0, 0)};

    /**
     * t is clamped to 0..1 before use, and each channel, alpha included, is rounded separately.
     */
    public static Color lerp(float t, Color a, Color b) {
        t = Math.max(0f, Math.min(1f, t));
        return new Color(Math.round(a.getRed() + t * (b.getRed() - a.getRed())),
                Math.round(a.getGreen() + t * (b.getGreen() - a.getGreen())),
                Math.round(a.getBlue() + t * (b.getBlue() - a.getBlue())),
                Math.round(a.getAlpha() + t * (b.getAlpha() - a.getAlpha())));
    }

    /**
     * Values at or below the first stop get the first colour, and values above the last stop get
     * the last one. Anything else blends within the first interval whose upper stop is at least
     * the value. For example, a velocity of 15 lies between 3 and 30, so t = 12/27 ≈ 0.44 and the
     * red channel goes from 100 to 153, giving (153, 0, 0).
     */
    private static Color ramp(float value, float[] stops, Color[] colors) {
        if (value <= stops[0]) return colors[0];
        for (int i = 1; i < stops.length; i++) {
            if (value <= stops[i]) return lerp((value - stops[i - 1]) / (stops[i] - stops[i - 1]), colors[i - 1], colors[i]);
        }
        return colors[colors.length - 1];
    }

    public static Color getReflectivity(float dbz, Color background) {
        // Echoes under 5 dBZ are not coloured at all and show the background.
        if (dbz < REF_STOPS[0]) return background;
        Color c = ramp(dbz, REF_STOPS, REF_COLORS);
        // Between 5 and 15 dBZ the ramp colour fades in over the background. At 10 dBZ, t = 0.5,
        // so the result is half background and half the 10 dBZ ramp colour.
        return dbz < 15f ? lerp((dbz - REF_STOPS[0]) / (15f - REF_STOPS[0]), background, c) : c;
    }

    public static Color getVelocity(float velocity) {
        return ramp(velocity, VEL_STOPS, VEL_COLORS);
    }

    public static Color getIR(float temperature) {
        return ramp(temperature, IR_STOPS, IR_COLORS);
    }
}
