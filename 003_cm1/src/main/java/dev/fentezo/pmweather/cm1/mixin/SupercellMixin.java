package dev.fentezo.pmweather.cm1.mixin;

import dev.fentezo.pmweather.PMWeather;
import dev.fentezo.pmweather.block.entity.RadarBlockEntity;
import dev.fentezo.pmweather.cm1.Cm1Data;
import dev.fentezo.pmweather.cm1.Cm1Helper;
import dev.fentezo.pmweather.cm1.ICm1Driven;
import dev.fentezo.pmweather.config.ServerConfig;
import dev.fentezo.pmweather.weather.Storm;
import dev.fentezo.pmweather.weather.WindEngine;
import dev.fentezo.pmweather.weather.storms.StormSpawnProperties;
import dev.fentezo.pmweather.weather.storms.Supercell;

import java.util.HashMap;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.Vec3;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Mixin that intercepts Supercell methods for CM1-driven storms.
 * When a storm is CM1-driven, these methods sample from CM1 NetCDF data
 * instead of using the original analytical formulas.
 */
@Mixin(value = Supercell.class, remap = false)
public abstract class SupercellMixin extends Storm {

	/**
	 * This constructor exists only to satisfy Storm's constructor signature.
	 */
	public SupercellMixin(StormSpawnProperties properties) {
		super(properties);
	}

	/**
	 * Wind damage around nearby players, based on the wind sampled at each player.
	 */
	@Inject(method = "tickServer", at = @At("HEAD"))
	private void onTickServer(BlockPos blockPos, CallbackInfo ci) {
		// Storms that are not CM1-driven fall through to the original tickServer unchanged.
		if (!(this instanceof ICm1Driven driven) || !driven.isCm1Driven())
			return;
		if (!ServerConfig.doDamage)
			return;
		// By default damage runs every tick. When damageEvery5thTick is set, it runs only on ticks
		// where tickCount is a multiple of 5.
		boolean damageThisTick = tickCount % 5 == 0 || !ServerConfig.damageEvery5thTick;
		if (!damageThisTick)
			return;

		if (!(this.level instanceof ServerLevel serverLevel))
			return;

		float percAdj = 0.01F;
		List<? extends Player> players = this.level.players();
		HashMap<ChunkPos, LevelChunk> chunkCache = new HashMap<>();

		for (Player player : players) {
			if (player.isCreative() || player.isSpectator())
				continue;

			// Check if player is within storm range (horizontal distance)
			double distToStorm = player.position().distanceTo(new Vec3(this.position.x, player.position().y, this.position.z));
			// The distance is horizontal only, because the storm centre is lifted to the player's
			// height first. The radius is stormSize * 20 blocks.
			if (distToStorm > ServerConfig.stormSize * 20)
				continue;

			// Get damage wind speed at player's position
			Vec3 playerPos = player.position();
			// Sample at player's position, slightly elevated to avoid ground
			Vec3 samplePos = new Vec3(playerPos.x, playerPos.y + 1, playerPos.z);

			Vec3 wind = WindEngine.getWind(samplePos, this.level, false, true, false, true);

			// Calculate DamageWindSpeed
			double windSpeed = wind.length();
			// The wind is treated as mph, matching getBaseWind below, which scales m/s by 2.23694.
			// For example, 20 mph is 8.94 m/s, which falls below the first 9 m/s band.
			double windSpeedMs = windSpeed * .44704; // Convert to m/s

			// These bands are continuous: each one starts where the previous one ends (30, 48,
			// 120, 140, 170, 190). For example, 11.5 m/s gives 48 and 20 m/s gives about 155.8.
			double damageWindSpeed;
			if (windSpeedMs < 9)
				damageWindSpeed = 0;
			else if (windSpeedMs < 11.5)
				damageWindSpeed = 30 + (windSpeedMs - 9) /  2.5 * 18;
			else if (windSpeedMs < 13.9)
				damageWindSpeed = 48 + (windSpeedMs - 11.5) / 2.4 * 72;
			else if (windSpeedMs < 15.0)
				damageWindSpeed = 120 + (windSpeedMs - 13.9) / 1.1 * 20;
			else if (windSpeedMs < 24.5)
				damageWindSpeed = 140 + (windSpeedMs - 15) / 9.5 * 30;
			else if (windSpeedMs < 32.7)
				damageWindSpeed = 170 + (windSpeedMs - 24.5) / 8.2 * 20;
			else
				damageWindSpeed = 190 + (windSpeedMs - 32.7) * 3;

			// Only apply damage if wind is strong enough
			if (damageWindSpeed < 30)
				continue;

			// Damage random surface blocks in the loaded 3x3 chunks around the player
			ChunkPos playerChunk = new ChunkPos(player.blockPosition());
			for (int dx = -1; dx <= 1; dx++) {
				for (int dz = -1; dz <= 1; dz++) {
					ChunkPos targetChunk = new ChunkPos(playerChunk.x + dx, playerChunk.z + dz);
					// Only chunks that are already loaded are touched, so the damage pass never
					// causes a chunk load.
					if (!serverLevel.hasChunk(targetChunk.x, targetChunk.z))
						continue;

					LevelChunk chunk;
					// Neighbouring players share chunks, so each chunk is fetched once per tick.
					if (chunkCache.containsKey(targetChunk)) {
						chunk = chunkCache.get(targetChunk);
					} else {
						chunk = serverLevel.getChunk(targetChunk.x, targetChunk.z);
						chunkCache.put(targetChunk, chunk);
					}

					// Process multiple positions in this chunk
					int attempts = 1;
					// Above 120, each extra 10 adds one attempt per chunk. For example, 150 gives
					// 4 attempts, or up to 36 across the 3x3 area.
					if (damageWindSpeed > 120)
						attempts = 1 + (int)((damageWindSpeed - 120) / 10);

					for (int i = 0; i < attempts; i++) {
						int bx = targetChunk.getMinBlockX() + PMWeather.RANDOM.nextInt(16);
						int bz = targetChunk.getMinBlockZ() + PMWeather.RANDOM.nextInt(16);
						// MOTION_BLOCKING gives the first position above the surface, so below()
						// is the topmost blocking block. In an empty column this can fall under
						// the world floor, which the bounds check rejects.
						BlockPos pos = serverLevel.getHeightmapPos(Heightmap.Types.MOTION_BLOCKING, new BlockPos(bx, 0, bz)).below();
						if (serverLevel.isInWorldBounds(pos)) {
							doDamage(chunk, pos, damageWindSpeed, percAdj, 16);
						}
					}
				}
			}
		}
	}

