/*
 * Scans loaded chunks around the local player for beacon block entities and publishes up to eight
 * of them into fixed static float arrays, one position and one RGB color per beacon. Each update
 * call rebuilds the list from scratch and sorts it by block X, then Z, then Y, so which eight are
 * kept does not depend on chunk iteration order. Slots are then overwritten starting from index 0.
 * shaderCount tells readers how many leading slots are current; slots past it keep stale values.
 * The color comes from the top beam section through reflection, falling back to white.
 */
package dev.fentezo.pmweather.cm1.beacon;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BeaconBlockEntity;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.phys.Vec3;

public class BeaconHandler {
    /**
     * Number of valid leading entries in the two arrays, reset to 0 when there is no level or
     * player.
     */
    public static int shaderCount = 0;
    /**
     * Eight beacons times xyz, packed so beacon i occupies indices i*3 to i*3+2; shaderColors uses
     * the same layout.
     */
    public static final float[] shaderPositions = new float[24];
    public static final float[] shaderColors = new float[24];

    private static class BeaconData {
        final BlockPos pos;
        final float[] color;

        BeaconData(BlockPos pos, float[] color) {
            this.pos = pos;
            this.color = color;
        }
    }

    public static void update(Minecraft mc) {
        // When this returns early, only the count is cleared and the array contents stay as they
        // were.
        if (mc.level == null || mc.player == null) {
            shaderCount = 0;
            return;
        }

        Vec3 playerPos = mc.player.position();
        // Flooring before the shift sends negative coordinates to the right chunk: for x = -0.5,
        // floor gives -1 and -1 >> 4 is -1, while a plain int cast would give 0.
        int playerChunkX = (int) Math.floor(playerPos.x) >> 4;
        int playerChunkZ = (int) Math.floor(playerPos.z) >> 4;

        List<BeaconData> foundBeacons = new ArrayList<>();

        int radiusChunks = 12; // 12 chunks radius = 25x25 chunks around the player

        for (int cx = playerChunkX - radiusChunks; cx <= playerChunkX + radiusChunks; cx++) {
            for (int cz = playerChunkZ - radiusChunks; cz <= playerChunkZ + radiusChunks; cz++) {
                // Passing false returns only chunks that are already loaded; the others come back
                // null and are skipped rather than loaded.
                LevelChunk chunk = mc.level.getChunkSource().getChunk(cx, cz, false);
                if (chunk == null) continue;

                for (BlockPos pos : chunk.getBlockEntitiesPos()) {
                    BlockEntity be = mc.level.getBlockEntity(pos);
                    if (be instanceof BeaconBlockEntity beacon) {
                        List<BeaconBlockEntity.BeaconBeamSection> sections = beacon.getBeamSections();
                        if (sections != null && !sections.isEmpty()) {
                            // The last section is the highest one on the beam, so its color is the
                            // one the beam ends with.
                            BeaconBlockEntity.BeaconBeamSection topSection = sections.get(sections.size() - 1);
                            float[] color = getSectionColor(topSection);
                            foundBeacons.add(new BeaconData(pos, color));
                        }
                    }
                }
            }
        }

        foundBeacons.sort((b1, b2) -> {
            int cmpX = Integer.compare(b1.pos.getX(), b2.pos.getX());
            if (cmpX != 0) return cmpX;
            int cmpZ = Integer.compare(b1.pos.getZ(), b2.pos.getZ());
            if (cmpZ != 0) return cmpZ;
            return Integer.compare(b1.pos.getY(), b2.pos.getY());
        });

        // Capped at eight to fit the 24-float arrays; with 11 beacons found, only the first eight
        // in sorted order are written.
        int count = Math.min(8, foundBeacons.size());
        shaderCount = count;
        for (int i = 0; i < count; i++) {
            BeaconData b = foundBeacons.get(i);
            shaderPositions[i * 3] = b.pos.getX() + 0.5f;
            shaderPositions[i * 3 + 1] = b.pos.getY() + 1.0f; // Top of beacon
            shaderPositions[i * 3 + 2] = b.pos.getZ() + 0.5f;

            shaderColors[i * 3] = b.color[0];
            shaderColors[i * 3 + 1] = b.color[1];
            shaderColors[i * 3 + 2] = b.color[2];
        }
    }

    /**
     * Calls the first public no-argument method, in getMethods order, whose name is getColor or
     * color or contains "Color". A float array of three or more entries is copied; an Integer is
     * unpacked as ARGB with alpha ignored, so 0xFF3366CC gives 0.2, 0.4, 0.8. No match or any
     * reflection failure yields white.
     */
    private static float[] getSectionColor(BeaconBlockEntity.BeaconBeamSection section) {
        if (section == null) {
            return new float[]{ 1, 1, 1 };
        }
        try {
            for (Method m : section.getClass().getMethods()) {
                if (m.getParameterCount() == 0) {
                    if (m.getName().equals("getColor") || m.getName().equals("color") || m.getName().contains("Color")) {
                        Object result = m.invoke(section);
                        if (result instanceof float[] fArr) {
                            if (fArr.length >= 3) {
                                return new float[]{ fArr[0], fArr[1], fArr[2] };
                            }
                        } else if (result instanceof Integer col) {
                            int argb = col;
                            float r = ((argb >> 16) & 0xFF) / 255f;
                            float g = ((argb >> 8) & 0xFF) / 255f;
                            float b = (argb & 0xFF) / 255f;
                            return new float[]{ r, g, b };
                        }
                    }
                }
            }
        } catch (Exception ignored) {}
        return new float[]{ 1, 1, 1 };
    }
}
