/*
 * Replaces the growth, rain and lightning of a Storm with values replayed from a loaded CM1
 * dataset whenever cm1Driven is set, which onInit does for every Supercell. Each tick advances a
 * simulation clock, finds the pair of frames around it, interpolates the storm width, and moves
 * the storm by a velocity taken from the dataset metadata. After the last frame it fades the storm
 * out and marks it dead. Save, load and sync hooks carry the clock, subtype, motion and fade
 * between server and client, and the client eases its own clock toward the server value. Lightning
 * comes from per-cell charge built from an updraft-times-precipitation index, while block damage
 * hooks spare keyword-matched wooden blocks at low wind and send powerflash packets. Most of this
 * state is read and written while holding Cm1Helper.RENDER_LOCK.
 */
package dev.fentezo.pmweather.cm1.mixin;

import dev.fentezo.pmweather.PMWeather;
import dev.fentezo.pmweather.block.entity.RadarBlockEntity;
import dev.fentezo.pmweather.cm1.Cm1Data;
import dev.fentezo.pmweather.cm1.Cm1Helper;
import dev.fentezo.pmweather.cm1.ICm1Driven;
import dev.fentezo.pmweather.cm1.lightning.LightningTracker;
import dev.fentezo.pmweather.cm1.network.PowerflashPayload;
import dev.fentezo.pmweather.cm1.powerflash.PowerflashHandler;
import dev.fentezo.pmweather.networking.ModNetworking;
import dev.fentezo.pmweather.util.CachedNBTTagCompound;
import dev.fentezo.pmweather.weather.Storm;
import dev.fentezo.pmweather.weather.WeatherHandler;
import dev.fentezo.pmweather.weather.WeatherHandlerServer;
import dev.fentezo.pmweather.weather.storms.StormSpawnProperties;
import dev.fentezo.pmweather.weather.storms.Supercell;

import java.util.Random;
import java.util.concurrent.ThreadLocalRandom;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.network.PacketDistributor;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Mixin for Storm to inject CM1 simulation support.
 * When a storm is flagged as CM1-driven, it bypasses the default growth,
 * and retrieves its size, rain intensity, and lightning activity from the loaded CM1 dataset frames.
 */
@Mixin(value = Storm.class, remap = false)
public abstract class StormMixin implements ICm1Driven {

    /**
     * Shadowed Storm fields that the CM1 hooks read and overwrite directly. The tick sets width
     * and smoothWidth to the same interpolated value, so the base smoothing is left nothing to
     * catch up on.
     */
    @Shadow public float width;
    @Shadow public float smoothWidth;
    @Shadow public boolean isDying;
    @Shadow public int stage;
    @Shadow public float rainIntensity;
    @Shadow public int energy;
    @Shadow public int windspeed;
    @Shadow public boolean visualOnly;
    @Shadow public Vec3 position;
    @Shadow public Level level;
    @Shadow public WeatherHandler weatherHandler;
    @Shadow public long ID;
    @Shadow public boolean dead;

    /**
     * Gives the sync hooks the same cached compound that the base nbtSync methods read from and
     * write to.
     */
    @Shadow public abstract CachedNBTTagCompound getNBTCache();

    protected StormMixin() {} // explicit: javac 25 numbers an implicit constructor so that Mixin skips the initialisers below

    /**
     * Gate for every CM1 hook. It is false by default, set true for Supercell in onInit, restored
     * from NBT and sync, and cleared by the tick after 200 failed load attempts.
     */
    @Unique
    public boolean cm1Driven = false;

    /**
     * Key passed to Cm1Helper.getOrLoadSimulation. It is saved and synced, and setCm1Subtype also
     * nulls cm1Data so that the next tick or sync loads the matching frames.
     */
    @Unique
    public String cm1Subtype = "supercell_sim";

    /**
     * The dataset is never written to NBT. It is reloaded from cm1Subtype on construction, on a
     * client sync and in the tick retry loop, and while it is null the tick does nothing except
     * try to load it.
     */
    @Unique
    public Cm1Data cm1Data;

    /**
     * Advanced by 0.15 on every tick on both sides. At Minecraft's 20 ticks per second that
     * replays 3 simulation seconds for each real second.
     */
    @Unique
    public float cm1TimeElapsed = 0.0f; // In simulation seconds

    /**
     * Index of the earlier frame of the bracketing pair. Whenever there are at least two frames it
     * stays in 0..numFrames-2, so frames[k + 1] is always valid.
     */
    @Unique
    public int cm1Keyframe = 0;

    /**
     * Fraction of the way from frame cm1Keyframe to the next one, clamped to 0..1 and forced to 0
     * for NaN. Width, torn offsets, reflectivity and lightning all blend frames with it.
     */
    @Unique
    public float cm1Lerp = 0.0f;

    /**
     * Both move fields are added to position divided by 20 on every tick. They are derived on the
     * server by applyMoveFromData, and clients receive them through sync.
     */
    @Unique
    public float cm1MoveX = 0.0f; // Blocks per second

    @Unique
    public float cm1MoveZ = 0.0f; // Blocks per second

    /**
     * Counts ticks since the clock passed the last frame time. The first 600 hold full size, the
     * next 1200 fade linearly, and then the storm is marked dead.
     */
    @Unique
    public int cm1EndingTicks = 0;

    /**
     * Stays at 1 except during the end fade, where it falls linearly to 0. It is saved and synced
     * so clients can dim radar and precipitation together with the width.
     */
    @Unique
    public float cm1FadeMultiplier = 1.0f;

    /**
     * A value of -1 means no server time has arrived yet. The client tick corrects toward this
     * target only once it has been set, by a sync or by setCm1TimeElapsed.
     */
    @Unique
    private float cm1ServerTimeTarget = -1.0f;

    // Per-cell lightning charge state so that cells discharge independently
    @Unique private float[] cm1ChargeLevel;
    /**
     * These lightning arrays are indexed gy * hnx + gx over the half-resolution grid. They are
     * created lazily in onDoLightning and are not saved, so charge starts over after a reload.
     */
    @Unique private float[] cm1ChargeThreshold;
    @Unique private int[] cm1RefractoryTicks;
    @Unique private float[] cm1LpiSurface;
    @Unique private int cm1LpiKeyframe = -1;
    /**
     * Clock value at the previous onDoLightning call, used to work out how much simulation time
     * charge should accumulate over.
     */
    @Unique private float cm1PrevTimeElapsed = 0.0f;

