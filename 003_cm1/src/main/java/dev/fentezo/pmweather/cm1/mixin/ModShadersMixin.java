/*
 * Just before renderShaders looks up its first uniform on the cloud effect, onRenderShaders copies
 * every storm into LocalStormState records and computes each CM1 storm's keyframe, blend factor,
 * offset and scale. It then packs the storms that pass the filters into fixed per-slot arrays,
 * uploads them with sky, ambient cloud, lightning, powerflash, beacon and laser values, and sets
 * wind uniforms on two vanilla cutout shaders. It also binds the current and next keyframe
 * textures of the first two CM1 storms to units 9 to 12. redirectGetStorms gives renderShaders
 * storms in ascending ID, the order the snapshot is sorted into. redirectStage and redirectEnergy
 * feed renderShaders the same substituted stage and energy the slot filter uses.
 */
package dev.fentezo.pmweather.cm1.mixin;

import dev.fentezo.pmweather.cm1.AmbientCloudManager;
import dev.fentezo.pmweather.cm1.ICm1Driven;
import dev.fentezo.pmweather.cm1.LocalStormState;
import dev.fentezo.pmweather.mixin.PostChainMixin;
import dev.fentezo.pmweather.shaders.ModShaders;
import dev.fentezo.pmweather.weather.Storm;
import dev.fentezo.pmweather.weather.WeatherHandler;
import dev.fentezo.pmweather.weather.storms.StormTypes;

import java.util.List;

import net.minecraft.client.renderer.PostChain;

import org.joml.Matrix4f;
import org.objectweb.asm.Opcodes;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.Redirect;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.LocalCapture;

/**
 * Mixin into PMWeather's ModShaders.renderShaders to capture storm data
 * for CM1 tornado rendering in volumetric clouds.
 * 
 * We access the WeatherHandler's storm list only to copy
 * position/stage/energy/ID and CM1 state into a local snapshot.
 * We never modify any storm data.
 * 
 * For CM1-driven storms, substitutes stage=1/energy=1 so PMWeather's
 * rendering blocks pass, while our mixin overrides the torus parameters
 * with real CM1 data.
 *
 * Supports multiple simultaneous tornadoes via arrays (up to 16 tornadoes).
 */
@SuppressWarnings("all")
@Mixin(value = ModShaders.class, remap = false)
public abstract class ModShadersMixin {

	// Access PostChain instances from ModShaders
	@Shadow
	private static PostChain clouds;

