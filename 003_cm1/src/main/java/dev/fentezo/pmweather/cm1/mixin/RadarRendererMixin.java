/*
 * Draws the radar block's screen as a polar sweep in place of RadarRenderer's own render. The
 * sweep has 72 spokes, each split into range gates. For each cell, the storm list is sampled at
 * the cell's midpoint in world space. The cell is then coloured by the block's mode: radial
 * velocity, an infrared cloud-top temperature, or reflectivity over muted biome grass. It is drawn
 * as a flat quad just above the block. Strikes from LightningTracker are then laid over the same
 * unit disk as textured icons. Every one of these draws shares a single pushed pose.
 */
package dev.fentezo.pmweather.cm1.mixin;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import dev.fentezo.pmweather.block.RadarBlock;
import dev.fentezo.pmweather.block.entity.RadarBlockEntity;
import dev.fentezo.pmweather.cm1.ICm1Driven;
import dev.fentezo.pmweather.cm1.lightning.LightningTracker;
import dev.fentezo.pmweather.config.ClientConfig;
import dev.fentezo.pmweather.render.RadarRenderer;
import dev.fentezo.pmweather.util.ColorTables;
import dev.fentezo.pmweather.weather.Storm;
import dev.fentezo.pmweather.weather.WindEngine;

import java.awt.Color;
import java.util.List;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = RadarRenderer.class, remap = false)
public class RadarRendererMixin {