    /**
     * Cancelling at HEAD means none of the base initFirstTime body runs, and only the ID is
     * assigned. nextLong(1, Long.MAX_VALUE) draws from 1 up to but excluding Long.MAX_VALUE, so
     * the loop never leaves the ID at 0.
     */
    @Inject(method = "initFirstTime", at = @At("HEAD"), cancellable = true)
    private void onInitFirstTime(CallbackInfo ci) {
        long randomId = 0;
        while (randomId == 0) {
            randomId = ThreadLocalRandom.current().nextLong(1, Long.MAX_VALUE);
        }
        this.ID = randomId;
        System.out.println("[PMWeather-CM1] Assigned random storm ID: " + this.ID);
        PMWeather.LOGGER.info("[PMWeather-CM1] Assigned random storm ID: {}", this.ID);
        ci.cancel();
    }

    /**
     * Runs before the base readData. Each key is read only when present, so a save without CM1
     * keys keeps the field defaults. updateKeyframeAndLerp returns early while cm1Data is null, so
     * width follows the saved clock only once data is loaded.
     */
    @Inject(method = "readData", at = @At("HEAD"))
    private void onReadData(CachedNBTTagCompound data, CallbackInfo ci) {
        synchronized (Cm1Helper.RENDER_LOCK) {
            if (data.getNewNBT().contains("ID")) {
                this.ID = data.getNewNBT().getLong("ID");
            }
            if (data.getNewNBT().contains("cm1TimeElapsed")) {
                this.cm1TimeElapsed = data.getFloat("cm1TimeElapsed");
            }
            if (data.getNewNBT().contains("cm1Driven")) {
                this.cm1Driven = data.getBoolean("cm1Driven");
            }
            if (data.getNewNBT().contains("cm1Subtype")) {
                this.cm1Subtype = data.getString("cm1Subtype");
            }
            if (data.getNewNBT().contains("cm1MoveX")) {
                this.cm1MoveX = data.getNewNBT().getFloat("cm1MoveX");
            }
            if (data.getNewNBT().contains("cm1MoveZ")) {
                this.cm1MoveZ = data.getNewNBT().getFloat("cm1MoveZ");
            }
            if (data.getNewNBT().contains("cm1FadeMultiplier")) {
                this.cm1FadeMultiplier = data.getNewNBT().getFloat("cm1FadeMultiplier");
            }
            this.updateKeyframeAndLerp();
        }
    }

    /**
     * Writes the same seven keys that onReadData looks for. A key renamed here must also be
     * renamed there and in both sync hooks.
     */
    @Inject(method = "addData", at = @At("HEAD"))
    private void onAddData(CachedNBTTagCompound data, CallbackInfo ci) {
        synchronized (Cm1Helper.RENDER_LOCK) {
            data.getNewNBT().putLong("ID", this.ID);
            data.getNewNBT().putFloat("cm1TimeElapsed", this.cm1TimeElapsed);
            data.getNewNBT().putBoolean("cm1Driven", this.cm1Driven);
            data.getNewNBT().putString("cm1Subtype", this.cm1Subtype);
            data.getNewNBT().putFloat("cm1MoveX", this.cm1MoveX);
            data.getNewNBT().putFloat("cm1MoveZ", this.cm1MoveZ);
            data.getNewNBT().putFloat("cm1FadeMultiplier", this.cm1FadeMultiplier);
        }
    }

    /**
     * Applies a server sync. On the client the server clock becomes only a target, and is adopted
     * outright only when the local clock is still exactly 0, as on first receipt. Any other side
     * takes the value directly. The dataset is then loaded if it is missing or the subtype
     * changed, and keyframe and width are recomputed.
     */
    @Inject(method = "nbtSyncFromServer", at = @At("HEAD"))
    private void onNbtSyncFromServer(CallbackInfo ci) {
        synchronized (Cm1Helper.RENDER_LOCK) {
            CachedNBTTagCompound data = this.getNBTCache();
            if (data.getNewNBT().contains("ID")) {
                this.ID = data.getNewNBT().getLong("ID");
            }
            if (data.getNewNBT().contains("cm1Driven")) {
                this.cm1Driven = data.getBoolean("cm1Driven");
            }
            boolean subtypeChanged = false;
            if (data.getNewNBT().contains("cm1Subtype")) {
                String newSubtype = data.getString("cm1Subtype");
                if (!newSubtype.equals(this.cm1Subtype)) {
                    this.cm1Subtype = newSubtype;
                    subtypeChanged = true;
                }
            }
            if (data.getNewNBT().contains("cm1TimeElapsed")) {
                float serverTime = data.getFloat("cm1TimeElapsed");
                float prevTime = this.cm1TimeElapsed;
                // A null level counts as server side here, so the clock is overwritten directly.
                boolean isClient = this.level != null && this.level.isClientSide();

                if (isClient) {
                    this.cm1ServerTimeTarget = serverTime;
                    // For example, a fresh client storm at 0 that receives 42.3 jumps straight to
                    // 42.3. A client already at 40 stays at 40 with target 42.3, and its tick
                    // closes the gap.
                    if (this.cm1TimeElapsed == 0.0f) {
                        this.cm1TimeElapsed = serverTime;
                    }
                } else {
                    this.cm1TimeElapsed = serverTime;
                    this.cm1ServerTimeTarget = serverTime;
                }

                // Debug: detect sudden time resets
                if (prevTime - serverTime > 5.0f) {
                    PMWeather.LOGGER.warn(
                        "[PMWeather-CM1] TIME RESET DETECTED on storm ID={} side={}: was {}, now {} (dropped by {})",
                        this.ID, isClient ? "CLIENT" : "SERVER", prevTime, serverTime, prevTime - serverTime);
                } else if (serverTime < 1.0f && prevTime > 5.0f) {
                    PMWeather.LOGGER.warn(
                        "[PMWeather-CM1] NEAR-ZERO SYNC on storm ID={} side={}: server sent {}, client had {}",
                        this.ID, isClient ? "CLIENT" : "SERVER", serverTime, prevTime);
                }
            }
            if (data.getNewNBT().contains("cm1MoveX")) {
                this.cm1MoveX = data.getNewNBT().getFloat("cm1MoveX");
            }
            if (data.getNewNBT().contains("cm1MoveZ")) {
                this.cm1MoveZ = data.getNewNBT().getFloat("cm1MoveZ");
            }
            if (data.getNewNBT().contains("cm1FadeMultiplier")) {
                this.cm1FadeMultiplier = data.getNewNBT().getFloat("cm1FadeMultiplier");
            }

            // Fast load the simulation data
            if (this.cm1Driven && (this.cm1Data == null || subtypeChanged)) {
                this.cm1Data = Cm1Helper.getOrLoadSimulation(this.cm1Subtype);
            }

            this.updateKeyframeAndLerp();
        }
    }

