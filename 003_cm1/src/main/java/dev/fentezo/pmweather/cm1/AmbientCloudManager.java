/*
 * Supplies cloud coverage, thickness and density, either from a server-set override kept in three
 * static fields or computed from the level's day time and seed with overlapping sine waves. A
 * field of -1 marks it unset, and each effective getter checks only its own field, so one value
 * can be overridden while the others stay automatic. The auto thickness and density calculations
 * each call the auto coverage calculation and scale their baseline by it, so heavier coverage
 * gives thicker, denser clouds. Both sync methods pack the current three raw fields, including any
 * -1, into one payload for every player or for a single player.
 */
package dev.fentezo.pmweather.cm1;

import dev.fentezo.pmweather.cm1.network.SyncAmbientCloudsPayload;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.PacketDistributor;

public class AmbientCloudManager {
    /**
     * Negative means unset; setOverride stores values unclamped, and the effective getters clamp
     * them to 0..1 when read.
     */
    public static float overrideCoverage = -1.0f;
    public static float overrideThickness = -1.0f;
    public static float overrideDensity = -1.0f;

    /**
     * True only when all three fields are set; the effective getters do not consult this and test
     * each field alone.
     */
    public static boolean isOverrideActive() {
        return overrideCoverage >= 0.0f && overrideThickness >= 0.0f && overrideDensity >= 0.0f;
    }

    public static void setOverride(float coverage, float thickness, float density) {
        overrideCoverage = coverage;
        overrideThickness = thickness;
        overrideDensity = density;
    }

    public static void clearOverride() {
        overrideCoverage = -1.0f;
        overrideThickness = -1.0f;
        overrideDensity = -1.0f;
    }

    public static void broadcastSyncToAll() {
        PacketDistributor.sendToAllPlayers(new SyncAmbientCloudsPayload(overrideCoverage, overrideThickness, overrideDensity));
    }

    public static void syncToPlayer(ServerPlayer serverPlayer) {
        PacketDistributor.sendToPlayer(serverPlayer, new SyncAmbientCloudsPayload(overrideCoverage, overrideThickness, overrideDensity));
    }

    // Getters (returns dynamic if server override is unset)
    public static float getEffectiveCoverage(net.minecraft.world.level.Level level) {
        // An override of 1.4 reads back as 1.0, and 0 is a valid override because only negative
        // values count as unset.
        if (overrideCoverage >= 0.0f) return Math.max(0.0f, Math.min(1.0f, overrideCoverage));
        return calculateAutoCoverage(level);
    }

    public static float getEffectiveThickness(net.minecraft.world.level.Level level) {
        if (overrideThickness >= 0.0f) return Math.max(0.0f, Math.min(1.0f, overrideThickness));
        return calculateAutoThickness(level);
    }

    public static float getEffectiveDensity(net.minecraft.world.level.Level level) {
        if (overrideDensity >= 0.0f) return Math.max(0.0f, Math.min(1.0f, overrideDensity));
        return calculateAutoDensity(level);
    }