	/**
	 * Injected before the first uniform lookup on the cloud effect. Builds a snapshot
	 * of all storms and writes the CM1 multi-tornado uniforms, ambient cloud, lightning,
	 * powerflash, beacon, laser and wind uniforms, and binds the CM1 3D textures.
	 */
	@Inject(method = "renderShaders",
		at = @At(value = "INVOKE",
			target = "Lnet/minecraft/client/renderer/EffectInstance;safeGetUniform(Ljava/lang/String;)Lcom/mojang/blaze3d/shaders/AbstractUniform;",
			ordinal = 0),
		locals = LocalCapture.CAPTURE_FAILSOFT)
	private static void onRenderShaders(float partialTicks, net.minecraft.client.Camera camera,
			Matrix4f projMat, Matrix4f modelMat, CallbackInfo ci,
			net.minecraft.client.Minecraft minecraft,
			net.minecraft.client.player.LocalPlayer player,
			WeatherHandler weatherHandler, int width, int height,
			float gameTime, PostChainMixin data,
			java.util.List<net.minecraft.client.renderer.PostPass> passes,
			net.minecraft.client.renderer.EffectInstance effect) {
		// Everything that reads storm and CM1 state, fills uniforms and binds textures runs under
		// Cm1Helper.RENDER_LOCK; only the light probe updates at the end run outside it.
		synchronized (dev.fentezo.pmweather.cm1.Cm1Helper.RENDER_LOCK) {
			float[] isCm1Driven = new float[16];
			// Holds two floats per slot, x at 2*slot and z at 2*slot+1, so 16 slots need 32
			// entries.
			float[] cm1TornadoOffsets = new float[32];
			float[] cm1LerpFactors = new float[16];
			float[] cm1FadeFactors = new float[16];
			float[] cm1TextureIndices = new float[16];
			float[] cm1TimeElapseds = new float[16];
			float[] cm1Scales = new float[16];

			net.minecraft.world.phys.Vec3 camPos = camera.getPosition();
			
			// With no handler or storm list the snapshot stays empty, no slot is filled, and
			// all-zero arrays are still uploaded.
			List<Storm> originalStorms = weatherHandler != null ? weatherHandler.getStorms() : null;
			java.util.List<LocalStormState> snapshot = new java.util.ArrayList<>();
			if (originalStorms != null) {
				Storm[] storms = null;
				try {
					// Copying to an array inside try means a throw while copying leaves storms
					// null and the snapshot empty for this frame, not an aborted render.
					storms = originalStorms.toArray(new Storm[0]);
				} catch (Exception ignored) {}
				
				if (storms != null) {
					for (Storm s : storms) {
						if (s != null) {
							LocalStormState state = new LocalStormState();
							state.id = s.ID;
							state.x = s.position.x;
							state.y = s.position.y;
							state.z = s.position.z;
							state.stage = s.stage;
							state.energy = s.energy;
							state.windspeed = s.windspeed;
							state.hasLastPosition = s.lastPosition != null;
							state.isCyclone = s.is(StormTypes.CYCLONE);
							state.isFireWhirl = s.is(StormTypes.FIRE_WHIRL);
							// A storm counts as CM1 only if it implements ICm1Driven and also
							// reports isCm1Driven() true.
							state.isCm1 = s instanceof ICm1Driven && ((ICm1Driven) s).isCm1Driven();
							
							if (state.isCm1) {
								ICm1Driven cm1 = (ICm1Driven) s;
								state.fadeFactor = cm1.getCm1FadeMultiplier();
								state.timeElapsed = cm1.getCm1TimeElapsed();
								state.subtype = cm1.getCm1Subtype();
								state.cm1Data = cm1.getCm1Data();
								
								float renderTime = state.timeElapsed;
								if (state.cm1Data != null && state.cm1Data.numFrames > 1) {
									int numFrames = state.cm1Data.numFrames;
									// The render time advances 0.15 per tick, interpolated within
									// the tick: timeElapsed 10 at partialTicks 0.5 gives 10.075.
									renderTime += 0.15f * partialTicks;
									
									int k = 0;
									// Advances k while the next frame's time is at or before
									// renderTime, stopping at numFrames-2 so k+1 is always a valid
									// index. With frame times 0,5,10,15 and renderTime 7, k ends
									// at 1; with renderTime 20, k ends at 2.
									for (; k < numFrames - 2; k++) {
										if (!(state.cm1Data.frames[k + 1].time <= renderTime)) break;
									}
									state.keyframe = k;
									
									float timeA = state.cm1Data.frames[k].time;
									float timeB = state.cm1Data.frames[k + 1].time;
									float dt = timeB - timeA;
									// Equal or out-of-order frame times would divide by zero or
									// give a negative span, so the blend is pinned to frame k.
									if (dt <= 0.0f) {
										state.lerpFactor = 0.0f;
									} else {
										// Using the frame times 0,5,10,15 again: renderTime 7
										// gives (7-5)/5 = 0.4, and renderTime 20 gives (20-10)/5 =
										// 2, which the clamp below cuts to 1.
										state.lerpFactor = (renderTime - timeA) / dt;
									}
									
									state.lerpFactor = Math.max(0.0f, Math.min(1.0f, state.lerpFactor));
									// Math.max and Math.min pass NaN through, so a NaN blend
									// survives the clamp and is zeroed here.
									if (Float.isNaN(state.lerpFactor) || Float.isInfinite(state.lerpFactor)) {
										state.lerpFactor = 0.0f;
									}
									
									float offsetUA = state.cm1Data.frames[k].tornU;
									float offsetUB = state.cm1Data.frames[Math.min(k + 1, numFrames - 1)].tornU;
									// Linear blend of the two frames' offsets: tornU 2 and 4 at
									// lerp 0.25 give 2.5.
									state.tornOffsetX = offsetUA * (1.0f - state.lerpFactor) + offsetUB * state.lerpFactor;
									
									float offsetVA = state.cm1Data.frames[k].tornV;
									float offsetVB = state.cm1Data.frames[Math.min(k + 1, numFrames - 1)].tornV;
									state.tornOffsetZ = offsetVA * (1.0f - state.lerpFactor) + offsetVB * state.lerpFactor;
								} else {
									// Without loaded data or with a single frame, the storm's own
									// keyframe, blend and offsets are used unchanged.
									state.keyframe = cm1.getCm1Keyframe();
									state.lerpFactor = cm1.getCm1LerpFactor();
									state.tornOffsetX = cm1.getCm1TornOffsetX();
									state.tornOffsetZ = cm1.getCm1TornOffsetZ();
								}
								// Scale is grid points times spacing divided by 10, so nx 200 and
								// dx 50 give 1000; without data the default 10150 is used, the
								// same value written for non-CM1 slots.
								state.scale = (state.cm1Data != null) ? (state.cm1Data.nx * state.cm1Data.dx / 10.0f) : 10150.0f;
							}
							snapshot.add(state);
						}
					}
				}
			}
			snapshot.sort((s1, s2) -> Long.compare(s1.id, s2.id)); // the ID order of the storms renderShaders loops over (redirectGetStorms)

			LocalStormState firstCM1 = null;
			LocalStormState secondCM1 = null;
			java.util.List<LocalStormState> cm1Storms = new java.util.ArrayList<>();
			for (LocalStormState state : snapshot) {
				// CM1 storms are treated as stage 1 and energy 1, the same values redirectStage
				// and redirectEnergy report, so this filter agrees with the one the slot loop
				// applies.
				int stage = state.isCm1 ? 1 : state.stage;
				int energy = state.isCm1 ? 1 : state.energy;
				double dx = state.x - camPos.x;
				double dz = state.z - camPos.z;
				double distXZ = Math.sqrt(dx * dx + dz * dz);
				
				// A storm is dropped if it is more than 32000 blocks away horizontally, has
				// neither stage nor energy above zero while being neither a cyclone nor a fire
				// whirl, is a fire whirl with no wind, or has no last position.
				if (distXZ > 32000.0) continue;
				if (stage <= 0 && energy <= 0 && !state.isCyclone && !state.isFireWhirl) continue;
				if (state.isFireWhirl && state.windspeed <= 0.0f) continue;
				if (!state.hasLastPosition) continue;
				
				if (state.isCm1) {
					cm1Storms.add(state);
				}
			}
			
			// Sort CM1 storms by ID and pick the first two (up to 2 CM1 textures supported currently by shader system)
			cm1Storms.sort((s1, s2) -> Long.compare(s1.id, s2.id));
			// The first CM1 storm by ID is sampled through units 9 and 10 and the second through
			// units 11 and 12; a third or later CM1 storm still gets texture index 0 and so reads
			// the first storm's textures.
			if (cm1Storms.size() > 0) {
				firstCM1 = cm1Storms.get(0);
			}
			if (cm1Storms.size() > 1) {
				secondCM1 = cm1Storms.get(1);
			}
			
			int count = 0;
			for (int i = 0; i < snapshot.size(); i++) {
				// At most 16 slots are filled; storms after the sixteenth accepted one get no slot
				// this frame.
				if (count >= 16) break;
				
				LocalStormState state = snapshot.get(i);
				int stage = state.isCm1 ? 1 : state.stage;
				int energy = state.isCm1 ? 1 : state.energy;
				
				double dx = state.x - camPos.x;
				double dz = state.z - camPos.z;
				double distXZ = Math.sqrt(dx * dx + dz * dz);
				
				if (distXZ > 32000.0) continue;
				if (stage <= 0 && energy <= 0 && !state.isCyclone && !state.isFireWhirl) continue;
				if (state.isFireWhirl && state.windspeed <= 0.0f) continue;
				
				// The slot counter moves only for accepted storms, so slots stay packed: with IDs
				// 3, 7 and 9 where 7 is out of range, ID 3 takes slot 0 and ID 9 takes slot 1.
				if (state.hasLastPosition) {
					if (state.isCm1) {
						isCm1Driven[count] = 1.0f;
						cm1TornadoOffsets[count * 2] = state.tornOffsetX;
						cm1TornadoOffsets[count * 2 + 1] = state.tornOffsetZ;
						cm1LerpFactors[count] = state.lerpFactor;
						cm1FadeFactors[count] = state.fadeFactor;
						cm1TimeElapseds[count] = state.timeElapsed;
						cm1Scales[count] = state.scale;

						// Identity comparison against the record picked as second CM1 storm
						// selects texture index 1; every other CM1 slot uses index 0.
						if (state == secondCM1) {
							cm1TextureIndices[count] = 1.0f;
						} else {
							cm1TextureIndices[count] = 0.0f;
						}
					} else {
						// Non-CM1 slots get neutral values: no offset, no blend, fade 1 and the
						// default scale 10150.
						isCm1Driven[count] = 0.0f;
						cm1TornadoOffsets[count * 2] = 0.0f;
						cm1TornadoOffsets[count * 2 + 1] = 0.0f;
						cm1LerpFactors[count] = 0.0f;
						cm1FadeFactors[count] = 1.0f;
						cm1TextureIndices[count] = 0.0f;
						cm1TimeElapseds[count] = 0.0f;
						cm1Scales[count] = 10150.0f;
					}
					count++;
				}
			}

			// Set arrays to the shader
			effect.safeGetUniform("isCm1Driven").set(isCm1Driven);
			// Slots from count up to 15 keep the zeros the arrays were created with, including
			// fade and scale; unlike the calls further down, these uploads are not null-checked
			// first.
			effect.safeGetUniform("cm1TornadoOffsets").set(cm1TornadoOffsets);
			effect.safeGetUniform("cm1LerpFactors").set(cm1LerpFactors);
			effect.safeGetUniform("cm1FadeFactors").set(cm1FadeFactors);
			effect.safeGetUniform("cm1TextureIndices").set(cm1TextureIndices);
			effect.safeGetUniform("cm1TimeElapseds").set(cm1TimeElapseds);
			effect.safeGetUniform("cm1Scales").set(cm1Scales);
			
			// Override sky color with Nishita-computed horizon fog color so volumetric
			// clouds blend seamlessly with the physically-based sky at any time of day.
			// Also override lightingColor with sun color so clouds are lit by the sun disc.
			if (dev.fentezo.pmweather.cm1.render.NishitaSkyRenderer.isEnabled()) {
				// Both overrides apply only while the sky renderer is enabled and return a colour;
				// a null colour leaves that uniform untouched.
				net.minecraft.world.phys.Vec3 nishitaSky = dev.fentezo.pmweather.cm1.render.NishitaSkyRenderer.getHorizonFogColor(partialTicks);
				if (nishitaSky != null) {
					if (effect.safeGetUniform("skyColor") != null) {
						effect.safeGetUniform("skyColor").set(
							(float) nishitaSky.x,
							(float) nishitaSky.y,
							(float) nishitaSky.z
						);
					}
				}
				// Sun/moon lighting color so volumetric clouds receive
				// directional illumination from the sun disc
				net.minecraft.world.phys.Vec3 nishitaSunLight = dev.fentezo.pmweather.cm1.render.NishitaSkyRenderer.getSunLightingColor(partialTicks);
				if (nishitaSunLight != null) {
					if (effect.safeGetUniform("lightingColor") != null) {
						effect.safeGetUniform("lightingColor").set(
							(float) nishitaSunLight.x,
							(float) nishitaSunLight.y,
							(float) nishitaSunLight.z
						);
					}
				}
			}

			// Update ambient cloud coverage uniforms from the AmbientCloudManager.
			// These control how much of the background sky has clouds generated.
			if (minecraft.level != null) {
				// The three ambient values are read for the current level on every frame and each
				// is uploaded only if the effect declares that uniform.
				float cov = AmbientCloudManager.getEffectiveCoverage(minecraft.level);
				float thick = AmbientCloudManager.getEffectiveThickness(minecraft.level);
				float den = AmbientCloudManager.getEffectiveDensity(minecraft.level);

				if (effect.safeGetUniform("ambientCoverage") != null) {
					effect.safeGetUniform("ambientCoverage").set(cov);
				}
				if (effect.safeGetUniform("ambientThickness") != null) {
					effect.safeGetUniform("ambientThickness").set(thick);
				}
				if (effect.safeGetUniform("ambientDensity") != null) {
					effect.safeGetUniform("ambientDensity").set(den);
				}

				// Lightning nodes are refreshed only for a client weather handler; otherwise the
				// static node fields keep whatever they last held and are uploaded as they are.
				if (weatherHandler instanceof dev.fentezo.pmweather.weather.WeatherHandlerClient wh) {
					dev.fentezo.pmweather.cm1.lightning.LightningNodeData.updateNodesFromWeatherHandler(wh);
				}
				if (effect.safeGetUniform("boltNodeCount") != null) {
					effect.safeGetUniform("boltNodeCount").set(dev.fentezo.pmweather.cm1.lightning.LightningNodeData.activeBoltNodeCount);
				}
				if (effect.safeGetUniform("boltFlickerAlpha") != null) {
					effect.safeGetUniform("boltFlickerAlpha").set(dev.fentezo.pmweather.cm1.lightning.LightningNodeData.activeBoltFlickerAlpha);
				}
				if (effect.safeGetUniform("boltNodes") != null) {
					effect.safeGetUniform("boltNodes").set(dev.fentezo.pmweather.cm1.lightning.LightningNodeData.activeBoltNodes);
				}

				if (effect.safeGetUniform("powerflashCount") != null) {
					effect.safeGetUniform("powerflashCount").set(dev.fentezo.pmweather.cm1.powerflash.PowerflashHandler.shaderCount);
				}
				if (effect.safeGetUniform("powerflashPositions") != null) {
					effect.safeGetUniform("powerflashPositions").set(dev.fentezo.pmweather.cm1.powerflash.PowerflashHandler.shaderPositions);
				}
				if (effect.safeGetUniform("powerflashIntensity") != null) {
					effect.safeGetUniform("powerflashIntensity").set(dev.fentezo.pmweather.cm1.powerflash.PowerflashHandler.shaderIntensity);
				}
				if (effect.safeGetUniform("powerflashColorPhase") != null) {
					effect.safeGetUniform("powerflashColorPhase").set(dev.fentezo.pmweather.cm1.powerflash.PowerflashHandler.shaderColorPhase);
				}
				
				// update must run before its static shader fields are read, or the uniforms would
				// carry the previous frame's beacons.
				dev.fentezo.pmweather.cm1.beacon.BeaconHandler.update(minecraft);
				if (effect.safeGetUniform("beaconCount") != null) {
					effect.safeGetUniform("beaconCount").set(dev.fentezo.pmweather.cm1.beacon.BeaconHandler.shaderCount);
				}
				if (effect.safeGetUniform("beaconPositions") != null) {
					effect.safeGetUniform("beaconPositions").set(dev.fentezo.pmweather.cm1.beacon.BeaconHandler.shaderPositions);
				}
				if (effect.safeGetUniform("beaconColors") != null) {
					effect.safeGetUniform("beaconColors").set(dev.fentezo.pmweather.cm1.beacon.BeaconHandler.shaderColors);
				}

				// Same order as the beacons: update first, then upload the laser fields.
				dev.fentezo.pmweather.cm1.beacon.LaserHandler.update(minecraft);
				if (effect.safeGetUniform("laserActive") != null) {
					effect.safeGetUniform("laserActive").set(dev.fentezo.pmweather.cm1.beacon.LaserHandler.laserActive);
				}
				if (effect.safeGetUniform("laserOrigin") != null) {
					effect.safeGetUniform("laserOrigin").set(dev.fentezo.pmweather.cm1.beacon.LaserHandler.laserOrigin);
				}
				if (effect.safeGetUniform("laserDir") != null) {
					effect.safeGetUniform("laserDir").set(dev.fentezo.pmweather.cm1.beacon.LaserHandler.laserDir);
				}
				if (effect.safeGetUniform("laserLength") != null) {
					effect.safeGetUniform("laserLength").set(dev.fentezo.pmweather.cm1.beacon.LaserHandler.laserLength);
				}
				if (effect.safeGetUniform("laserColor") != null) {
					effect.safeGetUniform("laserColor").set(dev.fentezo.pmweather.cm1.beacon.LaserHandler.laserColor);
				}
				if (effect.safeGetUniform("laserPower") != null) {
					effect.safeGetUniform("laserPower").set(dev.fentezo.pmweather.cm1.beacon.LaserHandler.laserPower);
				}
			}

			// Defaults used when there is no player, level or wind vector: a diagonal unit
			// direction and speed 15.
			float windX = 0.707f;
			float windZ = 0.707f;
			float windSpeed = 15.0f;
			if (minecraft.player != null && minecraft.level != null) {
				net.minecraft.world.phys.Vec3 playerPos = minecraft.player.position();
				net.minecraft.world.phys.Vec3 windVec = dev.fentezo.pmweather.weather.WindEngine.getWind(playerPos, minecraft.level);
				if (windVec != null) {
					double len = windVec.length();
					// Below length 0.001 the default direction is kept, but the speed is still
					// derived from the length.
					if (len > 0.001) {
						net.minecraft.world.phys.Vec3 norm = windVec.normalize();
						windX = (float) norm.x;
						windZ = (float) norm.z;
					}
					// Speed is the wind length times 3.6, never below 10: length 5 gives 18,
					// length 2 gives 7.2 which becomes 10.
					windSpeed = Math.max(10.0f, (float) (len * 3.6));
				}
			}
			// Wall-clock milliseconds modulo 100000, in seconds, so GameTime runs from 0 to just
			// under 100 and wraps every 100 seconds.
			float wallClockSec = (System.currentTimeMillis() % 100000L) / 1000.0f;

			// Both cutout shaders receive the same wind values, and each uniform is set only if
			// that shader declares it.
			net.minecraft.client.renderer.ShaderInstance cutoutShader = minecraft.gameRenderer.getShader("rendertype_cutout");
			if (cutoutShader != null) {
				if (cutoutShader.safeGetUniform("WindVector") != null) {
					cutoutShader.safeGetUniform("WindVector").set(windX, windZ);
				}
				if (cutoutShader.safeGetUniform("WindSpeed") != null) {
					cutoutShader.safeGetUniform("WindSpeed").set(windSpeed);
				}
				if (cutoutShader.safeGetUniform("GameTime") != null) {
					cutoutShader.safeGetUniform("GameTime").set(wallClockSec);
				}
			}

			net.minecraft.client.renderer.ShaderInstance cutoutMippedShader = minecraft.gameRenderer.getShader("rendertype_cutout_mipped");
			if (cutoutMippedShader != null) {
				if (cutoutMippedShader.safeGetUniform("WindVector") != null) {
					cutoutMippedShader.safeGetUniform("WindVector").set(windX, windZ);
				}
				if (cutoutMippedShader.safeGetUniform("WindSpeed") != null) {
					cutoutMippedShader.safeGetUniform("WindSpeed").set(windSpeed);
				}
				if (cutoutMippedShader.safeGetUniform("GameTime") != null) {
					cutoutMippedShader.safeGetUniform("GameTime").set(wallClockSec);
				}
			}

			// Texture id 0 means nothing to bind and is replaced by the dummy texture below. If
			// the snapshot holds no data, the simulation is loaded by subtype; A and B are
			// keyframe k and the next frame, clamped to the last frame.
			int firstTexA = 0;
			int firstTexB = 0;
			if (firstCM1 != null) {
				dev.fentezo.pmweather.cm1.Cm1Data cm1Data = firstCM1.cm1Data;
				if (cm1Data == null && firstCM1.subtype != null) {
					cm1Data = dev.fentezo.pmweather.cm1.Cm1Helper.getOrLoadSimulation(firstCM1.subtype);
				}
				if (cm1Data != null) {
					int k = firstCM1.keyframe;
					firstTexA = dev.fentezo.pmweather.cm1.Cm1Helper.getOrCreate3dTexture(cm1Data, k);
					firstTexB = dev.fentezo.pmweather.cm1.Cm1Helper.getOrCreate3dTexture(cm1Data, Math.min(k + 1, cm1Data.numFrames - 1));
				}
			}

			int secondTexA = 0;
			int secondTexB = 0;
			if (secondCM1 != null) {
				dev.fentezo.pmweather.cm1.Cm1Data cm1Data = secondCM1.cm1Data;
				if (cm1Data == null && secondCM1.subtype != null) {
					cm1Data = dev.fentezo.pmweather.cm1.Cm1Helper.getOrLoadSimulation(secondCM1.subtype);
				}
				if (cm1Data != null) {
					int k = secondCM1.keyframe;
					secondTexA = dev.fentezo.pmweather.cm1.Cm1Helper.getOrCreate3dTexture(cm1Data, k);
					secondTexB = dev.fentezo.pmweather.cm1.Cm1Helper.getOrCreate3dTexture(cm1Data, Math.min(k + 1, cm1Data.numFrames - 1));
				}
			}

			// Bind texture units 9, 10, 11, and 12
			org.lwjgl.opengl.GL30.glActiveTexture(org.lwjgl.opengl.GL30.GL_TEXTURE9);
			// getDummy3dTexture runs before this bind and clears the 3D binding when it first
			// creates the dummy, so the unit still ends up holding the intended texture.
			org.lwjgl.opengl.GL30.glBindTexture(org.lwjgl.opengl.GL30.GL_TEXTURE_3D, firstTexA != 0 ? firstTexA : getDummy3dTexture());

			org.lwjgl.opengl.GL30.glActiveTexture(org.lwjgl.opengl.GL30.GL_TEXTURE10);
			org.lwjgl.opengl.GL30.glBindTexture(org.lwjgl.opengl.GL30.GL_TEXTURE_3D, firstTexB != 0 ? firstTexB : getDummy3dTexture());

			org.lwjgl.opengl.GL30.glActiveTexture(org.lwjgl.opengl.GL30.GL_TEXTURE11);
			org.lwjgl.opengl.GL30.glBindTexture(org.lwjgl.opengl.GL30.GL_TEXTURE_3D, secondTexA != 0 ? secondTexA : getDummy3dTexture());

			org.lwjgl.opengl.GL30.glActiveTexture(org.lwjgl.opengl.GL30.GL_TEXTURE12);
			org.lwjgl.opengl.GL30.glBindTexture(org.lwjgl.opengl.GL30.GL_TEXTURE_3D, secondTexB != 0 ? secondTexB : getDummy3dTexture());

			org.lwjgl.opengl.GL30.glActiveTexture(org.lwjgl.opengl.GL30.GL_TEXTURE0); // Restore default active texture unit!
		}

		// Runs after the lock is released; the shadowed clouds chain can be null, in which case
		// the probe is not updated.
		if (clouds != null) {
			dev.fentezo.pmweather.cm1.render.LightProbeHandler.updateProbe(clouds.getTempTarget("clouds"));
		}

		if (weatherHandler instanceof dev.fentezo.pmweather.weather.WeatherHandlerClient whc) {
			dev.fentezo.pmweather.cm1.render.LightProbeHandler.updateLightningFlash(minecraft, whc);
		}
	}