    /**
     * Copies the CM1 fields into the cache before the base sync runs, using the keys that
     * onNbtSyncFromServer reads back.
     */
    @Inject(method = "nbtSyncForClient", at = @At("HEAD"))
    private void onNbtSyncForClient(CallbackInfo ci) {
        synchronized (Cm1Helper.RENDER_LOCK) {
            CachedNBTTagCompound data = this.getNBTCache();
            data.getNewNBT().putLong("ID", this.ID);
            data.getNewNBT().putBoolean("cm1Driven", this.cm1Driven);
            data.getNewNBT().putString("cm1Subtype", this.cm1Subtype);
            data.getNewNBT().putFloat("cm1TimeElapsed", this.cm1TimeElapsed);
            data.getNewNBT().putFloat("cm1MoveX", this.cm1MoveX);
            data.getNewNBT().putFloat("cm1MoveZ", this.cm1MoveZ);
            data.getNewNBT().putFloat("cm1FadeMultiplier", this.cm1FadeMultiplier);
        }
    }

    /**
     * Incremented on each tick that still finds no data. On the 201st failed tick the check
     * passes, and CM1 mode is turned off for good for this storm.
     */
    @Unique
    public int cm1LoadRetries = 0;

    /**
     * Runs after the StormSpawnProperties constructor returns. Only Supercell instances become
     * driven here. A null properties object, handler or world counts as server side, so motion is
     * still derived from the data.
     */
    @Inject(method = "<init>(Ldev/fentezo/pmweather/weather/storms/StormSpawnProperties;)V", at = @At("RETURN"))
    private void onInit(StormSpawnProperties properties, CallbackInfo ci) {
        // Set this storm as CM1 driven if it is a Supercell
        if ((Object) this instanceof Supercell) {
            this.cm1Driven = true;

            // Load simulation data from cache
            this.cm1Data = Cm1Helper.getOrLoadSimulation(this.cm1Subtype);
            if (this.cm1Data != null) {
                System.out.println("[PMWeather-CM1] Storm initialized with CM1 simulation: " + this.cm1Subtype);
            } else {
                System.out.println("[PMWeather-CM1] CM1 simulation " + this.cm1Subtype + " not ready yet, will retry loading in tick.");
            }

            // Derive storm motion from simulation metadata (server side only).
            boolean isClientSide = properties != null && properties.weatherHandler != null
                    && properties.weatherHandler.getWorld() != null
                    && properties.weatherHandler.getWorld().isClientSide();
            if (!isClientSide && this.cm1Data != null) {
                this.applyMoveFromData();
            }
        }
    }

    /**
     * Cancelling the base growth leaves width to the onTick interpolation. Non-driven storms grow
     * normally.
     */
    @Inject(method = "doGrowth", at = @At("HEAD"), cancellable = true)
    private void onDoGrowth(CallbackInfo ci) {
        if (this.cm1Driven) {
            // Cancel default growth
            ci.cancel();
        }
    }

    /** Derives cm1MoveX/Z from the loaded simulation's metadata velocity. */
    @Unique
    private void applyMoveFromData() {
        if (this.cm1Data == null) return;
        // Block-local velocity: sqrt of speed, with axes swapped
        float vmove = this.cm1Data.vmove; // v drives Minecraft X
        // Speed is reduced to its square root over 1.7 while keeping its sign. For example, vmove
        // 4 gives sqrt 2 / 1.7 ≈ 1.18 blocks per second on X, and umove -9 gives -(3 / 1.7) × -1 ≈
        // +1.76 on Z. A zero component gives 0 because signum(0) is 0.
        this.cm1MoveX =  (float)(Math.sqrt(Math.abs(vmove)) / 1.7f) * Math.signum(vmove);
        float umove = this.cm1Data.umove; // u drives Minecraft -Z
        this.cm1MoveZ = -(float)(Math.sqrt(Math.abs(umove)) / 1.7f) * Math.signum(umove);
        PMWeather.LOGGER.info(
                "[PMWeather-CM1] Storm motion from metadata: umove={} vmove={} \u2192 cm1MoveX={} cm1MoveZ={}",
                umove, vmove, this.cm1MoveX, this.cm1MoveZ);
    }