	/**
	 * Skip growth for CM1-driven storms
	 */
	@Inject(method = "doGrowth", at = @At("HEAD"), cancellable = true)
	private void onDoGrowth(CallbackInfo ci) {
		// Growth is cancelled so that the storm's size stays as set while CM1 data drives it.
		if (this instanceof ICm1Driven driven && driven.isCm1Driven()) {
			ci.cancel();
		}
	}

	/**
	 * Skip width update for CM1-driven storms
	 */
	@Inject(method = "doWidth", at = @At("HEAD"), cancellable = true)
	private void onDoWidth(CallbackInfo ci) {
		if (this instanceof ICm1Driven driven && driven.isCm1Driven()) {
			ci.cancel();
		}
	}

	/**
	 * getRadarReflectivityReturn: sample CM1 dbz grid directly
	 */
	@Inject(method = "getRadarReflectivityReturn", at = @At("HEAD"), cancellable = true)
	private void onGetRadarReflectivityReturn(RadarBlockEntity radarBlockEntity, Vec3 worldPos, CallbackInfoReturnable<Float> cir) {
		if (this instanceof ICm1Driven driven && driven.isCm1Driven()) {
			Cm1Data data = driven.getCm1Data();
			if (data == null) {
				cir.setReturnValue(0.0f);
				return;
			}

			// Convert world position to CM1 grid coordinates
			Vec3 relPos = worldPos.subtract(this.position);
			// 10150 blocks spans the whole [0,1] grid. For example, 5075 blocks east of the centre
			// gives U = 0.5. V is negated, so +Z (south) lowers V.
			float cm1Scale = 10150.0f; // CM1 domain horizontal scale
			float localU = (float)(relPos.x / cm1Scale);
			float localV = -(float)(relPos.z / cm1Scale);

			// Keyframe interpolation
			int keyframe = driven.getCm1Keyframe();
			float lerp = driven.getCm1LerpFactor();

			// Interpolated tornado offsets
			float offsetUA = data.frames[keyframe].tornU;
			// The next frame is clamped to the last one, so the final keyframe blends with itself.
			// The keyframe must lie in [0, numFrames - 1].
			float offsetUB = data.frames[Math.min(keyframe + 1, data.numFrames - 1)].tornU;
			float offsetVA = data.frames[keyframe].tornV;
			float offsetVB = data.frames[Math.min(keyframe + 1, data.numFrames - 1)].tornV;
			float offsetU = offsetUA * (1 - lerp) + offsetUB * lerp;
			float offsetV = offsetVA * (1 - lerp) + offsetVB * lerp;

			// The tornado offset shifts the sample point, so the tornado in the grid tracks the
			// storm position.
			localU += offsetU;
			localV += offsetV;

			// Check bounds
			if (!(localU >= 0 && localU <= 1.0f && localV >= 0 && localV <= 1.0f)) {
				cir.setReturnValue(0.0f);
				return;
			}

			// Sample dbz from CM1 grid (single vertical level)
			int dbzLevels = 1;
			byte[] dbzA = data.frames[keyframe].dbz;
			byte[] dbzB = data.frames[Math.min(keyframe + 1, data.numFrames - 1)].dbz;
			float valA = Cm1Helper.sampleGrid(dbzA, data.nx, data.ny, dbzLevels, localU, localV, 0.0f, false);
			float valB = Cm1Helper.sampleGrid(dbzB, data.nx, data.ny, dbzLevels, localU, localV, 0.0f, false);
			float rawVal = valA * (1 - lerp) + valB * lerp;

			// Fade radar edges
			float fadeU = 1.0f;
			// This is a linear ramp over the outer 15% on each axis. For example, U = 0.075 gives
			// 0.5, and the two axes multiply at corners.
			if (localU < 0.15f) fadeU = localU / 0.15f;
			else if (localU > 0.85f) fadeU = (1.0f - localU) / 0.15f;
			float fadeV = 1.0f;
			if (localV < 0.15f) fadeV = localV / 0.15f;
			else if (localV > 0.85f) fadeV = (1.0f - localV) / 0.15f;
			float edgeFade = Math.max(0.0f, Math.min(1.0f, fadeU * fadeV));
			rawVal *= edgeFade;

			// Convert byte to dBz: raw range 0-255 -> 0-60 dBz
			float netcdfDbz = (rawVal / 255.0f) * 60.0f;

			// Piecewise transfer that stretches reflectivity above 50 dBZ
			float rdbz;
			// Values 50 to 57 are stretched to 50 to 60, and 57 to 60 are stretched to 60 to 70.
			// The result can therefore reach 70 / 60 ≈ 1.17, and it is not capped at 1.
			if (netcdfDbz <= 50.0f)
				rdbz = netcdfDbz;
			else if (netcdfDbz <= 57.0f)
				rdbz = 50.0f + (netcdfDbz - 50.0f) * (10.0f / 7.0f);
			else
				rdbz = 60.0f + (netcdfDbz - 57.0f) * (10.0f / 3.0f);

			// Renormalize: divide by 60
			float returnVal = rdbz / 60.0f;

			// Apply fade
			float fade = driven.getCm1FadeMultiplier();
			cir.setReturnValue(Math.max(0.0f, returnVal * fade));
		}
	}