    /**
     * Runs before the renderer's body. Non-radar entities and radars without a level return early
     * and fall through to that body. Every other call ends in ci.cancel(), so only this drawing
     * appears.
     */
    @Inject(
        method = "render(Lnet/minecraft/world/level/block/entity/BlockEntity;FLcom/mojang/blaze3d/vertex/PoseStack;Lnet/minecraft/client/renderer/MultiBufferSource;II)V",
        at = @At("HEAD"),
        cancellable = true
    )
    private void renderPolarRadar(BlockEntity blockEntity, float partialTicks, PoseStack poseStack, MultiBufferSource buffer, int packedLight, int packedOverlay, CallbackInfo ci) {
        if (!(blockEntity instanceof RadarBlockEntity radar)) return;
        var level = radar.getLevel();
        if (level == null) return;

        ci.cancel();

        int resolution = ClientConfig.radarResolution;
        // Range is 2048 blocks, or 8192 with the range upgrade. scale converts radar units to
        // blocks: with a resolution of 100 and no upgrade, one unit is 20.48 blocks.
        double range = 2048.0 * (radar.hasRangeUpgrade ? 4.0 : 1.0);
        Vec3 radarCenter = radar.getBlockPos().getCenter();
        double scale = range / resolution;

        List<Storm> storms = radar.storms;
        // Falls back to reflectivity mode if reading RADAR_MODE from the block state throws.
        RadarBlock.Mode mode = RadarBlock.Mode.REFLECTIVITY;
        try {
            mode = radar.getBlockState().getValue(RadarBlock.RADAR_MODE);
        } catch (Exception e) {}

        // Every sweep cell goes into this single debugQuads buffer. The pose pushed here is also
        // used by the lightning icons and is popped only at the end, so no return may be added
        // between push and pop.
        VertexConsumer consumer = buffer.getBuffer(RenderType.debugQuads());
        poseStack.pushPose();
        // Centres the display on the block's x/z middle and lifts it just above the block top.
        poseStack.translate(0.5, 1.01, 0.5);
        Matrix4f pose = poseStack.last().pose();

        // Spokes are 5 degrees wide and gates are 3 units deep. For a resolution of 100 this gives
        // ceil(33.33) = 34 gates. The last gate runs from 99 to 100 because r2 is clamped to the
        // resolution.
        int numSpokes = 72;
        double deltaAngle = 360.0 / numSpokes;
        double deltaR = 3.0; // range gate step in radar resolution units
        int numGates = (int) Math.ceil(resolution / deltaR);

        for (int iTheta = 0; iTheta < numSpokes; iTheta++) {
            double angle1 = Math.toRadians(iTheta * deltaAngle);
            double angle2 = Math.toRadians((iTheta + 1) * deltaAngle);
            double cos1 = Math.cos(angle1);
            double sin1 = Math.sin(angle1);
            double cos2 = Math.cos(angle2);
            double sin2 = Math.sin(angle2);

            for (int iR = 0; iR < numGates; iR++) {
                double r1 = iR * deltaR;
                double r2 = Math.min((iR + 1) * deltaR, resolution);
                if (r1 >= resolution) break;

                double rMid = (r1 + r2) * 0.5;
                double angleMid = (angle1 + angle2) * 0.5;
                
                // The sample point is the cell's polar midpoint converted to blocks. For spoke 0,
                // gate 0: rMid 1.5 and angleMid 2.5 degrees give relX ≈ 1.499, which is about 30.7
                // blocks east of centre at scale 20.48.
                double relX = rMid * Math.cos(angleMid);
                double relZ = rMid * Math.sin(angleMid);
                double sampleX = radarCenter.x + relX * scale;
                double sampleZ = radarCenter.z + relZ * scale;

                // Sample at the radar's altitude
                Vec3 samplePos = new Vec3(sampleX, radarCenter.y, sampleZ);
                
                // These reset for every cell. With no storms they stay zero, and the cell shows no
                // return in any mode.
                float stormRef = 0f;
                float radialVel = 0f;
                float maxCloudTop = 0f;
                float maxWindspeed = 0f;

                if (storms != null && !storms.isEmpty()) {
                    for (var storm : storms) {
                        if (storm == null) continue;
                        // 1. Track maximum windspeed and cloud top height across all storms
                        if (storm.windspeed > maxWindspeed) {
                            maxWindspeed = storm.windspeed;
                        }
                        // Cloud top is read only from storms whose isCm1Driven() is true. If none
                        // report one, maxCloudTop stays zero and IR mode falls back to the
                        // reflectivity estimate. maxWindspeed, by contrast, is taken over all
                        // storms whether or not they return anything at this cell.
                        if (storm instanceof ICm1Driven cmStorm && cmStorm.isCm1Driven()) {
                            float cTop = cmStorm.getCm1CloudTopHeight(samplePos);
                            if (cTop > maxCloudTop) {
                                maxCloudTop = cTop;
                            }
                        }
                        
                        // 2. Process reflectivity and radial velocity of the strongest return
                        float ref = storm.getRadarReflectivityReturn(radar, samplePos);
                        // The strict comparison means radialVel always comes from the storm with
                        // the strongest return. On a tie the earlier storm in the list wins, and
                        // returns of zero or below are never used.
                        if (ref > stormRef) {
                            stormRef = ref;
                            boolean isCm1 = storm instanceof ICm1Driven cmStorm2 && cmStorm2.isCm1Driven();
                            Vec3 sampledWind = null;
                            if (isCm1) {
                                sampledWind = storm.getBaseWind(samplePos);
                                // A wind that is missing, or has a squared length of 0.0001 or
                                // less, is replaced by the storm's own velocity, or by zero if
                                // that is null.
                                if (sampledWind == null || sampledWind.lengthSqr() <= 0.0001) {
                                    sampledWind = storm.velocity != null ? storm.velocity : Vec3.ZERO;
                                }
                            } else {
                                // Sample wind just above the build height
                                Vec3 stormSamplePos = new Vec3(sampleX, level.getMaxBuildHeight() + 1, sampleZ);
                                // Storms without CM1 data take their wind from WindEngine one
                                // block above build height, not at the radar's altitude.
                                sampledWind = WindEngine.getWind(stormSamplePos, level, false, false, false);
                                if (sampledWind == null || sampledWind.lengthSqr() <= 0.0001) {
                                    sampledWind = storm.velocity != null ? storm.velocity : Vec3.ZERO;
                                }
                            }
                            if (sampledWind == null) sampledWind = Vec3.ZERO;
                            // The radial direction is horizontal, pointing from the radar toward
                            // the sample. A positive dot product means air moving away from the
                            // radar, and the wind's vertical part is ignored. rMid is at least 1.5
                            // units, so this vector has length of at least 1.5 before normalising.
                            Vec3 radDir = new Vec3(relX, 0, relZ);
                            if (radDir.lengthSqr() > 0.0001) {
                                radDir = radDir.normalize();
                            } else {
                                radDir = new Vec3(1, 0, 0); // fallback for center
                            }
                            radialVel = (float) sampledWind.dot(radDir);
                        }
                    }
                }

                Color quadColor;
                if (mode == RadarBlock.Mode.VELOCITY) {
                    // With no return the cell is opaque black, whatever the wind.
                    if (stormRef <= 0.0f) {
                        quadColor = new Color(0, 0, 0, 255);
                    } else {
                        // Scale radial velocity for the velocity color table
                        quadColor = ColorTables.getVelocity(radialVel * 0.4f);
                    }
                } else if (mode == RadarBlock.Mode.IR) {
                    float effectiveCloudTop = maxCloudTop;
                    // Worked example: stormRef 0.5 and maxWindspeed 60 give windFactor 1.5.
                    // pow(0.5, 1.4) ≈ 0.379, so the base height is about 5963. The cloud top is
                    // then about 8944.
                    if (effectiveCloudTop <= 0.0f && stormRef > 0.0f) {
                        // Estimate cloud top from reflectivity, raised for faster storm winds
                        float windFactor = 1.0f + Math.min(1.1f, maxWindspeed / 120.0f); // up to 2.1x height
                        float baseHeight = 3500f + (float) Math.pow((double) stormRef, 1.4) * 6500f;
                        effectiveCloudTop = baseHeight * windFactor;
                    }
                    if (effectiveCloudTop > 0.0f) {
                        // Simulate tropospheric lapse rate: 6.5°C per km up to 11km, then 2.5°C per km above
                        float heightKm = effectiveCloudTop / 1000.0f;
                        float tempC;
                        // The two branches meet at 11 km, where both give −51.5. The 8.944 km
                        // example gives 20 − 58.1 ≈ −38.1.
                        if (heightKm <= 11.0f) {
                            tempC = 20.0f - 6.5f * heightKm; // 20°C at surface
                        } else {
                            float extraKm = heightKm - 11.0f;
                            tempC = -51.5f - extraKm * 2.5f; // lower lapse rate in stratosphere
                        }
                        quadColor = ColorTables.getIR(tempC);
                    } else {
                        quadColor = new Color(0, 0, 0, 255);
                    }
                } else {
                    // === SIMULATED BIOME BASE TERRAIN MAP (REFLECTIVITY MODE) ===
                    // Sample biome grass color at the sample's x/z coordinate
                    BlockPos bpos = new BlockPos((int) sampleX, level.getMaxBuildHeight() + 1, (int) sampleZ);
                    var biome = level.getBiome(bpos);
                    int grassRGB = biome.value().getGrassColor(bpos.getX(), bpos.getZ());
                    
                    // Blend grass color with black background for 50% muted brightness
                    Color terrainColor = ColorTables.lerp(0.5f, new Color(grassRGB), new Color(0, 0, 0));
                    
                    // Get color for dBZ where dBZ = stormRef * 60
                    quadColor = ColorTables.getReflectivity(stormRef * 60.0f, terrainColor);
                }

                // Converts the colour to the 0–1 floats the vertex consumer takes.
                float r = quadColor.getRed() / 255.0f;
                float g = quadColor.getGreen() / 255.0f;
                float b = quadColor.getBlue() / 255.0f;
                float a = quadColor.getAlpha() / 255.0f;

                // Dividing by resolution puts the outer ring at radius 1 in pose units. Corners
                // run r1→r2 along angle1, then r2→r1 along angle2, which outlines the cell as one
                // quad.
                float x1 = (float) (r1 * cos1 / resolution);
                float z1 = (float) (r1 * sin1 / resolution);
                float x2 = (float) (r2 * cos1 / resolution);
                float z2 = (float) (r2 * sin1 / resolution);
                float x3 = (float) (r2 * cos2 / resolution);
                float z3 = (float) (r2 * sin2 / resolution);
                float x4 = (float) (r1 * cos2 / resolution);
                float z4 = (float) (r1 * sin2 / resolution);

                consumer.addVertex(pose, x1, 0, z1).setColor(r, g, b, a).setLight(packedLight);
                consumer.addVertex(pose, x2, 0, z2).setColor(r, g, b, a).setLight(packedLight);
                consumer.addVertex(pose, x3, 0, z3).setColor(r, g, b, a).setLight(packedLight);
                consumer.addVertex(pose, x4, 0, z4).setColor(r, g, b, a).setLight(packedLight);
            }
        }

        // =====================================================================
        // RENDER LIGHTNING STRIKE ICONS ON TOP OF RADAR
        // =====================================================================
        var strikes = LightningTracker.getStrikesForRadar(radar);
        if (strikes != null && !strikes.isEmpty()) {
            // Icon texture locations are built only when there are strikes to draw.
            ResourceLocation cgTexture = ResourceLocation.fromNamespaceAndPath("pmweathercm1", "textures/gui/icons/cg.png");
            ResourceLocation icTexture = ResourceLocation.fromNamespaceAndPath("pmweathercm1", "textures/gui/icons/ic.png");
            
            for (var strike : strikes) {
                // Dividing by range lands on the same unit disk as the sweep. A cell at r units
                // lies r·scale = r·range/resolution blocks out and is drawn at r/resolution. For
                // example, a strike 1024 blocks east with no upgrade sits at localX 0.5.
                double dx = strike.worldPos.x - radarCenter.x;
                double dz = strike.worldPos.z - radarCenter.z;

                // Convert world coordinates to radar quad space [-1.0, 1.0]
                float localX = (float) (dx / range);
                float localZ = (float) (dz / range);

                // Check if strike is within the circular radar screen viewport
                if (localX * localX + localZ * localZ <= 1.0f) {
                    ResourceLocation tex = strike.isIC ? icTexture : cgTexture;
                    // A buffer is fetched per strike by its texture. Icons sit at height 0.015,
                    // above the sweep quads at 0.
                    VertexConsumer iconConsumer = buffer.getBuffer(RenderType.entityCutoutNoCull(tex));

                    float halfSize = 0.06f; // icon scale in the radar range space
                    // A fixed light value is used instead of packedLight, so the icons do not dim
                    // with the block's lighting.
                    int fullLight = 0xF000F0;

                    if (strike.isIC) {
                        // IC Cloud-to-Cloud - Draw an unrotated square icon
                        float x1 = localX - halfSize;
                        float z1_coord = localZ - halfSize;
                        float x2 = localX + halfSize;
                        float z2_coord = localZ + halfSize;

                        iconConsumer.addVertex(pose, x1, 0.015f, z1_coord).setColor(255, 255, 255, 255).setUv(0.0f, 0.0f).setOverlay(packedOverlay).setLight(fullLight).setNormal(0, 1, 0);
                        iconConsumer.addVertex(pose, x1, 0.015f, z2_coord).setColor(255, 255, 255, 255).setUv(0.0f, 1.0f).setOverlay(packedOverlay).setLight(fullLight).setNormal(0, 1, 0);
                        iconConsumer.addVertex(pose, x2, 0.015f, z2_coord).setColor(255, 255, 255, 255).setUv(1.0f, 1.0f).setOverlay(packedOverlay).setLight(fullLight).setNormal(0, 1, 0);
                        iconConsumer.addVertex(pose, x2, 0.015f, z1_coord).setColor(255, 255, 255, 255).setUv(1.0f, 0.0f).setOverlay(packedOverlay).setLight(fullLight).setNormal(0, 1, 0);
                    } else {
                        // Cloud-to-Ground - Draw a rotated square icon
                        // We align the icon with the direction pointing to the center of the radar
                        double targetAngle = Math.atan2(-localZ, -localX);
                        double rotAngle = targetAngle - Math.PI / 2.0;

                        float cos = (float) Math.cos(rotAngle);
                        float sin = (float) Math.sin(rotAngle);

                        float[] cx = {-halfSize, -halfSize,  halfSize,  halfSize};
                        float[] cz = {-halfSize,  halfSize,  halfSize, -halfSize};
                        float[] rx = new float[4];
                        float[] rz = new float[4];
                        // Each corner is rotated by the standard 2D rotation, then moved to the
                        // strike's position.
                        for (int k = 0; k < 4; k++) {
                            rx[k] = localX + (cx[k] * cos - cz[k] * sin);
                            rz[k] = localZ + (cx[k] * sin + cz[k] * cos);
                        }

                        iconConsumer.addVertex(pose, rx[0], 0.015f, rz[0]).setColor(255, 255, 255, 255).setUv(0.0f, 0.0f).setOverlay(packedOverlay).setLight(fullLight).setNormal(0, 1, 0);
                        iconConsumer.addVertex(pose, rx[1], 0.015f, rz[1]).setColor(255, 255, 255, 255).setUv(0.0f, 1.0f).setOverlay(packedOverlay).setLight(fullLight).setNormal(0, 1, 0);
                        iconConsumer.addVertex(pose, rx[2], 0.015f, rz[2]).setColor(255, 255, 255, 255).setUv(1.0f, 1.0f).setOverlay(packedOverlay).setLight(fullLight).setNormal(0, 1, 0);
                        iconConsumer.addVertex(pose, rx[3], 0.015f, rz[3]).setColor(255, 255, 255, 255).setUv(1.0f, 0.0f).setOverlay(packedOverlay).setLight(fullLight).setNormal(0, 1, 0);
                    }
                }
            }
        }

        // Matches the push made before the sweep.
        poseStack.popPose();

    }
}