    /**
     * Runs at the head of every base tick, before its own logic. A driven storm with no data only
     * retries the load and returns, so the clock does not advance until frames exist.
     */
    @Inject(method = "tick", at = @At("HEAD"))
    private void onTick(CallbackInfo ci) {
        if (!this.cm1Driven) return;

        // Guard shared state against concurrent render threads
        synchronized (Cm1Helper.RENDER_LOCK) {
            // Poll and set data if missing
            if (this.cm1Data == null) {
                this.cm1Data = Cm1Helper.getOrLoadSimulation(this.cm1Subtype);
                if (this.cm1Data == null) {
                    this.cm1LoadRetries++;
                    if (this.cm1LoadRetries > 200) {
                        System.err.println("[PMWeather-CM1] Simulation file " + this.cm1Subtype + " failed to load after 200 ticks. Disabling CM1-driven mode for this storm.");
                        this.cm1Driven = false;
                    }
                    return;
                }
                System.out.println("[PMWeather-CM1] CM1 simulation loaded successfully during retry loop: " + this.cm1Subtype);
                // Derive storm motion on server (clients use synced values via nbtSync)
                if (this.level != null && !this.level.isClientSide()) {
                    this.applyMoveFromData();
                }
            }

            // Advance simulation time
            boolean isClientSide = this.level != null && this.level.isClientSide();
            if (isClientSide) {
                // Advance at constant speed, then correct toward the server target if we have one
                this.cm1TimeElapsed += 0.15f;
                if (this.cm1ServerTimeTarget != -1.0f) {
                    float diff = this.cm1ServerTimeTarget - this.cm1TimeElapsed;
                    // If diff is huge, just snap (e.g., initial join or loop skip)
                    if (Math.abs(diff) > 5.0f) {
                        this.cm1TimeElapsed = this.cm1ServerTimeTarget;
                    } else {
                        // Gently correct drift toward server (adjust 5% per tick)
                        this.cm1TimeElapsed += diff * 0.05f;
                    }
                }
            } else {
                this.cm1TimeElapsed += 0.15f;
            }

            // At least two frames are needed because every interpolation below reads frames[k +
            // 1].
            int numFrames = this.cm1Data.numFrames;
            if (numFrames > 1) {
                // Find the current keyframe
                int k = 0;
                // Linear search that stops at numFrames - 2. With frame times 0, 60, 120 and 180
                // and a clock of 130, k ends at 2 and lerp is (130 - 120) / 60 ≈ 0.17. A clock of
                // 200 also gives k = 2, with lerp 1.33 clamped to 1, which holds the last frame.
                while (k < numFrames - 2 && this.cm1Data.frames[k + 1].time <= this.cm1TimeElapsed) {
                    k++;
                }
                this.cm1Keyframe = k;

                // Recompute interpolation factor
                float timeA = this.cm1Data.frames[k].time;
                float timeB = this.cm1Data.frames[k + 1].time;
                float dt = timeB - timeA;
                // Duplicate or out-of-order frame times would otherwise divide by zero or give a
                // negative fraction.
                if (dt <= 0.0f) {
                    this.cm1Lerp = 0.0f;
                } else {
                    this.cm1Lerp = (this.cm1TimeElapsed - timeA) / dt;
                }

                // Clamp lerp
                this.cm1Lerp = Math.max(0.0f, Math.min(1.0f, this.cm1Lerp));
                if (Float.isNaN(this.cm1Lerp) || Float.isInfinite(this.cm1Lerp)) {
                    this.cm1Lerp = 0.0f;
                }

                // Interpolate size (tornWidth)
                float widthA = this.cm1Data.frames[k].tornWidth;
                float widthB = this.cm1Data.frames[k + 1].tornWidth;
                float targetWidth = widthA * (1.0f - this.cm1Lerp) + widthB * this.cm1Lerp;
                // A frame holding NaN width falls back to a width of 15 rather than passing NaN on
                // to rendering.
                if (Float.isNaN(targetWidth) || Float.isInfinite(targetWidth)) targetWidth = 15.0f;

                // Simulation end logic: let radar/precip fade smoothly, then despawn
                boolean pastEnd = this.cm1TimeElapsed >= this.cm1Data.frames[numFrames - 1].time;
                if (pastEnd) {
                    this.cm1EndingTicks++;
                    if (this.cm1EndingTicks >= 600) {
                        // After 30s, start setting to dying (begin fade)
                        this.isDying = true;
                    }

                    // Linear fade of precipitation/radar
                    int fadeTicks = this.cm1EndingTicks - 600;
                    if (fadeTicks > 0) {
                        float fadeProgress = Math.min((float) fadeTicks / 1200.0f, 1.0f); // 1 min fade period
                        targetWidth *= (1.0f - fadeProgress);
                        this.cm1FadeMultiplier = 1.0f - fadeProgress;
                        if (fadeTicks >= 1200) {
                            this.dead = true;
                        }
                    } else {
                        this.cm1FadeMultiplier = 1.0f;
                    }
                } else {
                    this.cm1FadeMultiplier = 1.0f;
                }

                // Both fields get the same value so the base smoothing does not lag behind the
                // simulation.
                this.width = targetWidth;
                this.smoothWidth = targetWidth;

                // Move the storm by its simulation-derived motion
                if (this.position != null) {
                    // A cm1MoveX of 1.2 moves the storm 0.06 blocks per tick. Movement only
                    // happens inside this branch, so storms with fewer than two frames stay still.
                    this.position = this.position.add(
                        this.cm1MoveX / 20.0,
                        0,
                        this.cm1MoveZ / 20.0
                    );
                }
            } else {
                // With one or no frames, the keyframe and lerp reset while width, motion and the
                // end fade are left untouched.
                this.cm1Keyframe = 0;
                this.cm1Lerp = 0.0f;
            }
        }
    }

    /**
     * Repeats the keyframe search, lerp and width steps of onTick without advancing the clock,
     * moving or fading. It runs after the clock or data change so the getters agree at once. Java
     * monitors are reentrant, so callers that already hold RENDER_LOCK can call it.
     */
    @Unique
    private void updateKeyframeAndLerp() {
        if (!this.cm1Driven || this.cm1Data == null) return;

        synchronized (Cm1Helper.RENDER_LOCK) {
            int numFrames = this.cm1Data.numFrames;
            if (numFrames > 1) {
                int k = 0;
                while (k < numFrames - 2 && this.cm1Data.frames[k + 1].time <= this.cm1TimeElapsed) {
                    k++;
                }
                this.cm1Keyframe = k;

                float timeA = this.cm1Data.frames[k].time;
                float timeB = this.cm1Data.frames[k + 1].time;
                float dt = timeB - timeA;
                if (dt <= 0.0f) {
                    this.cm1Lerp = 0.0f;
                } else {
                    this.cm1Lerp = (this.cm1TimeElapsed - timeA) / dt;
                }
                this.cm1Lerp = Math.max(0.0f, Math.min(1.0f, this.cm1Lerp));
                if (Float.isNaN(this.cm1Lerp) || Float.isInfinite(this.cm1Lerp)) {
                    this.cm1Lerp = 0.0f;
                }

                float widthA = this.cm1Data.frames[k].tornWidth;
                // k is at most numFrames - 2 here, so this index is frames[k + 1].
                float widthB = this.cm1Data.frames[Math.min(k + 1, numFrames - 1)].tornWidth;
                float targetWidth = widthA * (1.0f - this.cm1Lerp) + widthB * this.cm1Lerp;
                if (Float.isNaN(targetWidth) || Float.isInfinite(targetWidth)) targetWidth = 15.0f;

                this.width = targetWidth;
                this.smoothWidth = targetWidth;
            } else {
                this.cm1Keyframe = 0;
                this.cm1Lerp = 0.0f;
            }
        }
    }

