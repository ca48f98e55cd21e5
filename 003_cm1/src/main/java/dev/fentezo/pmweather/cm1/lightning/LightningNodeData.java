package dev.fentezo.pmweather.cm1.lightning;

import dev.fentezo.pmweather.weather.Lightning;
import dev.fentezo.pmweather.weather.WeatherHandlerClient;

import java.util.List;

import net.minecraft.world.phys.Vec3;

public class LightningNodeData {
    /**
     * Four floats per node: x, y, z, then strike index times 10 plus alpha. Strike 2 at alpha 0.6
     * gives 20.6, and alpha is capped at 0.99 so it never spills into the index.
     */
    public static final float[] activeBoltNodes = new float[30 * 4]; // xyz, merged strikeId + alpha
    public static int activeBoltNodeCount = 0;
    public static float activeBoltFlickerAlpha = 1.0f;

    /**
     * Samples the channel nodes of the current strikes below y 160 into activeBoltNodes, at most 30 nodes in total.
     */
    public static void updateNodesFromWeatherHandler(WeatherHandlerClient wh) {
        if (wh == null || wh.lightnings == null || wh.lightnings.isEmpty()) {
            activeBoltNodeCount = 0;
            activeBoltFlickerAlpha = 0.0f;
            return;
        }

        int count = 0;
        float maxAlpha = 0.0f;

        // Indices start at 1 and only advance for strikes that wrote nodes.
        int strikeIdx = 1;
        for (Lightning l : wh.lightnings) {
            if (l == null || l.dead || l.position == null || l.position.y >= 160.0) continue;

            LightningChannelGenerator.BoltData bolt = LightningChannelGenerator.generateBolt(l, wh);
            if (bolt == null || bolt.worldNodes == null || bolt.worldNodes.isEmpty()) continue;

            // Track the strongest flicker of all strikes
            if (bolt.flickerAlpha > maxAlpha) {
                maxAlpha = bolt.flickerAlpha;
            }

            // Copy sampled node coordinates into the shared buffer
            List<Vec3> nodes = bolt.worldNodes;
            float strikeTag = strikeIdx * 10.0f + Math.min(0.99f, bolt.flickerAlpha); // strike index * 10 + alpha

            // Sample a subset of each strike's nodes, sharing the 30 slots among the current strikes
            int nodesForThisStrike = Math.max(6, 25 / Math.max(1, wh.lightnings.size()));
            // 56 nodes with a share of 12 give step 55 / 12 = 4, so indices 0 to 52, 14 nodes,
            // plus the final one.
            int step = Math.max(1, (nodes.size() - 1) / nodesForThisStrike);

            for (int i = 0; i < nodes.size() && count < 30; i += step) {
                Vec3 n = nodes.get(i);
                activeBoltNodes[count * 4] = (float) n.x;
                activeBoltNodes[count * 4 + 1] = (float) n.y;
                activeBoltNodes[count * 4 + 2] = (float) n.z;
                activeBoltNodes[count * 4 + 3] = strikeTag;
                count++;
            }

            // Always push the last vertex of the path so the channel reaches its end point
            if (count < 30 && nodes.size() > 1) {
                Vec3 lastN = nodes.get(nodes.size() - 1);
                activeBoltNodes[count * 4] = (float) lastN.x;
                activeBoltNodes[count * 4 + 1] = (float) lastN.y;
                activeBoltNodes[count * 4 + 2] = (float) lastN.z;
                activeBoltNodes[count * 4 + 3] = strikeTag;
                count++;
            }
            strikeIdx++;
        }

        // Slots past count still hold older values, so readers must stop at activeBoltNodeCount.
        activeBoltNodeCount = count;
        activeBoltFlickerAlpha = maxAlpha;
    }
}
