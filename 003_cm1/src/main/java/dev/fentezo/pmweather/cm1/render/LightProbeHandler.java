package dev.fentezo.pmweather.cm1.render;

import com.mojang.blaze3d.pipeline.RenderTarget;

import dev.fentezo.pmweather.cm1.lightning.LightningChannelGenerator;
import dev.fentezo.pmweather.weather.Lightning;
import dev.fentezo.pmweather.weather.WeatherHandlerClient;

import java.nio.FloatBuffer;

import net.minecraft.client.Minecraft;
import net.minecraft.world.phys.Vec3;

import org.lwjgl.BufferUtils;
import org.lwjgl.opengl.GL30;

/**
 * Reads a 1x1 light-probe pixel from a render target each frame
 * and exposes the sky transmittance values.
 */
public class LightProbeHandler {

    /**
     * One reusable RGBA float pixel. clear() before each read resets the position for
     * glReadPixels.
     */
    private static final FloatBuffer PIXEL_BUFFER = BufferUtils.createFloatBuffer(4);

    // Transmittance (alpha) from the overhead probe: 1 = fully open sky, 0 = fully blocked.
    private static float overheadTransmittance = 1.0f;

    // Smoothed sky-light multiplier and color multipliers
    private static float smoothedMultiplier = 1.0f;
    private static float smoothedR = 1.0f;
    private static float smoothedG = 1.0f;
    private static float smoothedB = 1.0f;

    // Lightning flash brightness [0 .. 1]
    private static float lightningFlashIntensity = 0.0f;

    /**
     * Reads the pixel at (0, 0) of the target's framebuffer to determine
     * how much sky is visible above the player.
     */
    public static void updateProbe(RenderTarget target) {
        // A negative id means the target has no framebuffer, so the previous probe values stay.
        if (target == null || target.frameBufferId < 0) return;

        try {
            GL30.glBindFramebuffer(GL30.GL_READ_FRAMEBUFFER, target.frameBufferId);
            PIXEL_BUFFER.clear();
            // Read a single RGBA float pixel at the origin
            GL30.glReadPixels(0, 0, 1, 1, GL30.GL_RGBA, GL30.GL_FLOAT, PIXEL_BUFFER);
            GL30.glBindFramebuffer(GL30.GL_READ_FRAMEBUFFER, 0);

            // Absolute get(i) reads are unaffected by the buffer position left after the read.
            float r = PIXEL_BUFFER.get(0);
            float g = PIXEL_BUFFER.get(1);
            float b = PIXEL_BUFFER.get(2);
            float alpha = PIXEL_BUFFER.get(3);
            // A non-finite sample leaves every stored value from the last good frame unchanged.
            // Infinite colour values are not rejected here but are clamped into [0.05, 1] below.
            if (Float.isNaN(alpha) || Float.isInfinite(alpha)) return;
            if (Float.isNaN(r) || Float.isNaN(g) || Float.isNaN(b)) return;

            overheadTransmittance = Math.max(0.0f, Math.min(1.0f, alpha));

            // Ambient multiplier: don't let it go completely black, but allow a
            // deeply cloudy system to push the minimum very low.
            float targetMultiplier = Math.max(0.12f, overheadTransmittance);
            // Each call closes 12% of the remaining gap. From 1.0 toward 0.12 the first step gives
            // 0.894, and half the gap closes in about 5.4 calls, so convergence speed depends on
            // the call rate.
            smoothedMultiplier += (targetMultiplier - smoothedMultiplier) * 0.12f;

            // Color: clamp to reasonable ranges so deep storms can still turn deep red/green/blue
            float targetR = Math.max(0.05f, Math.min(1.0f, r));
            float targetG = Math.max(0.05f, Math.min(1.0f, g));
            float targetB = Math.max(0.05f, Math.min(1.0f, b));

            // Uses the same 12% per-call smoothing as the multiplier.
            smoothedR += (targetR - smoothedR) * 0.12f;
            smoothedG += (targetG - smoothedG) * 0.12f;
            smoothedB += (targetB - smoothedB) * 0.12f;

        } catch (Exception e) {
            // Read failed — skip this frame
        }
    }