    @Override
    public boolean isCm1Driven() {
        return this.cm1Driven;
    }

    @Override
    public void setCm1Driven(boolean driven) {
        // Only flips the flag. Data is loaded by the next tick or sync, and motion by the tick
        // retry path only if cm1Data was still null.
        this.cm1Driven = driven;
    }

    @Override
    public String getCm1Subtype() {
        return this.cm1Subtype;
    }

    @Override
    public void setCm1Subtype(String subtype) {
        // Clearing the data forces the tick or the next sync to load frames for the new subtype.
        this.cm1Subtype = subtype;
        this.cm1Data = null;
    }

    @Override
    public float getCm1TimeElapsed() {
        return this.cm1TimeElapsed;
    }

    @Override
    public void setCm1TimeElapsed(float timeElapsed) {
        // Sets both the clock and the client target, so the tick neither snaps nor drifts away
        // from the new value.
        synchronized (Cm1Helper.RENDER_LOCK) {
            this.cm1TimeElapsed = timeElapsed;
            this.cm1ServerTimeTarget = timeElapsed;
            this.updateKeyframeAndLerp();
        }
    }

    @Override
    public Cm1Data getCm1Data() {
        return this.cm1Data;
    }

    @Override
    public void setCm1Data(Cm1Data data) {
        // Recomputes under the lock so the keyframe, lerp and width match the new frames
        // immediately.
        synchronized (Cm1Helper.RENDER_LOCK) {
            this.cm1Data = data;
            this.updateKeyframeAndLerp();
        }
    }

    @Override
    public int getCm1Keyframe() {
        return this.cm1Keyframe;
    }

    @Override
    public float getCm1LerpFactor() {
        return this.cm1Lerp;
    }

    /**
     * Blends tornU between the bracketing frames. With no data, or a keyframe past the end, it
     * returns 0.5. The upper index is clamped so the last frame pairs with itself.
     */
    @Override
    public float getCm1TornOffsetX() {
        if (this.cm1Data != null && this.cm1Keyframe < this.cm1Data.numFrames) {
            float offsetUA = this.cm1Data.frames[this.cm1Keyframe].tornU;
            float offsetUB = this.cm1Data.frames[Math.min(this.cm1Keyframe + 1, this.cm1Data.numFrames - 1)].tornU;
            return offsetUA * (1.0f - this.cm1Lerp) + offsetUB * this.cm1Lerp;
        }
        return 0.5f;
    }

    @Override
    public float getCm1TornOffsetZ() {
        if (this.cm1Data != null && this.cm1Keyframe < this.cm1Data.numFrames) {
            float offsetVA = this.cm1Data.frames[this.cm1Keyframe].tornV;
            float offsetVB = this.cm1Data.frames[Math.min(this.cm1Keyframe + 1, this.cm1Data.numFrames - 1)].tornV;
            return offsetVA * (1.0f - this.cm1Lerp) + offsetVB * this.cm1Lerp;
        }
        return 0.5f;
    }

    @Override
    public float getCm1FadeMultiplier() {
        return this.cm1FadeMultiplier;
    }

    /**
     * Maps a world position into normalized grid coordinates by dividing the offset from the storm
     * by 10150 and negating Z, then shifts by the interpolated torn offset. The result is the
     * higher of the reflectivity-based and precipitation-based tops, times an edge fade. Points
     * beyond 0.15 outside the 0..1 square return 0.
     */
    @Override
    public float getCm1CloudTopHeight(Vec3 worldPos) {
        if (!this.cm1Driven || this.cm1Data == null || this.position == null) return 0.0f;

        Vec3 relPos = worldPos.subtract(this.position);
        float cm1Scale = 10150.0f;
        float localU = (float) (relPos.x / cm1Scale);
        float localV = - (float) (relPos.z / cm1Scale);

        int keyframe = this.cm1Keyframe;
        float lerp = this.cm1Lerp;

        int numFrames = this.cm1Data.numFrames;
        // A keyframe left over from a larger dataset could index past the end of the frames, so it
        // returns 0 in that case.
        if (numFrames < 1 || keyframe >= numFrames) return 0.0f;

        float offsetUA = this.cm1Data.frames[keyframe].tornU;
        float offsetUB = this.cm1Data.frames[Math.min(keyframe + 1, numFrames - 1)].tornU;
        float offsetVA = this.cm1Data.frames[keyframe].tornV;
        float offsetVB = this.cm1Data.frames[Math.min(keyframe + 1, numFrames - 1)].tornV;

        float offsetU = offsetUA * (1.0f - lerp) + offsetUB * lerp;
        float offsetV = offsetVA * (1.0f - lerp) + offsetVB * lerp;

        localU += offsetU;
        localV += offsetV;

        // Distance outside the unit square on the worse axis. For example, localU 1.06 gives
        // edgeDist 0.06 and edgeFade 0.6, and sampling uses the clamped U of 1.
        float edgeDist = 0.0f;
        if (localU < 0.0f) edgeDist = Math.max(edgeDist, -localU);
        if (localU > 1.0f) edgeDist = Math.max(edgeDist, localU - 1.0f);
        if (localV < 0.0f) edgeDist = Math.max(edgeDist, -localV);
        if (localV > 1.0f) edgeDist = Math.max(edgeDist, localV - 1.0f);

        if (edgeDist > 0.15f) return 0.0f;

        float clampU = Math.max(0.0f, Math.min(1.0f, localU));
        float clampV = Math.max(0.0f, Math.min(1.0f, localV));
        float edgeFade = 1.0f - (edgeDist / 0.15f);

        // 1. DBZ tops
        byte[] dbzA = this.cm1Data.frames[keyframe].dbz;
        byte[] dbzB = this.cm1Data.frames[Math.min(keyframe + 1, numFrames - 1)].dbz;
        float dbzTopHeight = 0.0f;
        if (dbzA != null && dbzB != null) {
            float dbzAVal = Cm1Helper.sampleGrid(dbzA, this.cm1Data.nx, this.cm1Data.ny, 1, clampU, clampV, 0.0f, false);
            float dbzBVal = Cm1Helper.sampleGrid(dbzB, this.cm1Data.nx, this.cm1Data.ny, 1, clampU, clampV, 0.0f, false);
            float dbzVal = dbzAVal * (1.0f - lerp) + dbzBVal * lerp;
            if (dbzVal > 2.0f) {
                // Map reflectivity to an echo-top height
                float normDbz = (float) Math.pow(Math.min(1.0f, dbzVal / 255.0f), 1.8);
                dbzTopHeight = normDbz * 9000.0f + 4000.0f;
            }
        }

        // 2. Total Precip Q tops
        byte[] qA = this.cm1Data.frames[keyframe].cpuPrecip;
        byte[] qB = this.cm1Data.frames[Math.min(keyframe + 1, numFrames - 1)].cpuPrecip;
        float precipTopHeight = 0.0f;
        if (qA != null && qB != null) {
            int hnx = this.cm1Data.nx / 2;
            int hny = this.cm1Data.ny / 2;
            int hnz = this.cm1Data.nz / 2;
            for (int gz = hnz - 1; gz >= 0; gz--) {
                float wFrac = (float) gz / (hnz - 1);
                float valA = Cm1Helper.sampleGrid(qA, hnx, hny, hnz, clampU, clampV, wFrac, false);
                float valB = Cm1Helper.sampleGrid(qB, hnx, hny, hnz, clampU, clampV, wFrac, false);
                float val = valA * (1.0f - lerp) + valB * lerp;
                if (val > 0.2f) {
                    // The value adds up to one level of height. For example, gz 10 with val 25
                    // gives 10.5 levels, times a level height of 2 × dz, and a val of 50 or more
                    // adds a full level.
                    float fracGz = (float) gz + Math.min(1.0f, val / 50.0f);
                    precipTopHeight = fracGz * (this.cm1Data.dz * 2.0f);
                    break;
                }
            }
        }

        float maxTop = Math.max(dbzTopHeight, precipTopHeight);
        return maxTop * edgeFade;
    }

