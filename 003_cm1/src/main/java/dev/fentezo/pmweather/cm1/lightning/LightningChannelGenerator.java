package dev.fentezo.pmweather.cm1.lightning;

import dev.fentezo.pmweather.weather.Lightning;
import dev.fentezo.pmweather.weather.Storm;
import dev.fentezo.pmweather.weather.WeatherHandlerClient;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import net.minecraft.world.phys.Vec3;

/**
 * Builds a jagged channel from the storm top down to the strike point, the same shape on every
 * call for the same strike.
 */
public class LightningChannelGenerator {

    /**
     * worldNodes run from the top of the channel down to the ground point.
     */
    public static class BoltData {
        public final List<Vec3> worldNodes;
        public final float flickerAlpha;
        public final long uniqueSeed;

        public BoltData(List<Vec3> worldNodes, float flickerAlpha, long uniqueSeed) {
            this.worldNodes = worldNodes;
            this.flickerAlpha = flickerAlpha;
            this.uniqueSeed = uniqueSeed;
        }
    }

    /**
     * Builds the channel path of a strike in world space, or null once it has faded.
     */
    public static BoltData generateBolt(Lightning l, WeatherHandlerClient wh) {
        if (l == null || l.position == null) return null;

        // Stable per-strike seed from the lightning's seed and position
        long uniqueSeed = (l.seed) ^ Double.doubleToLongBits(l.position.x) ^ (Double.doubleToLongBits(l.position.z) << 16) ^ (Double.doubleToLongBits(l.position.y) << 32);

        // Fraction of the strike's lifetime already elapsed
        float progress = (float) l.ticks / Math.max(1, l.lifetime);
        if (progress >= 1.0f) return null;

        // Elapsed time in milliseconds (50 ms per tick)
        float elapsedMs = l.ticks * 50.0f;

        // Restrike flashing: alternates every 25 ms, always lit during the first 30 ms
        int strobePeriod = (int) (elapsedMs / 25.0f); // 25ms step duration
        boolean isRestrikePulse = (strobePeriod % 2 == 0) || (elapsedMs < 30.0f);

        // Non-linear fade over the strike's lifetime
        float baseFade = (float) Math.pow(Math.max(0.0f, 1.0f - progress), 1.5);
        // The fade has exponent 1.5: at half the lifetime baseFade is 0.5^1.5, about 0.354, and an
        // unlit pulse keeps 15% of that.
        float flickerAlpha = isRestrikePulse ? baseFade : baseFade * 0.15f;

        if (flickerAlpha <= 0.01f) return null;

        // Every call replays the same draws in the same order: fallback start, cloud segment, then
        // ground segment. Adding, removing or reordering a draw reshapes every bolt.
        Random rand = new Random(uniqueSeed);

        // Starting point: position of the nearest storm (its updraft core)
        Vec3 updraftCore = null;
        // The nearest storm is picked by full 3D distance to the strike.
        if (wh != null && wh.getStorms() != null) {
            double minDist = Double.MAX_VALUE;
            for (Storm storm : wh.getStorms()) {
                if (storm == null || storm.position == null) continue;
                double d = storm.position.distanceTo(l.position);
                if (d < minDist) {
                    minDist = d;
                    updraftCore = storm.position;
                }
            }
        }

        Vec3 startCoreWorld;
        if (updraftCore != null) {
            // Starts high up in the updraft core (y = 1200)
            startCoreWorld = new Vec3(updraftCore.x, 1200.0, updraftCore.z);
        } else {
            // Random starting spot near the strike when no storm is known
            startCoreWorld = new Vec3(
                    l.position.x + (rand.nextFloat() - 0.5f) * 300.0,
                    1200.0,
                    l.position.z + (rand.nextFloat() - 0.5f) * 300.0
            );
        }

        // The cloud base sits directly above the strike at y 250.
        Vec3 cloudBaseWorld = new Vec3(l.position.x, 250.0, l.position.z);

        // Convert to local relative vectors
        Vec3 relStartCore = startCoreWorld.subtract(l.position);
        Vec3 relCloudBase = cloudBaseWorld.subtract(l.position);
        Vec3 relGroundTarget = new Vec3(0.0, 0.0, 0.0);

        // Generate channel nodes with dual-frequency noise curves
        List<Vec3> cloudNodes = generateDualNoiseChannel(relStartCore, relCloudBase, 24, rand, false);
        // The cloud segment ends at the cloud base and the ground segment starts there, so the
        // joined path of 56 nodes holds that point twice.
        List<Vec3> groundNodes = generateDualNoiseChannel(relCloudBase, relGroundTarget, 32, rand, true);

        List<Vec3> fullPathLocal = new ArrayList<>(cloudNodes);
        fullPathLocal.addAll(groundNodes);

        // The channel grows to its full length over 120 ms
        float growthProgress = Math.min(1.0f, elapsedMs / 120.0f);
        List<Vec3> activePathLocal = truncateNodes(fullPathLocal, growthProgress);

        // Offset local path vectors back into absolute world coordinates
        List<Vec3> worldNodes = new ArrayList<>();
        for (Vec3 localNode : activePathLocal) {
            worldNodes.add(localNode.add(l.position));
        }

        return new BoltData(worldNodes, flickerAlpha, uniqueSeed);
    }