	/**
	 * getBaseWind: derive wind from CM1 u,v,w fields
	 */
	@Inject(method = "getBaseWind", at = @At("HEAD"), cancellable = true)
	private void onGetBaseWind(Vec3 pos, CallbackInfoReturnable<Vec3> cir) {
		if (this instanceof ICm1Driven driven && driven.isCm1Driven()) {
			Cm1Data data = driven.getCm1Data();
			if (data == null) {
				cir.setReturnValue(Vec3.ZERO);
				return;
			}

			// Convert world position to CM1 grid coordinates
			Vec3 relPos = pos.subtract(this.position);
			float cm1Scale = 10150.0f;
			float stormHeightVal = 3000.0f;
			float localU = (float)(relPos.x / cm1Scale);
			float localV = -(float)(relPos.z / cm1Scale);
			// Heights are clamped into the 3000-block column, so points above it sample the top
			// level and the W bounds check always passes.
			float localW = (float)((pos.y - this.position.y) / stormHeightVal);
			localW = Math.max(0.0f, Math.min(1.0f, localW));

			// Keyframe interpolation
			int keyframe = driven.getCm1Keyframe();
			float lerp = driven.getCm1LerpFactor();

			// Interpolated tornado offsets
			float offsetUA = data.frames[keyframe].tornU;
			float offsetUB = data.frames[Math.min(keyframe + 1, data.numFrames - 1)].tornU;
			float offsetVA = data.frames[keyframe].tornV;
			float offsetVB = data.frames[Math.min(keyframe + 1, data.numFrames - 1)].tornV;
			float offsetU = offsetUA * (1-lerp) + offsetUB * lerp;
			float offsetV = offsetVA * (1-lerp) + offsetVB * lerp;

			// Check bounds
			localU += offsetU;
			localV += offsetV;
			if (!(localU >= 0 && localU <= 1.0f && localV >= 0 && localV <= 1.0f && localW >= 0 && localW <= 1.0f)) {
				cir.setReturnValue(Vec3.ZERO);
				return;
			}

			// Sample CM1 wind, oriented by the storm's spin
			Vec3 wind = Cm1Helper.getWindVector(data, keyframe, lerp, localU, localV, localW, this.spin);

			// Guard against NaN/Infinite wind values
			if (Double.isNaN(wind.x) || Double.isNaN(wind.y) || Double.isNaN(wind.z) ||
					Double.isInfinite(wind.x) || Double.isInfinite(wind.y) || Double.isInfinite(wind.z)) {
				cir.setReturnValue(Vec3.ZERO);
				return;
			}

			// Apply fade and strength multiplier
			float fade = driven.getCm1FadeMultiplier();
			// The fade and the strength multiplier scale all three components together.
			cir.setReturnValue(wind.scale(fade * ServerConfig.squallStrengthMultiplier * 2.23694f)); // 2.23694 m/s → mph
		}
	}

