/*
 * Hooks the client weather handler to add CM1 lightning effects on top of its own behaviour. A
 * "syncICFlash" server message creates a client-side lightning at an adjusted position. Each
 * strike and each flash spawns a TLE through TleManager and notifies LightningTracker's radars,
 * with a flag telling the two kinds apart. Thunder volume from strikes is rescaled by horizontal
 * distance to the local player, and TleManager is ticked after each handler tick.
 */
package dev.fentezo.pmweather.cm1.mixin;

import dev.fentezo.pmweather.cm1.lightning.LightningTracker;
import dev.fentezo.pmweather.cm1.tle.TleManager;
import dev.fentezo.pmweather.weather.Lightning;
import dev.fentezo.pmweather.weather.WeatherHandlerClient;

import net.minecraft.client.Minecraft;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.Redirect;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = WeatherHandlerClient.class, remap = false)
public class WeatherHandlerClientMixin {

    @Inject(method = "nbtSyncFromServer", at = @At("HEAD"))
    private void onNbtSyncFromServer(CompoundTag nbt, CallbackInfo ci) {
        if (nbt == null) return;
        // Only the "syncICFlash" command is handled here; because this hook runs at HEAD without
        // cancelling, the original method still receives every message afterwards.
        String cmd = nbt.getString("command");
        CompoundTag data = nbt.getCompound("data");
        if ("syncICFlash".equals(cmd)) {
            double x = data.getDouble("positionX");
            double y = data.getDouble("positionY");
            double z = data.getDouble("positionZ");

            // Shift the flash position in 10-block steps until its positional hash reaches 0.5 (at most 50 tries)
            float px = (float) x;
            float pz = (float) z;
            // The hash is the fractional part of a scaled sine, so it lies in [0, 1). If all 50
            // tries miss, the flash ends up 500 blocks further along both X and Z, and Y never
            // changes.
            for (int attempt = 0; attempt < 50; attempt++) {
                double dot = px * 127.1D + pz * 311.7D;
                double sindot = Math.sin(dot) * 43758.5453123D;
                double hashRand = sindot - Math.floor(sindot);
                if (hashRand >= 0.5D) {
                    break;
                }
                px += 10.0f;
                pz += 10.0f;
            }

            Vec3 flashPos = new Vec3(px, y, pz);
            WeatherHandlerClient wh = (WeatherHandlerClient) (Object) this;
            try {
                Lightning l = new Lightning(flashPos, wh.getWorld());
                wh.lightnings.add(l);
                TleManager.spawnTle(flashPos, wh.getWorld());
                LightningTracker.notifyRadarsOfStrike(wh.getWorld(), flashPos, true);
            } catch (Exception ignored) {}
        }
    }

    @Inject(method = "strike", at = @At("HEAD"))
    private void onStrike(Vec3 pos, CallbackInfo ci) {
        WeatherHandlerClient wh = (WeatherHandlerClient) (Object) this;
        TleManager.spawnTle(pos, wh.getWorld());
        // Passes false, where the flash path passes true.
        LightningTracker.notifyRadarsOfStrike(wh.getWorld(), pos, false);
    }

    @Redirect(method = "strike",
              remap = false,
              at = @At(value = "INVOKE", target = "Lnet/minecraft/world/level/Level;playLocalSound(DDDLnet/minecraft/sounds/SoundEvent;Lnet/minecraft/sounds/SoundSource;FFZ)V", remap = true))
    private void redirectPlayLocalSound(Level level, double x, double y, double z, SoundEvent sound, SoundSource source, float volume, float pitch, boolean distanceDelay) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.player != null) {
            double dx = mc.player.getX() - x;
            double dz = mc.player.getZ() - z;
            double distXZ = Math.sqrt(dx * dx + dz * dz);
            if (distXZ >= 2000.0) return; // silent at 2000 blocks or more horizontally

            double fraction = distXZ / 2000.0;
            // volume falls off as (1 - fraction)^2.41
            double attenuation = Math.pow(1.0 - fraction, 2.41);
            volume = (float) (volume * attenuation);
        }
        level.playLocalSound(x, y, z, sound, source, volume, pitch, distanceDelay);
    }

    @Inject(method = "tick", at = @At("TAIL"))
    private void onTick(CallbackInfo ci) {
        TleManager.tick();
    }
}
