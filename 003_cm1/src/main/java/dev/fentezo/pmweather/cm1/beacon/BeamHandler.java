/*
 * Builds up to sixteen beams per call for a client shader. First comes one beam for each hand of
 * any player in the client level holding an active laser pointer, then a vertical beam above each
 * beacon in loaded chunks around the local player. Each beam is an origin, a unit direction, a
 * length and an RGB color. They are written into parallel static arrays: beam i uses indices i*3
 * to i*3+2 of the three-component arrays and index i of shaderLengths. Lasers fill the slots first
 * and beacons follow after a coordinate sort, so beacons are the ones dropped when the total
 * exceeds sixteen.
 */
package dev.fentezo.pmweather.cm1.beacon;

import dev.fentezo.pmweather.cm1.item.LaserPointerItem;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BeaconBlockEntity;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.phys.Vec3;

public class BeamHandler {
    /**
     * Count of valid leading entries; set to 0 when the level or player is null, with array
     * contents left as they were.
     */
    public static int shaderCount = 0;
    public static final float[] shaderOrigins = new float[48];
    public static final float[] shaderDirs = new float[48];
    /**
     * One float per beam for sixteen beams, while the other arrays hold three floats per beam.
     */
    public static final float[] shaderLengths = new float[16];
    public static final float[] shaderColors = new float[48];

    private static class BeamData {
        final Vec3 origin;
        final Vec3 dir;
        final float length;
        final float[] color;

        BeamData(Vec3 origin, Vec3 dir, float length, float[] color) {
            this.origin = origin;
            this.dir = dir;
            this.length = length;
            this.color = color;
        }
    }