	/**
	 * getTornadicWind: use the magnitude of the CM1 base wind
	 */
	@Inject(method = "getTornadicWind", at = @At("HEAD"), cancellable = true)
	private void onGetTornadicWind(Vec3 pos, boolean forParticles, CallbackInfoReturnable<Float> cir) {
		if (this instanceof ICm1Driven driven && driven.isCm1Driven()) {
			// This call goes through the getBaseWind handler above, so the magnitude is the CM1
			// wind in mph.
			Vec3 baseWind = getBaseWind(pos);
			cir.setReturnValue((float)baseWind.length());
		}
	}

	/**
	 * getPrecipitation: sample CM1 cpuPrecip grid
	 */
	@Inject(method = "getPrecipitation", at = @At("HEAD"), cancellable = true)
	private void onGetPrecipitation(Vec3 worldPos, CallbackInfoReturnable<Float> cir) {
		if (this instanceof ICm1Driven driven && driven.isCm1Driven()) {
			Cm1Data data = driven.getCm1Data();
			if (data == null) {
				cir.setReturnValue(0.0f);
				return;
			}

			// Convert world position to CM1 grid coordinates
			Vec3 relPos = worldPos.subtract(this.position);
			float cm1Scale = 10150.0f;
			float localU = (float)(relPos.x / cm1Scale);
			float localV = -(float)(relPos.z / cm1Scale);
			float localW = (float)((worldPos.y - this.position.y) / 3000.0);
			localW = Math.max(0.0f, Math.min(1.0f, localW));

			// Keyframe interpolation
			int keyframe = driven.getCm1Keyframe();
			float lerp = driven.getCm1LerpFactor();

			// Interpolated tornado offsets
			float offsetUA = data.frames[keyframe].tornU;
			float offsetUB = data.frames[Math.min(keyframe + 1, data.numFrames - 1)].tornU;
			float offsetVA = data.frames[keyframe].tornV;
			float offsetVB = data.frames[Math.min(keyframe + 1, data.numFrames - 1)].tornV;
			float offsetU = offsetUA * (1-lerp) + offsetUB * lerp;
			float offsetV = offsetVA * (1-lerp) + offsetVB * lerp;

			// Check bounds
			localU += offsetU;
			localV += offsetV;
			if (!(localU >= 0 && localU <= 1.0f && localV >= 0 && localV <= 1.0f && localW >= 0 && localW <= 1.0f)) {
				cir.setReturnValue(0.0f);
				return;
			}

			// Precip grid is at half resolution
			byte[] cpuPrecipA = data.frames[keyframe].cpuPrecip;
			byte[] cpuPrecipB = data.frames[Math.min(keyframe + 1, data.numFrames - 1)].cpuPrecip;
			// Integer halving drops a trailing cell when a dimension is odd. For example, nx = 101
			// gives 50.
			int nx = data.nx / 2;
			int ny = data.ny / 2;
			int nz = data.nz / 2;

			// Sample from precip data
			float valA = Cm1Helper.sampleGrid(cpuPrecipA, nx, ny, nz, localU, localV, localW, false);
			float valB = Cm1Helper.sampleGrid(cpuPrecipB, nx, ny, nz, localU, localV, localW, false);
			float rawVal = valA * (1 - lerp) + valB * lerp;

			// Fade precip at horizontal edges
			float fadeU = 1.0f;
			if (localU < 0.15f) fadeU = localU / 0.15f;
			else if (localU > 0.85f) fadeU = (1.0f - localU) / 0.15f;
			float fadeV = 1.0f;
			if (localV < 0.15f) fadeV = localV / 0.15f;
			else if (localV > 0.85f) fadeV = (1.0f - localV) / 0.15f;
			float edgeFade = Math.max(0.0f, Math.min(1.0f, fadeU * fadeV));
			rawVal *= edgeFade;

			// Normalize: byte 0-255 -> sqrt scaled to 0.0-1.5, times rain intensity
			float precipVal = (float)Math.pow(rawVal / 255.0f, 0.5) * 1.5f * this.rainIntensity;

			// Apply fade
			float fade = driven.getCm1FadeMultiplier();
			// The result is capped at 1 after the fade.
			cir.setReturnValue(Math.min(1.0f, precipVal * fade));
		}
	}