	/**
	 * Id of the placeholder 3D texture; -1 means it has not been created yet.
	 */
	@Unique
	private static int dummy3dTextureId = -1;

	@Unique
	private static int getDummy3dTexture() {
		// Created once on first use: a 1x1x1 single-channel texture with no uploaded data, nearest
		// filtering and edge clamping on all three axes. It then unbinds the 3D target so the
		// caller's own bind follows.
		if (dummy3dTextureId == -1) {
			dummy3dTextureId = org.lwjgl.opengl.GL30.glGenTextures();
			org.lwjgl.opengl.GL30.glBindTexture(org.lwjgl.opengl.GL30.GL_TEXTURE_3D, dummy3dTextureId);
			org.lwjgl.opengl.GL30.glTexImage3D(org.lwjgl.opengl.GL30.GL_TEXTURE_3D, 0, org.lwjgl.opengl.GL30.GL_R8, 1, 1, 1, 0, org.lwjgl.opengl.GL30.GL_RED, org.lwjgl.opengl.GL30.GL_UNSIGNED_BYTE, (java.nio.ByteBuffer) null);
			org.lwjgl.opengl.GL30.glTexParameteri(org.lwjgl.opengl.GL30.GL_TEXTURE_3D, org.lwjgl.opengl.GL30.GL_TEXTURE_MIN_FILTER, org.lwjgl.opengl.GL30.GL_NEAREST);
			org.lwjgl.opengl.GL30.glTexParameteri(org.lwjgl.opengl.GL30.GL_TEXTURE_3D, org.lwjgl.opengl.GL30.GL_TEXTURE_MAG_FILTER, org.lwjgl.opengl.GL30.GL_NEAREST);
			org.lwjgl.opengl.GL30.glTexParameteri(org.lwjgl.opengl.GL30.GL_TEXTURE_3D, org.lwjgl.opengl.GL30.GL_TEXTURE_WRAP_S, org.lwjgl.opengl.GL30.GL_CLAMP_TO_EDGE);
			org.lwjgl.opengl.GL30.glTexParameteri(org.lwjgl.opengl.GL30.GL_TEXTURE_3D, org.lwjgl.opengl.GL30.GL_TEXTURE_WRAP_T, org.lwjgl.opengl.GL30.GL_CLAMP_TO_EDGE);
			org.lwjgl.opengl.GL30.glTexParameteri(org.lwjgl.opengl.GL30.GL_TEXTURE_3D, org.lwjgl.opengl.GL30.GL_TEXTURE_WRAP_R, org.lwjgl.opengl.GL30.GL_CLAMP_TO_EDGE);
			org.lwjgl.opengl.GL30.glBindTexture(org.lwjgl.opengl.GL30.GL_TEXTURE_3D, 0);
		}
		return dummy3dTextureId;
	}