    public static void update(Minecraft mc) {
        if (mc.level == null || mc.player == null) {
            shaderCount = 0;
            return;
        }

        List<BeamData> beams = new ArrayList<>();

        // 1. Collect active laser pointers held by players
        if (mc.level.players() != null) {
            for (Player player : mc.level.players()) {
                // Null or removed players are skipped; every other player in the client level can
                // contribute beams, not only the local one.
                if (player == null || player.isRemoved()) continue;
                // Both hands are checked, so a player with an active pointer in each hand yields
                // two beams.
                for (InteractionHand hand : InteractionHand.values()) {
                    ItemStack stack = player.getItemInHand(hand);
                    if (stack.getItem() instanceof LaserPointerItem && LaserPointerItem.isActive(stack)) {
                        Vec3 eyePos = player.getEyePosition(1.0f);
                        Vec3 lookDir = player.getViewVector(1.0f).normalize();
                        Vec3 up = new Vec3(0, 1, 0);
                        // Builds a view-aligned basis with right = look × world up and realUp =
                        // right × look. When looking almost straight up or down, the cross product
                        // nearly vanishes (squared length below 0.001), so world +X stands in as
                        // right instead of normalizing a near-zero vector.
                        Vec3 right = lookDir.cross(up);
                        if (right.lengthSqr() < 0.001) {
                            right = new Vec3(1, 0, 0);
                        } else {
                            right = right.normalize();
                        }
                        Vec3 realUp = right.cross(lookDir).normalize();

                        double sideOffset = (hand == InteractionHand.MAIN_HAND) ? 0.38 : -0.38;
                        // The hand anchor sits 0.38 to the right for the main hand or 0.38 to the
                        // left for the off hand, 0.24 down and 0.42 forward, all measured in the
                        // view basis.
                        Vec3 handPos = eyePos.add(right.scale(sideOffset)).add(realUp.scale(-0.24)).add(lookDir.scale(0.42));

                        float power = LaserPointerItem.getPower(stack);
                        float maxDist = power / 10.0f; // Power 1000 -> 100m reach

                        // The target is maxDist along the eye ray rather than from the hand, and
                        // direction and length are recomputed from the hand. The beam therefore
                        // meets the line of sight at its end, and beamLen differs slightly from
                        // maxDist; power 500 aims 50 blocks out.
                        Vec3 targetPos = eyePos.add(lookDir.scale(maxDist));
                        Vec3 beamDir = targetPos.subtract(handPos).normalize();
                        float beamLen = (float) targetPos.distanceTo(handPos);

                        float[] col = LaserPointerItem.getColor(stack);
                        beams.add(new BeamData(handPos, beamDir, beamLen, col));
                    }
                }
            }
        }

        // 2. Find beacons in 12-chunk radius (25x25 chunks around the player)
        Vec3 playerPos = mc.player.position();
        int playerChunkX = (int) Math.floor(playerPos.x) >> 4;
        int playerChunkZ = (int) Math.floor(playerPos.z) >> 4;
        int radiusChunks = 12;

        List<BeamData> beaconBeams = new ArrayList<>();
        for (int cx = playerChunkX - radiusChunks; cx <= playerChunkX + radiusChunks; cx++) {
            for (int cz = playerChunkZ - radiusChunks; cz <= playerChunkZ + radiusChunks; cz++) {
                LevelChunk chunk = mc.level.getChunkSource().getChunk(cx, cz, false);
                if (chunk == null) continue;

                for (BlockPos pos : chunk.getBlockEntitiesPos()) {
                    BlockEntity be = mc.level.getBlockEntity(pos);
                    if (be instanceof BeaconBlockEntity beacon) {
                        List<BeaconBlockEntity.BeaconBeamSection> sections = beacon.getBeamSections();
                        if (sections != null && !sections.isEmpty()) {
                            BeaconBlockEntity.BeaconBeamSection topSection = sections.get(sections.size() - 1);
                            float[] color = getSectionColor(topSection);
                            Vec3 orig = new Vec3(pos.getX() + 0.5, pos.getY() + 1.0, pos.getZ() + 0.5);
                            Vec3 upDir = new Vec3(0, 1, 0);
                            // Beacon beams start at the top centre of the beacon block and point
                            // straight up with a fixed length, regardless of the beam sections'
                            // own heights.
                            beaconBeams.add(new BeamData(orig, upDir, 4000.0f, color)); // long vertical beam
                        }
                    }
                }
            }
        }

        // Deterministic sort of beacons
        beaconBeams.sort((b1, b2) -> {
            // Only beacons are sorted, by X, then Z, then Y; laser beams keep player-list and hand
            // order.
            int cmpX = Double.compare(b1.origin.x, b2.origin.x);
            if (cmpX != 0) return cmpX;
            int cmpZ = Double.compare(b1.origin.z, b2.origin.z);
            if (cmpZ != 0) return cmpZ;
            return Double.compare(b1.origin.y, b2.origin.y);
        });

        // Appending after the lasers gives them priority: with 5 lasers and 20 beacons, slots 0 to
        // 4 are lasers and slots 5 to 15 are the first eleven beacons in sorted order.
        beams.addAll(beaconBeams);

        // Populate shader arrays
        int count = Math.min(16, beams.size());
        // The count is capped at sixteen to match the array sizes.
        shaderCount = count;
        for (int i = 0; i < count; i++) {
            BeamData b = beams.get(i);
            shaderOrigins[i * 3] = (float) b.origin.x;
            shaderOrigins[i * 3 + 1] = (float) b.origin.y;
            shaderOrigins[i * 3 + 2] = (float) b.origin.z;

            shaderDirs[i * 3] = (float) b.dir.x;
            shaderDirs[i * 3 + 1] = (float) b.dir.y;
            shaderDirs[i * 3 + 2] = (float) b.dir.z;

            shaderLengths[i] = b.length;

            shaderColors[i * 3] = b.color[0];
            shaderColors[i * 3 + 1] = b.color[1];
            shaderColors[i * 3 + 2] = b.color[2];
        }
    }

    /**
     * The color is resolved by reflection: the first matching public no-argument method that
     * returns a float array of at least three entries, or an ARGB Integer with alpha dropped,
     * decides the color. Anything else, including exceptions, gives white.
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
        } catch (Exception e) {
            // ignore
        }
        return new float[]{ 1, 1, 1 };
    }
}