    /**
     * Compute the lightning flash intensity for this frame.
     *
     * Flash intensity = bolt flickerAlpha × distanceFalloff, taking the
     * strongest of all live strikes.
     */
    public static void updateLightningFlash(Minecraft mc, WeatherHandlerClient wh) {
        // Any missing input zeroes the flash rather than keeping the last frame's value.
        if (mc == null || mc.player == null || wh == null || wh.lightnings == null || wh.lightnings.isEmpty()) {
            lightningFlashIntensity = 0.0f;
            return;
        }

        Vec3 playerPos = mc.player.position();
        float maxFlash = 0.0f;

        // Reduce the ambient level at night so strikes reach further in the dark
        float ambient = getSkyLightMultiplier();
        if (mc.level != null) {
            float timeOfDay = mc.level.getTimeOfDay(1.0f);
            // sunHeight is 1 at time 0 and -1 at time 0.5. Below the horizon the factor is 1 +
            // 2·sunHeight, so ambient reaches 0 once sunHeight ≤ -0.5.
            float sunHeight = (float) Math.cos(timeOfDay * Math.PI * 2.0);
            if (sunHeight < 0.0f) {
                ambient *= Math.max(0.0f, 1.0f + sunHeight * 2.0f);
            }
        }

        // How far away lightning can ambiently light the scene.
        final float MAX_RADIUS = 420.0f;

        // Brighter ambient light shrinks the radius.
        float effectiveRadius = MAX_RADIUS * (1.0f - ambient * 0.643f);

        for (Lightning l : wh.lightnings) {
            if (l == null || l.dead || l.position == null) continue;

            double dist = playerPos.distanceTo(l.position);
            // Skipping the exact radius as well keeps distFactor above zero for every strike that
            // counts.
            if (dist >= effectiveRadius) continue;

            // Base falloff: strong near the strike, smooth decay with distance.
            float distFactor = (float) Math.max(0.0, 1.0 - (dist / effectiveRadius));
            // Power-law falloff keeps distant strikes from flooding the screen with light.
            float attenuation = (float) Math.pow(distFactor, 1.6);

            // Use the bolt's own flicker alpha so the flash tracks the bolt.
            float alpha = 1.0f;
            // A bolt is generated for every live strike each call. Any failure or null bolt leaves
            // alpha at full 1.0.
            try {
                LightningChannelGenerator.BoltData bolt =
                        LightningChannelGenerator.generateBolt(l, wh);
                if (bolt != null) alpha = bolt.flickerAlpha;
            } catch (Exception ignored) {}

            float flash = alpha * attenuation;
            if (flash > maxFlash) {
                maxFlash = flash;
            }
        }

        // The strongest single strike wins, so overlapping strikes never stack above 1.
        lightningFlashIntensity = maxFlash;
    }

    public static float getLightningFlashIntensity() {
        return lightningFlashIntensity;
    }

    /**
     * Returns the smoothed sky-light multiplier [0.12 .. 1.0].
     */
    public static float getSkyLightMultiplier() {
        // Reclamped on read, although the smoothing already stays within the targets' range.
        return Math.max(0.12f, Math.min(1.0f, smoothedMultiplier));
    }

    /** Red channel multiplier for ambient tint [0.05 .. 1.0] */
    public static float getRedMultiplier() { return Math.max(0.05f, Math.min(1.0f, smoothedR)); }
    /** Green channel multiplier for ambient tint [0.05 .. 1.0] */
    public static float getGreenMultiplier() { return Math.max(0.05f, Math.min(1.0f, smoothedG)); }
    /** Blue channel multiplier for ambient tint [0.05 .. 1.0] */
    public static float getBlueMultiplier() { return Math.max(0.05f, Math.min(1.0f, smoothedB)); }

    /**
     * Raw GL probe transmittance straight above the player [0 = blocked .. 1 = open].
     */
    public static float getOverheadTransmittance() {
        // Unsmoothed. It stays at 1.0 until the first valid probe read.
        return overheadTransmittance;
    }
}