	// ===== Redirect GETFIELD stage/energy for CM1 storms =====
	// These redirects make CM1 storms pass render filters by returning
	// stage=1/energy=1 for CM1 storms, regardless of their real values.

	@Redirect(method = "renderShaders",
		at = @At(value = "FIELD",
			target = "Ldev/fentezo/pmweather/weather/Storm;stage:I",
			opcode = Opcodes.GETFIELD))
	private static int redirectStage(Storm storm) {
		// Every read of Storm.stage inside renderShaders goes through here; storms that are not
		// CM1-driven get their real stage.
		if (storm instanceof ICm1Driven && ((ICm1Driven) storm).isCm1Driven()) {
			return 1;
		}
		return storm.stage;
	}

	@Redirect(method = "renderShaders",
		at = @At(value = "FIELD",
			target = "Ldev/fentezo/pmweather/weather/Storm;energy:I",
			opcode = Opcodes.GETFIELD))
	private static int redirectEnergy(Storm storm) {
		// Counterpart for Storm.energy: CM1-driven storms read 1, all others their real energy.
		if (storm instanceof ICm1Driven && ((ICm1Driven) storm).isCm1Driven()) {
			return 1;
		}
		return storm.energy;
	}

	// ===== Sort storms by ID for consistent tornado slot assignment =====
	@Redirect(method = "renderShaders",
		at = @At(value = "INVOKE",
			target = "Ldev/fentezo/pmweather/weather/WeatherHandler;getStorms()Ljava/util/List;"))
	private static List<Storm> redirectGetStorms(WeatherHandler handler) {
		// Gives renderShaders a sorted copy instead of the live list, so its storm order follows
		// ascending ID like the snapshot's. If copying or sorting throws, for example on a null
		// entry, the fallback copies via toArray, drops nulls and sorts again. If that also
		// throws, the original unsorted list is returned.
		if (handler == null) return null;
		java.util.List<Storm> original = handler.getStorms();
		if (original == null) return null;
		try {
			java.util.List<Storm> copy = new java.util.ArrayList<>(original);
			copy.sort((s1, s2) -> Long.compare(s1.ID, s2.ID));
			return copy;
		} catch (Exception e) {
			try {
				Storm[] storms = original.toArray(new Storm[0]);
				java.util.List<Storm> copy = new java.util.ArrayList<>();
				for (Storm s : storms) {
					if (s != null) copy.add(s);
				}
				copy.sort((s1, s2) -> Long.compare(s1.ID, s2.ID));
				return copy;
			} catch (Exception ex) {
				return original;
			}
		}
	}

}