    /**
     * Runs after calcRain returns and overwrites whatever it computed, so driven storms always
     * report full rain intensity.
     */
    @Inject(method = "calcRain", at = @At("RETURN"))
    private void onCalcRain(CallbackInfo ci) {
        if (this.cm1Driven) {
            this.rainIntensity = 1.0f;
        }
    }

    @Shadow
    public abstract float getRadarReflectivityReturn(RadarBlockEntity radar, Vec3 pos);

    /**
     * Sums updraft speed times precipitation over the levels from round(4000 / dz) up to, but not
     * including, round(8000 / dz), capped at hnz. Arrays are laid out z-major as gz * hny * hnx +
     * gy * hnx + gx. For example, with dz 250 the levels run from 16 to 31. A windW byte of 64
     * with maxWind 50 gives 25.2 m/s, and with q 100 that level adds 2520.
     */
    @Unique
    private float calculateLPI(int gx, int gy, int hnx, int hny, int hnz, int keyframe, int numFrames, float lerp) {
        byte[] wA = this.cm1Data.frames[keyframe].windW;
        byte[] wB = this.cm1Data.frames[Math.min(keyframe + 1, numFrames - 1)].windW;
        byte[] qA = this.cm1Data.frames[keyframe].cpuPrecip;
        byte[] qB = this.cm1Data.frames[Math.min(keyframe + 1, numFrames - 1)].cpuPrecip;

        if (wA == null || qA == null || wB == null || qB == null) return 0.0f;

        float realDz = this.cm1Data.dz;
        int startZ = Math.max(0, Math.round(4000.0f / realDz));
        int endZ = Math.min(hnz, Math.round(8000.0f / realDz));

        float lpi = 0.0f;
        for (int gz = startZ; gz < endZ; gz++) {
            int idx = gz * (hny * hnx) + gy * hnx + gx;
            if (idx >= wA.length || idx >= qA.length) break;

            // Updraft speed in m/s
            float wValA = ((float) wA[idx] / 127.0f) * this.cm1Data.maxWind;
            float wValB = ((float) wB[idx] / 127.0f) * this.cm1Data.maxWind;
            float wVal = wValA * (1.0f - lerp) + wValB * lerp;

            if (wVal > 0.5f) { // 0.5 m/s updraft threshold
                // Precipitation bytes are read unsigned through & 0xFF, giving 0..255, while the
                // wind bytes above are signed, so downdrafts come out negative and fail the
                // threshold.
                float qValA = (float) (qA[idx] & 0xFF);
                float qValB = (float) (qB[idx] & 0xFF);
                float qVal = qValA * (1.0f - lerp) + qValB * lerp;

                lpi += wVal * qVal;
            }
        }
        return lpi;
    }