    public static float calculateAutoCoverage(net.minecraft.world.level.Level level) {
        // With no level the defaults are coverage 0.45, thickness 0.35 and density 0.5.
        if (level == null) return 0.45f;
        // Day time divided by 24000 gives elapsed days as a fraction, e.g. 36000 ticks is 1.5
        // days.
        double dayTime = level.getDayTime() / 24000.0;
        // On a level that is not a ServerLevel the dimension id's hash code is used as the seed,
        // so the wave phases can differ from those computed on the server.
        long seed = (level instanceof ServerLevel sl) ? sl.getSeed() : level.dimension().location().hashCode();

        // Seasonal cycle (24 in-game days year cycle) bonus up to 0.15
        double seasonAngle = (dayTime / 24.0) * 2.0 * Math.PI;
        // Negative cosine: on day 0 the bias is -0.15, and it climbs to +0.15 on day 12 of the
        // 24-day cycle.
        double seasonalOffset = -Math.cos(seasonAngle);
        double seasonalBias = seasonalOffset * 0.15;

        // Weather system pattern cycles (clustering with low noise)
        double seedOffset = (seed & 0xFFFF) / 1000.0;
        // The low 16 bits of the seed shift this phase by 0 to 65.535 radians.
        double cyclePhase = (dayTime / 3.2) + seedOffset;
        double cycleWave = Math.sin(cyclePhase) + 0.4 * Math.sin(cyclePhase * 2.3 + 1.1);
        // The two sines can sum to about ±1.4, so the wave is clamped back to ±1.
        cycleWave = Math.max(-1.0, Math.min(1.0, cycleWave));

        // Daily cycle, 0.25 weight
        double diurnal = Math.sin((dayTime % 1.0) * 2.0 * Math.PI - Math.PI / 2.0);
        
        // Target coverage plus short-term fluctuation
        double targetCenter = 0.425 + cycleWave * 0.35 + seasonalBias;
        // The diurnal term is -0.25 at day time 0 because the sine is shifted back by a quarter
        // turn, and the 5.7-rate sine adds up to ±0.15 more.
        double fluctuation = diurnal * 0.25 + 0.15 * Math.sin(dayTime * 5.7);
        double rawCov = targetCenter + fluctuation;
        
        // Remap to slider cover (0 to 0.85)
        double cov;
        // Linear remap: raw 0.425 gives (0.325 / 0.65) * 0.85 = 0.425; at or below 0.10 the sky is
        // clear, and at or above 0.75 coverage is capped at 0.85.
        if (rawCov <= 0.10) cov = 0.0;
        else if (rawCov >= 0.75) cov = 0.85;
        else cov = ((rawCov - 0.10) / (0.75 - 0.10)) * 0.85;

        return (float)Math.max(0.0, Math.min(0.85, cov));
    }

    public static float calculateAutoThickness(net.minecraft.world.level.Level level) {
        if (level == null) return 0.35f;
        double dayTime = level.getDayTime() / 24000.0;
        long seed = (level instanceof ServerLevel sl) ? sl.getSeed() : level.dimension().location().hashCode();
        // Bits 16 to 31 of the seed give a phase separate from the one coverage takes from the low
        // bits.
        double seedOffset2 = ((seed >> 16) & 0xFFFF) / 1000.0;
        double thickWave = Math.sin(dayTime * 0.5 + seedOffset2 * 1.7);
        
        // Base thickness linked to cover: maps cover [0, 0.85] to thick baseline [0.1, 0.45]
        float cov = calculateAutoCoverage(level);
        // With cover 0.425 the baseline is 0.1 + 0.5 * 0.35 = 0.275, and the wave term adds 0 to
        // 0.15, so the raw value already lies in 0.1..0.6 before the clamp.
        double rawThickness = 0.1 + (cov / 0.85f) * 0.35 + 0.15 * (thickWave * 0.5 + 0.5);
        return (float)Math.max(0.1, Math.min(0.6, rawThickness));
    }

    public static float calculateAutoDensity(net.minecraft.world.level.Level level) {
        if (level == null) return 0.5f;
        double dayTime = level.getDayTime() / 24000.0;
        long seed = (level instanceof ServerLevel sl) ? sl.getSeed() : level.dimension().location().hashCode();
        // For a seed widened from an int hash code, bits 32 to 47 are all copies of the sign bit,
        // so this offset is then either 0 or 65.535.
        double seedOffset3 = ((seed >> 32) & 0xFFFF) / 1000.0;
        double denWave = Math.cos(dayTime * 0.4 + seedOffset3 * 1.3);
        
        // Base density linked to cover: maps cover [0, 0.85] to density baseline [0.1, 0.75]
        float cov = calculateAutoCoverage(level);
        // Full cover 0.85 with the wave at its peak gives 0.1 + 0.65 + 0.25 = 1.0, which is the
        // upper clamp.
        double rawDensity = 0.1 + (cov / 0.85f) * 0.65 + 0.25 * (denWave * 0.5 + 0.5);
        return (float)Math.max(0.1, Math.min(1.0, rawDensity));
    }
}
