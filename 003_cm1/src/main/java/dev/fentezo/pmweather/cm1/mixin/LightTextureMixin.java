package dev.fentezo.pmweather.cm1.mixin;

import com.mojang.blaze3d.platform.NativeImage;

import dev.fentezo.pmweather.cm1.render.LightProbeHandler;

import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.texture.DynamicTexture;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Direct mixin into the vanilla light texture. Rescales the sky light portion
 * by the CM1 sky multipliers and blends in lightning flashes.
 */
@Mixin(LightTexture.class)
public abstract class LightTextureMixin {

    @Shadow
    @Final
    private DynamicTexture lightTexture;

    @Shadow
    @Final
    private NativeImage lightPixels;

    @Shadow
    private boolean updateLightTexture;

    @Inject(method = "updateLightTexture", at = @At("HEAD"))
    private void pmw$forceUpdate(float partialTicks, CallbackInfo ci) {
        // Forces vanilla to rebuild the pixels every frame while dimming or a flash is active.
        // Otherwise the TAIL pass would rescale pixels it had already scaled. The thresholds must
        // match the TAIL check.
        if (LightProbeHandler.getSkyLightMultiplier() < 0.999f
                || LightProbeHandler.getLightningFlashIntensity() > 0.001f) {
            this.updateLightTexture = true;
        }
    }

    @Inject(method = "updateLightTexture", at = @At("TAIL"))
    private void pmw$onUpdateLightTexture(float partialTicks, CallbackInfo ci) {
        float multiplier = LightProbeHandler.getSkyLightMultiplier();
        float flash = LightProbeHandler.getLightningFlashIntensity();

        // Apply only if CM1 has suppressed the sun or lightning flash is active
        if ((multiplier < 0.999f || flash > 0.001f) && this.lightPixels != null) {
            float multR = LightProbeHandler.getRedMultiplier();
            float multG = LightProbeHandler.getGreenMultiplier();
            float multB = LightProbeHandler.getBlueMultiplier();

            // Row 0 gets the flash blend too, so rewriting it first would corrupt the base the
            // other rows subtract.
            for (int y = 15; y >= 0; --y) { // row 0, the base of every row, is rewritten last
                float skyWeight = (float) y / 15.0f;
                // y=0 is always pure block light in Minecraft's row structure
                float dim = (y == 0) ? 0.0f : (1.0f - multiplier) * skyWeight;

                for (int x = 0; x < 16; ++x) {
                    int color = this.lightPixels.getPixelRGBA(x, y);

                    // Packing is red in the low byte and alpha in the top byte, matching the write
                    // below.
                    int red = color & 255;
                    int green = (color >> 8) & 255;
                    int blue = (color >> 16) & 255;
                    int alpha = (color >> 24) & 255;

                    // Block-only light for this column is at y=0
                    int baseColor = this.lightPixels.getPixelRGBA(x, 0);
                    int baseR = baseColor & 255;
                    int baseG = (baseColor >> 8) & 255;
                    int baseB = (baseColor >> 16) & 255;

                    // Pull sky exclusively from vanilla output relative to base color
                    float skyR = Math.max(0.0f, red - baseR);
                    float skyG = Math.max(0.0f, green - baseG);
                    float skyB = Math.max(0.0f, blue - baseB);

                    // Scale sky portion by CM1 multiplier and color hue
                    float relR = multR / Math.max(0.001f, multiplier);
                    float relG = multG / Math.max(0.001f, multiplier);
                    float relB = multB / Math.max(0.001f, multiplier);

                    float newSkyR = (y == 0) ? 0.0f : skyR * (1.0f - dim) * relR;
                    float newSkyG = (y == 0) ? 0.0f : skyG * (1.0f - dim) * relG;
                    float newSkyB = (y == 0) ? 0.0f : skyB * (1.0f - dim) * relB;

                    // Rebuild using decoupled block light
                    float currentR = (float) baseR + newSkyR;
                    float currentG = (float) baseG + newSkyG;
                    float currentB = (float) baseB + newSkyB;

                    // Blend toward white by the lightning flash intensity
                    if (flash > 0.001f) {
                        // Uneven weights tint the flash blue. At flash 1, blue reaches 255 while
                        // red keeps a tenth of its gap to 255.
                        currentR = currentR + (255.0f - currentR) * flash * 0.9f;
                        currentG = currentG + (255.0f - currentG) * flash * 0.95f;
                        currentB = currentB + (255.0f - currentB) * flash * 1.0f;
                    }

                    int finalR = Math.min(255, Math.max(0, Math.round(currentR)));
                    int finalG = Math.min(255, Math.max(0, Math.round(currentG)));
                    int finalB = Math.min(255, Math.max(0, Math.round(currentB)));

                    // Alpha is carried over unchanged.
                    int newColor = (finalR & 255) | (finalG & 255) << 8 | (finalB & 255) << 16 | alpha << 24;
                    this.lightPixels.setPixelRGBA(x, y, newColor);
                }
            }

            // Re-uploads so the texture in use holds the edited pixels.
            this.lightTexture.upload();
        }
    }
}