    /**
     * Cancels base lightning for every driven storm that has data, before the visualOnly and
     * client checks. Such storms only get lightning from this server-side code.
     */
    @Inject(method = "doLightning", at = @At("HEAD"), cancellable = true)
    private void onDoLightning(CallbackInfo ci) {
        if (!this.cm1Driven || this.cm1Data == null) return;
        ci.cancel();

        if (this.visualOnly) return;
        if (level.isClientSide()) return;

        int numFrames = this.cm1Data.numFrames;
        if (numFrames < 2) return;

        int nx = this.cm1Data.nx;
        int ny = this.cm1Data.ny;
        int hnx = nx / 2;
        int hny = ny / 2;
        int totalCells = hnx * hny;

        // Initialize/Resize independent cell states if needed
        if (this.cm1ChargeLevel == null || this.cm1ChargeLevel.length != totalCells) {
            this.cm1ChargeLevel = new float[totalCells];
            this.cm1ChargeThreshold = new float[totalCells];
            this.cm1RefractoryTicks = new int[totalCells];
            this.cm1LpiSurface = new float[totalCells];
            this.cm1LpiKeyframe = -1;
            this.cm1PrevTimeElapsed = this.cm1TimeElapsed;

            for (int i = 0; i < totalCells; i++) {
                // Stagger thresholds (0.7 to 1.5) to ensure independent strikes
                this.cm1ChargeThreshold[i] = 0.7f + PMWeather.RANDOM.nextFloat() * 0.8f;
                // Random initial charges within threshold
                this.cm1ChargeLevel[i] = PMWeather.RANDOM.nextFloat() * this.cm1ChargeThreshold[i];
                this.cm1RefractoryTicks[i] = 0;
            }
        }

        int keyframe = this.cm1Keyframe;
        float lerp = this.cm1Lerp;
        int hnz = this.cm1Data.nz / 2;

        // Recalculate LPI surface
        float maxLpi = 0.0f;
        int maxGx = 0, maxGy = 0;
        // The whole LPI surface is rebuilt on every call, at a cost of hnx × hny columns, each
        // scanned over its level range.
        for (int gy = 0; gy < hny; gy++) {
            for (int gx = 0; gx < hnx; gx++) {
                int idx = gy * hnx + gx;
                float val = calculateLPI(gx, gy, hnx, hny, hnz, keyframe, numFrames, lerp);
                this.cm1LpiSurface[idx] = val;
                if (val > maxLpi) {
                    maxLpi = val;
                    maxGx = gx;
                    maxGy = gy;
                }
            }
        }
        this.cm1LpiKeyframe = this.cm1Keyframe;
        PMWeather.LOGGER.info("[PMWeather-Lightning] Recalculated LPI surface. Max LPI: {} at ({}, {}). Keyframe: {}, Lerp: {}", maxLpi, maxGx, maxGy, keyframe, lerp);

        // A negative delta, such as a clock reset, or one above 5, such as a jump, is replaced by
        // 0.15, which is one tick of clock advance.
        float simTimeDelta = this.cm1TimeElapsed - this.cm1PrevTimeElapsed;
        this.cm1PrevTimeElapsed = this.cm1TimeElapsed;
        if (simTimeDelta < 0.0f || simTimeDelta > 5.0f) {
            simTimeDelta = 0.15f; // default fallback for ticks or jumps
        }

        // With an LPI of 10000 and a delta of 0.15, a cell gains 10000 × 2.2e-8 × 0.15 = 3.3e-5
        // charge per call.
        float chargeRate = 2.2e-8f; // Charge gained per unit LPI per simulation second
        float icChance = 0.75f;

        Random rand = PMWeather.RANDOM;
        ServerLevel serverLevel = (ServerLevel) level;

        float offsetUA = this.cm1Data.frames[keyframe].tornU;
        float offsetUB = this.cm1Data.frames[Math.min(keyframe + 1, numFrames - 1)].tornU;
        float offsetVA = this.cm1Data.frames[keyframe].tornV;
        float offsetVB = this.cm1Data.frames[Math.min(keyframe + 1, numFrames - 1)].tornV;
        float offsetU = offsetUA * (1.0f - lerp) + offsetUB * lerp;
        float offsetV = offsetVA * (1.0f - lerp) + offsetVB * lerp;

        // World blocks spanned by the grid width. For example, nx 200 and dx 250 give 5000.
        float cm1Scale = nx * this.cm1Data.dx / 10.0f;
        int dischargesThisTick = 0;
        int maxDischargesPerTick = 3; // Cap multiple strikes per tick to avoid flashbangs!

        // Advance cooling per cell
        for (int i = 0; i < totalCells; i++) {
            if (this.cm1RefractoryTicks[i] > 0) {
                this.cm1RefractoryTicks[i] = Math.max(0, this.cm1RefractoryTicks[i] - 10);
            }
        }

        // Evaluate strikes for cells
        int startIdx = rand.nextInt(totalCells); // Randomize start index to avoid raster scan bias
        for (int j = 0; j < totalCells; j++) {
            int i = (startIdx + j) % totalCells;
                // A cooling cell neither gains nor loses charge.
                if (this.cm1RefractoryTicks[i] > 0) continue;

                float cellLpi = this.cm1LpiSurface[i];
                // Charge builds only at an LPI of 200 or more. Below that it decays by 0.01 per
                // simulation second and never drops under 0.
                if (cellLpi >= 200.0f) {
                    this.cm1ChargeLevel[i] += cellLpi * chargeRate * simTimeDelta;
                } else {
                    this.cm1ChargeLevel[i] = Math.max(0.0f, this.cm1ChargeLevel[i] - 0.01f * simTimeDelta);
                }

                if (this.cm1ChargeLevel[i] >= this.cm1ChargeThreshold[i]) {
                    // The capped cell keeps exactly its threshold. On a later call it fires once
                    // any further charge arrives, or it decays below the threshold if its LPI has
                    // fallen under 200.
                    if (dischargesThisTick >= maxDischargesPerTick) {
                        // Cap reached. Keep charge level at threshold to attempt to discharge at the start of next tick.
                        this.cm1ChargeLevel[i] = this.cm1ChargeThreshold[i];
                        continue;
                    }

                    // Reset charge level and set refractory cooldown
                    this.cm1ChargeLevel[i] = 0.0f;
                    this.cm1RefractoryTicks[i] = 400 + rand.nextInt(801); // Randomized refractory to avoid flashbang spam
                    // Randomize next threshold
                    this.cm1ChargeThreshold[i] = 0.7f + rand.nextFloat() * 0.8f;

                    // Found an independent discharge location! Spawn it.
                    int gx = i % hnx;
                    int gy = i / hnx;
                    float localU = (float) gx / (hnx - 1);
                    float localV = (float) gy / (hny - 1);

                    float localU_raw = localU - offsetU;
                    float localV_raw = localV - offsetV;

                    double relX = localU_raw * cm1Scale;
                    double relZ = -localV_raw * cm1Scale;
                    double targetX = this.position.x + relX;
                    double targetZ = this.position.z + relZ;

                    dischargesThisTick++; // Increment discharge count for this tick

                    boolean isIC;
                    // An LPI below 4000 is always intracloud. At 4000 or more a strike is
                    // intracloud 75% of the time and cloud-to-ground otherwise.
                    if (cellLpi < 4000.0f) {
                        isIC = true;
                    } else {
                        isIC = rand.nextFloat() < icChance;
                    }

                    PMWeather.LOGGER.info("[PMWeather-Lightning] Spawning {} at cell ({}, {}) -> World ({}, {}). LPI: {}, threshold: {}", 
                        isIC ? "IC" : "CG", gx, gy, targetX, targetZ, cellLpi, this.cm1ChargeThreshold[i]);

                    if (isIC) {
                        // Intracloud (IC) flash
                        double offsetX = (rand.nextDouble() - 0.5) * 200.0;
                        double offsetZ = (rand.nextDouble() - 0.5) * 200.0;
                        double icX = targetX + offsetX;
                        double icZ = targetZ + offsetZ;
                        double icY = 190.0 + rand.nextDouble() * 210.0;

                        CompoundTag tag = new CompoundTag();
                        tag.putString("packetCommand", "WeatherData");
                        tag.putString("command", "syncICFlash");
                        CompoundTag dataTag = new CompoundTag();
                        dataTag.putDouble("positionX", icX);
                        dataTag.putDouble("positionY", icY);
                        dataTag.putDouble("positionZ", icZ);
                        tag.put("data", dataTag);

                        ModNetworking.serverSendToClientNear(tag, new Vec3(icX, icY, icZ), 6144.0, serverLevel);
                        LightningTracker.notifyRadarsOfStrike(serverLevel, new Vec3(icX, icY, icZ), true);
                    } else {
                        // Cloud-to-ground (CG) strike
                        double height;
                        // The casts truncate toward zero, so -3.7 becomes -3. Ground height comes
                        // from the MOTION_BLOCKING heightmap only when the chunk is loaded, and is
                        // fixed at 64 otherwise, so the strike never forces a chunk load.
                        BlockPos targetBlockPos = new BlockPos((int) targetX, 0, (int) targetZ);
                        if (serverLevel.hasChunkAt(targetBlockPos)) {
                            height = serverLevel.getHeightmapPos(Heightmap.Types.MOTION_BLOCKING, targetBlockPos).getY();
                        } else {
                            height = 64.0;
                        }
                        Vec3 strikePos = new Vec3(targetX, height, targetZ);
                        ((WeatherHandlerServer) this.weatherHandler).syncLightningNew(strikePos);
                        LightningTracker.notifyRadarsOfStrike(serverLevel, strikePos, false);
                    }
                }
            }
    }

