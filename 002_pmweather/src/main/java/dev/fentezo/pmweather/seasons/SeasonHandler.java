package dev.fentezo.pmweather.seasons;

import dev.fentezo.pmweather.config.ServerConfig;

import net.minecraft.world.level.Level;

/** Calendar from the level's day count: 12 months of {@code monthlength} days, the year starting on 1 January. */
public class SeasonHandler {
    private static double yearFraction(Level level, float dayOffset) {
        // 24000 ticks per day; dayOffset is in days.
        double days = level.getDayTime() / 24000.0 + dayOffset;
        // monthLength is held to at least 1 so the year is never zero days; a month length of 8
        // gives a 96-day year.
        double year = 12.0 * Math.max(1, ServerConfig.monthLength);
        double fraction = (days / year) % 1.0;
        // Negative day counts leave a negative remainder, which is shifted into 0..1.
        return fraction < 0 ? fraction + 1.0 : fraction;
    }

    public static int getMonth(Level level) {
        // The min keeps month 12 as the top even if the fraction rounds up to 1.
        return 1 + Math.min(11, (int) (yearFraction(level, 0f) * 12));
    }

    /** -1 in mid January (winter) to 1 in mid July (summer); 0 when seasons are off. */
    public static float getSeasonEffectSine(Level level, float dayOffset) {
        if (!ServerConfig.doSeasons) return 0f;
        return (float) -Math.cos(2 * Math.PI * (yearFraction(level, dayOffset) - 0.5 / 12));
    }
}
