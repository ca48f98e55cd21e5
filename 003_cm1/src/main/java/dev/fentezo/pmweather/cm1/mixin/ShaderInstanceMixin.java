/*
 * Before any shader named rendertype_cutout is applied, feeds it the player's current wind from
 * WindEngine plus a wall-clock time. The wind is sent as a horizontal direction and a speed. If
 * there is no player or level, or the wind is null, fixed defaults are sent instead. Each uniform
 * is set only if that shader declares it.
 */
package dev.fentezo.pmweather.cm1.mixin;

import com.mojang.blaze3d.shaders.Uniform;

import dev.fentezo.pmweather.weather.WindEngine;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.ShaderInstance;
import net.minecraft.world.phys.Vec3;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(ShaderInstance.class)
public abstract class ShaderInstanceMixin {

    @Shadow
    public abstract String getName();

    @Shadow
    public abstract Uniform getUniform(String uniformName);

    /**
     * Runs at the head of apply, so the values are in place before the shader is applied.
     */
    @Inject(method = "apply", at = @At("HEAD"))
    private void pmwOnApplyShader(CallbackInfo ci) {
        String shaderName = getName();
        // Push wind state into the rendertype_cutout shader before it is applied
        if ("rendertype_cutout".equals(shaderName)) {
            Minecraft minecraft = Minecraft.getInstance();
            
            // Default fallback values
            float windX = 0.707f;
            float windZ = 0.707f;
            float windSpeed = 15.0f;

            if (minecraft.player != null && minecraft.level != null) {
                Vec3 playerPos = minecraft.player.position();
                // Extract real wind from the PMWeather wind engine
                Vec3 windVec = WindEngine.getWind(playerPos, minecraft.level);
                if (windVec != null) {
                    double len = windVec.length();
                    if (len > 0.001) {
                        // Direction comes from the normalised 3D wind. If the wind has a vertical
                        // part, the x/z pair is shorter than 1. A length of 0.001 or less keeps
                        // the default direction.
                        Vec3 norm = windVec.normalize();
                        windX = (float) norm.x;
                        windZ = (float) norm.z;
                    }
                    // Speed is the length times 3.6, floored at 10. A length of 2 gives 7.2, which
                    // is raised to 10; a length of 5 gives 18.
                    windSpeed = Math.max(10.0f, (float) (len * 3.6));
                }
            }

            // Wall-clock time in seconds, wrapped every 1000 seconds
            float wallClockSec = (System.currentTimeMillis() % 1000000L) / 1000.0f;

            // Send wind values to this shader instance's uniforms
            if (this.getUniform("WindVector") != null) {
                this.getUniform("WindVector").set(windX, windZ);
            }
            if (this.getUniform("WindSpeed") != null) {
                this.getUniform("WindSpeed").set(windSpeed);
            }
            if (this.getUniform("GameTime") != null) {
                this.getUniform("GameTime").set(wallClockSec);
            }
        }
    }
}