    private static List<Vec3> truncateNodes(List<Vec3> fullNodes, float progress) {
        if (fullNodes == null || fullNodes.isEmpty()) return new ArrayList<>();
        if (progress >= 1.0f) return fullNodes;
        // At least one node is kept. When progress is 1 or more the same list is returned, not a
        // copy.
        int maxIdx = Math.max(1, Math.round(fullNodes.size() * progress));
        return new ArrayList<>(fullNodes.subList(0, Math.min(fullNodes.size(), maxIdx)));
    }

    /**
     * numNodes must be 2 or more, since t divides by numNodes - 1.
     */
    private static List<Vec3> generateDualNoiseChannel(Vec3 start, Vec3 end, int numNodes, Random rand, boolean hardPinEnd) {
        List<Vec3> nodes = new ArrayList<>();

        // 1. Macro deviation (low frequency horizontal swing of the whole channel)
        // 30% chance of a wide horizontal swing of 220 to 600 blocks.
        boolean isWildHorizontal = rand.nextFloat() < 0.30f;
        float macroScale = isWildHorizontal ?
                (220.0f + rand.nextFloat() * 380.0f) : // Wild 220m -> 600m horizontal sweeps/swings
                (30.0f + rand.nextFloat() * 95.0f);    // Standard 30m -> 125m bends

        // Each direction component lies in [-1, 1), so a diagonal swing can reach about 1.41 times
        // macroScale.
        float macroDirX = (rand.nextFloat() - 0.5f) * 2.0f;
        float macroDirZ = (rand.nextFloat() - 0.5f) * 2.0f;

        for (int i = 0; i < numNodes; i++) {
            float t = (float) i / (numNodes - 1);

            // Anchor Envelope (1.0 in middle, pinned to 0 at ends)
            float bell = 4.0f * t * (1.0f - t);

            // Base linear interpolation curve vector
            double bx = start.x + (end.x - start.x) * t;
            double by = start.y + (end.y - start.y) * t;
            double bz = start.z + (end.z - start.z) * t;

            // Sine multiplier shaping the swing along the channel
            double macroX = macroDirX * macroScale * bell * Math.sin(t * Math.PI);
            double macroZ = macroDirZ * macroScale * bell * Math.sin(t * Math.PI);

            // 2. Micro-Jitters (small high-frequency zigzags)
            float microScale = 22.0f;
            float microYScale = 12.0f;
            // Three draws per node, always in x, y, z order, which keeps the seeded sequence
            // fixed.
            double microX = (rand.nextFloat() - 0.5f) * 2.0f * microScale * bell;
            double microY = (rand.nextFloat() - 0.5f) * 2.0f * microYScale * bell;
            double microZ = (rand.nextFloat() - 0.5f) * 2.0f * microScale * bell;

            nodes.add(new Vec3(bx + macroX + microX, by + microY, bz + macroZ + microZ));
        }

        // The ground end is pinned so the channel lands exactly on the strike position. The start
        // is always pinned.
        if (hardPinEnd && !nodes.isEmpty()) {
            nodes.set(nodes.size() - 1, end); // Pin exactly to target end (Ground)
        }
        if (!nodes.isEmpty()) {
            nodes.set(0, start); // Pin exactly to target start (Core)
        }

        return nodes;
    }
}