	/**
	 * getHail: derive hail from CM1 reflectivity (dbz)
	 * Hail occurs where dBZ > 57 (in NetCDF scale)
	 */
	@Inject(method = "getHail", at = @At("HEAD"), cancellable = true)
	private void onGetHail(Vec3 worldPos, CallbackInfoReturnable<Float> cir) {
		if (this instanceof ICm1Driven driven && driven.isCm1Driven()) {
			Cm1Data data = driven.getCm1Data();
			if (data == null) {
				cir.setReturnValue(0.0f);
				return;
			}

			// Invert the radar transfer function back to NetCDF dBZ
			float reflectivity = this.getRadarReflectivityReturn(null, worldPos);
			float rdbzVal = reflectivity * 60.0f;
			float netcdfDbz;
			 // This is the exact inverse of the transfer in getRadarReflectivityReturn. For
			 // example, 65 maps back to 58.5, which gives hail of 0.5.
			 if (rdbzVal <= 50.0f)
			 	netcdfDbz = rdbzVal;
			 else if (rdbzVal <= 60.0f)
			 	netcdfDbz = 50.0f + (rdbzVal - 50.0f) * 0.7f;
			 else
			 	netcdfDbz = 57.0f + (rdbzVal - 60.0f) * 0.3f;

			// Hail threshold: dBZ >= 57 (in NetCDF scale)
			// Linear ramp: 0 at dbz=57, 1.0 at dbz=60
			float hailVal = 0.0f;
			if (netcdfDbz >= 57.0f) {
				hailVal = (netcdfDbz - 57.0f) / 3.0f; // 57->0, 60->1.0
			}

			cir.setReturnValue(Math.min(1.0f, hailVal));
		}
	}

	/**
	 * CM1-driven storms never report as tornadic
	 */
	@Inject(method = "isTornadic", at = @At("HEAD"), cancellable = true)
	private void onIsTornadic(CallbackInfoReturnable<Boolean> cir) {
		// This always returns false for CM1-driven storms, whatever the sampled wind.
		if (this instanceof ICm1Driven driven && driven.isCm1Driven()) {
			cir.setReturnValue(false);
		}
	}
}