    /**
     * These static fields hand the targeted block from the HEAD hook of doDamage to its RETURN
     * hook. They are shared by all storms and rely on each call's RETURN hook running right after
     * its HEAD hook.
     */
    @Unique private static BlockState cm1_pendingDamageState = null;
    @Unique private static BlockPos cm1_pendingDamagePos = null;

    /**
     * Remembers the block about to be damaged, and protects wood and light structural
     * blocks from damage while the damage wind speed is below 125.
     */
    @Inject(method = "doDamage", at = @At("HEAD"), cancellable = true)
    private void onDoDamage(LevelChunk chunk, BlockPos pos, double damageWindSpeed, float percAdj, int maxDepth, CallbackInfo ci) {
        // A null chunk or position returns without touching the pending fields.
        if (chunk == null || pos == null) return;
        BlockState state = chunk.getBlockState(pos);
        if (state.isAir()) {
            cm1_pendingDamageState = null;
            cm1_pendingDamagePos = null;
            return;
        }
        cm1_pendingDamageState = state;
        cm1_pendingDamagePos = pos;

        // Plain substring matching on the lowercased description ID, so any ID containing one of
        // these words counts. A damage wind speed of 124.9 spares the block, and 125 lets damage
        // go ahead.
        String id = state.getBlock().getDescriptionId().toLowerCase();
        boolean isWoodOrStructure = id.contains("log") || id.contains("plank") || id.contains("wood") 
                || id.contains("fence") || id.contains("slab") || id.contains("stairs") || id.contains("door") || id.contains("gate") 
                || id.contains("trapdoor");

        if (isWoodOrStructure && damageWindSpeed < 125.0) {
            // A cancel at HEAD returns before the body, so the RETURN hook does not run for this
            // call. The pending fields are cleared so a later RETURN hook cannot pick up this
            // block.
            cm1_pendingDamageState = null;
            cm1_pendingDamagePos = null;
            ci.cancel();
        }
    }

    /**
     * Spawns a localized powerflash visual effect client-side when specific blocks 
     * (such as utility transformers, power line utility poles, or electrical boxes) are destroyed by the storm.
     */
    @Inject(method = "doDamage", at = @At("RETURN"))
    private void onDoDamageReturn(LevelChunk chunk, BlockPos pos, double damageWindSpeed, float percAdj, int maxDepth, CallbackInfo ci) {
        // Both pending fields are read and cleared before any check, so each captured block is
        // used at most once whatever happens below.
        BlockState pre = cm1_pendingDamageState;
        BlockPos prePos = cm1_pendingDamagePos;
        cm1_pendingDamageState = null;
        cm1_pendingDamagePos = null;
        if (pre == null || prePos == null) return;
        
        if (this.level == null || this.level.isClientSide()) return;
        if (!(this.level instanceof ServerLevel serverLevel)) return;

        // Check if the block is a power structure trigger
        if (!PowerflashHandler.isPowerflashTrigger(pre)) return;

        // Trigger a visual powerflash spark explosion at the block's location
        double bx = prePos.getX() + 0.5;
        double by = prePos.getY() + 0.5;
        double bz = prePos.getZ() + 0.5;

        PowerflashPayload payload = new PowerflashPayload(bx, by, bz);
        // Send to all players near the flash
        for (ServerPlayer player : serverLevel.players()) {
            // Distance is horizontal only. Players within 256 blocks in X and Z receive the flash
            // at any height.
            double dx = player.getX() - bx;
            double dz = player.getZ() - bz;
            double dist2 = dx * dx + dz * dz;
            if (dist2 <= 65536.0) { // 256.0 blocks radius
                PacketDistributor.sendToPlayer(player, payload);
            }
        }

        PMWeather.LOGGER.debug("[PMWeather-Powerflash] Powerflash sent for {} at ({}, {}, {})", 
                pre.getBlock().getDescriptionId(), prePos.getX(), prePos.getY(), prePos.getZ());
    }

    /**
     * Global block strength overrides.
     */
    @Inject(method = "getBlockStrength", at = @At("HEAD"), cancellable = true)
    private static void onGetBlockStrength(Block block, Level level, BlockPos pos, CallbackInfoReturnable<Float> cir) {
        if (block == null) return;

        // Powerflash-defined electrical hardware gets a fixed strength of 3.0f.
        if (level != null && PowerflashHandler.isPowerflashBlock(level.getBlockState(pos))) {
            cir.setReturnValue(3.0f);
            return;
        }

        String id = block.getDescriptionId().toLowerCase();
        // Override leaves strength
        if (id.contains("leaves")) {
            cir.setReturnValue(50.0f);
        }
    }
}
