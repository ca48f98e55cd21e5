/*
 * Client-side game-bus handler that plays looping rain and hail sounds at the nearest sky-exposed
 * glass block, rolls distant night lightning flashes and far thunder toward storms, and posts chat
 * warnings on login. On login it runs the memory and scenario checks and then resets the
 * glass-sound state. Each unpaused post tick it advances the powerflash effect, rescans glass
 * every tenth tick, and then, if the weather handler has storms, rolls the flash and rumble
 * chances. The active sound instances, last rain tier, hail flag and last level are static fields
 * shared by tickGlassSounds and resetGlassSoundsCache. The two block-classification sets fill
 * lazily through isGlassBlock, and nothing in this class empties them.
 */
package dev.fentezo.pmweather.cm1;

import dev.fentezo.pmweather.event.GameBusClientEvents;
import dev.fentezo.pmweather.sound.ModSounds;
import dev.fentezo.pmweather.weather.Storm;
import dev.fentezo.pmweather.weather.WeatherHandlerClient;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.chat.Style;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.common.NeoForge;

public class ClientEvents {
    /**
     * One generator serves all the flash, rumble, storm-pick and offset rolls.
     */
    private static final Random RANDOM = new Random();
    /**
     * Ids are in the pmweather namespace; tickGlassSounds picks one of the three rain events by
     * intensity tier and uses the hail loop whenever hail is active.
     */
    public static final SoundEvent RAIN_WINDOW_LIGHT = SoundEvent.createVariableRangeEvent(ResourceLocation.fromNamespaceAndPath("pmweather", "rain_window_light"));
    public static final SoundEvent RAIN_WINDOW_MEDIUM = SoundEvent.createVariableRangeEvent(ResourceLocation.fromNamespaceAndPath("pmweather", "rain_window_medium"));
    public static final SoundEvent RAIN_WINDOW_HEAVY = SoundEvent.createVariableRangeEvent(ResourceLocation.fromNamespaceAndPath("pmweather", "rain_window_heavy"));
    public static final SoundEvent HAIL_WINDOW_LOOP = SoundEvent.createVariableRangeEvent(ResourceLocation.fromNamespaceAndPath("pmweather", "hail_window_loop"));

    /**
     * The currently playing loops, or null when none is playing; tickGlassSounds reuses an
     * instance while its tier is unchanged and the sound manager still reports it as active.
     */
    private static GlassWeatherSoundInstance activeRainSound = null;
    private static GlassWeatherSoundInstance activeHailSound = null;
    /**
     * -1 means no rain loop is running, so any tier from 1 to 3 counts as a change and starts a
     * new sound.
     */
    private static int lastRainType = -1;
    private static boolean lastHailActive = false;
    /**
     * Counts only ticks that passed the level, player and pause check, so the glass scan runs
     * every tenth such tick, about twice a second.
     */
    private static int soundTickCounter = 0;
    /**
     * Compared by reference, so switching worlds or dimensions stops the old loops before the next
     * scan.
     */
    private static net.minecraft.world.level.Level lastClientLevel = null;

    /**
     * Memo sets, so each block's registry key is read and searched only once.
     */
    private static final java.util.Set<net.minecraft.world.level.block.Block> GLASS_BLOCKS_CACHE = new java.util.HashSet<>();
    private static final java.util.Set<net.minecraft.world.level.block.Block> NON_GLASS_BLOCKS_CACHE = new java.util.HashSet<>();

    /**
     * A beacon counts as glass; otherwise the lowercased registry path must contain "glass" or
     * "window", so "white_stained_glass_pane" matches and "stone" does not, and the answer is
     * cached in one of the two sets.
     */
    public static boolean isGlassBlock(net.minecraft.world.level.block.Block block) {
        if (GLASS_BLOCKS_CACHE.contains(block)) return true;
        if (NON_GLASS_BLOCKS_CACHE.contains(block)) return false;
        if (block instanceof net.minecraft.world.level.block.BeaconBlock) {
            GLASS_BLOCKS_CACHE.add(block);
            return true;
        }
        String path = net.minecraft.core.registries.BuiltInRegistries.BLOCK.getKey(block).getPath().toLowerCase();
        boolean isGlass = path.contains("glass") || path.contains("window");
        if (isGlass) {
            GLASS_BLOCKS_CACHE.add(block);
        } else {
            NON_GLASS_BLOCKS_CACHE.add(block);
        }
        return isGlass;
    }

    /**
     * Stops both loops and clears the tier and hail flag so the next scan starts fresh sounds; the
     * block-classification sets are left as they are.
     */
    public static void resetGlassSoundsCache() {
        lastRainType = -1;
        lastHailActive = false;
        if (activeRainSound != null) {
            activeRainSound.stopSound();
            activeRainSound = null;
        }
        if (activeHailSound != null) {
            activeHailSound.stopSound();
            activeHailSound = null;
        }
    }

    public static void register() {
        NeoForge.EVENT_BUS.register(new ClientEvents());
    }

    /**
     * The checks run before the reset; both only post chat messages, and only when a player
     * already exists.
     */
    @SubscribeEvent
    public void onPlayerLogin(ClientPlayerNetworkEvent.LoggingIn event) {
        checkMemory();
        checkScenarios();
        resetGlassSoundsCache();
    }

    @SubscribeEvent
    public void onClientPostTick(ClientTickEvent.Post event) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.level == null || mc.player == null || mc.isPaused()) return;

        // Tick powerflash effect
        dev.fentezo.pmweather.cm1.powerflash.PowerflashHandler.tick(0.05f);
        
        // The handler may be null; tickGlassSounds still runs with that, but the storm check below
        // then returns before flashes and rumble.
        WeatherHandlerClient wh = (WeatherHandlerClient) GameBusClientEvents.weatherHandler;

        soundTickCounter++;
        if (soundTickCounter % 10 == 0) {
            tickGlassSounds(mc, wh);
        }

        // Math.abs keeps negative day times in range, and night is ticks 12800 through 23300 of
        // the day, both ends inclusive.
        long timeOfDay = Math.abs(mc.level.getDayTime()) % net.minecraft.world.level.Level.TICKS_PER_DAY;
        boolean isNight = timeOfDay >= 12800 && timeOfDay <= 23300;

        // This return comes after the glass-sound step, so window sounds still run when there are
        // no storms.
        if (wh == null || wh.getStorms() == null || wh.getStorms().isEmpty()) return;

        Vec3 playerPos = mc.player.position();

        // 1. Distant / Filler Lightning Flashes (all night hours)
        if (isNight) {
            List<Storm> eligibleStorms = new ArrayList<>();
            for (Storm storm : wh.getStorms()) {
                // CM1-driven storms only become eligible after 900 seconds
                if (storm instanceof ICm1Driven cm1) {
                    // Storms that are not ICm1Driven, or that are ICm1Driven but not driven, are
                    // always eligible; driven ones qualify once 900 seconds have elapsed.
                    if (!cm1.isCm1Driven() || cm1.getCm1TimeElapsed() >= 900.0f) {
                        eligibleStorms.add(storm);
                    }
                } else {
                    eligibleStorms.add(storm);
                }
            }

            if (!eligibleStorms.isEmpty()) {
                // Tick-based scheduler: frequency steps up over the 4000-tick cycle (~3.33 minutes)
                long time = mc.level.getGameTime();
                // Positions 0-1199 give 0.5% per tick, 1200-2799 give 1.5%, and 2800-3999 give
                // 3.8%, about one flash every 26 ticks in the last stretch.
                long cyclePos = time % 4000L;
                float baseChance;
                if (cyclePos < 1200L) {
                    baseChance = 0.005f;
                } else if (cyclePos < 2800L) {
                    baseChance = 0.015f;
                } else {
                    baseChance = 0.038f;
                }

                if (RANDOM.nextFloat() < baseChance) {
                    // One flash per roll at most, aimed at a storm picked uniformly from the
                    // eligible list.
                    Storm targetStorm = eligibleStorms.get(RANDOM.nextInt(eligibleStorms.size()));
                    spawnDistantFlash(mc.level, playerPos, targetStorm, wh);
                }
            }
        }

        // 2. Far Storm Slight Rumble / Muffled Roll around the player (100 to 2000 blocks)
        double nearestDist = Double.MAX_VALUE;
        Storm nearestStorm = null;

        for (Storm storm : wh.getStorms()) {
            // Full 3D distance, so a storm's height counts toward the 100-2000 window.
            double d = playerPos.distanceTo(storm.position);
            if (d < nearestDist) {
                nearestDist = d;
                nearestStorm = storm;
            }
        }

        if (nearestStorm != null && nearestDist >= 100.0 && nearestDist <= 2000.0) {
            // CM1-driven storms need at least 650 seconds elapsed
            boolean timeEligible = true;
            if (nearestStorm instanceof ICm1Driven cm1) {
                // Storms that are not driven pass; a driven storm needs 650 seconds, an earlier
                // threshold than the 900 used for flashes.
                if (cm1.isCm1Driven() && cm1.getCm1TimeElapsed() < 650.0f) {
                    timeEligible = false;
                }
            }

            if (timeEligible) {
                // Only when there is no precipitation at the player
                float rainAtPlayer = wh.getPrecipitation(playerPos);
                // Any precipitation above zero at the player suppresses the rumble.
                if (rainAtPlayer <= 0.0f) {
                    // Slight random chance (approx 0.2% per tick => once every ~25 seconds on average)
                    if (RANDOM.nextFloat() < 0.002f) {
                        float pitch = 0.7f + RANDOM.nextFloat() * 0.3f;
                        // Place the sound towards the storm, clamped to 1000 blocks
                        Vec3 dir = nearestStorm.position.subtract(playerPos).normalize();
                        // A storm 1500 blocks away is heard 1000 blocks out along its direction,
                        // while one 400 blocks away is heard at its own position.
                        Vec3 soundPos = playerPos.add(dir.scale(Math.min(nearestDist, 1000.0)));

                        // The very large volume lets the sound reach the player from up to 1000
                        // blocks away, and the final true asks the client to delay it by distance.
                        mc.level.playLocalSound(
                                soundPos.x, soundPos.y, soundPos.z,
                                ModSounds.THUNDER_FAR.value(),
                                SoundSource.WEATHER,
                                10000.0f,
                                pitch,
                                true);
                    }
                }
            }
        }
    }

    /**
     * Places one client-side lightning strike and its TLE near the storm, sideways from the
     * player's line of sight, high in the sky.
     */
    private void spawnDistantFlash(net.minecraft.world.level.Level level, Vec3 playerPos, Storm targetStorm, WeatherHandlerClient wh) {
        // Find a position in the direction of the storm
        Vec3 stormPos = targetStorm.position;
        Vec3 stormDir = stormPos.subtract(playerPos);
        double distToStorm = stormDir.length();

        // Closer storms produce no flash even though they were eligible.
        if (distToStorm < 100.0) return; // Storm too close

        // Aim at the storm's distance
        Vec3 dir = stormDir.normalize();
        // Player plus the unit direction times the full distance lands back on the storm's own
        // position, up to rounding.
        Vec3 target = playerPos.add(dir.scale(distToStorm));

        // Add random offset to cover a broad landscape panorama (up to 2000 blocks perpendicular offset)
        Vec3 perp = new Vec3(-dir.z, 0, dir.x);
        // The spread is min(0.7 * distance, 4000) centred on zero: a storm 1000 blocks away gives
        // offsets from -350 to 350, and the cap gives at most ±2000.
        double offset = (RANDOM.nextDouble() - 0.5) * Math.min(distToStorm * 0.7, 4000.0);
        Vec3 finalPos = target.add(perp.scale(offset));

        float fx = (float) finalPos.x;
        float fz = (float) finalPos.z;

        // Step the position until a pseudo-random hash passes, up to 50 times
        for (int i = 0; i < 50; i++) {
            // The fractional part of a scaled sine acts as a hash of the position; about half of
            // all positions pass on the first try.
            double noise = Math.sin(fx * 127.1 + fz * 311.7) * 43758.5453123;
            double testNoise = noise - Math.floor(noise);
            if (testNoise >= 0.5) {
                break;
            }
            // Each failed try moves 10 blocks in both X and Z; if all 50 fail, the flash lands 500
            // blocks further along both axes.
            fx += 10.0f;
            fz += 10.0f;
        }

        // Height between 190 and 2000
        double flashY = 190.0 + RANDOM.nextDouble() * 1810.0;
        // The storm's own height is discarded; only the horizontal spot and the random height are
        // kept.
        Vec3 flashPos = new Vec3(fx, flashY, fz);

        // Spawn client-side Lightning & TLE
        try {
            dev.fentezo.pmweather.weather.Lightning lightning = new dev.fentezo.pmweather.weather.Lightning(flashPos, level);
            wh.lightnings.add(lightning);
            dev.fentezo.pmweather.cm1.tle.TleManager.spawnTle(flashPos, level);
        } catch (Exception ignored) {}
    }

    // Called when the player joins a world
    private void checkMemory() {
        // maxMemory is the JVM heap limit; below 3.8 billion bytes the warning is posted to the
        // local player's chat.
        long maxMemBytes = Runtime.getRuntime().maxMemory();
        if (maxMemBytes < 3_800_000_000L) { // ~3.8 GB threshold
            String text = "[PMWeatherCM1]: Less than 4GB of RAM allocated! Please stop the game, and allocate more RAM in arguments!";
            MutableComponent message = Component.literal(text)
                    .withStyle(Style.EMPTY.withColor(ChatFormatting.RED).withBold(true));
            
            Minecraft mc = Minecraft.getInstance();
            if (mc.player != null) {
                mc.player.sendSystemMessage(message);
                mc.player.sendSystemMessage(message);
            }
        }
    }

    private void checkScenarios() {
        // The path is relative to the game's working directory.
        File simsDir = new File("config/pmweather/simulations");
        boolean hasScenarios = false;
        if (simsDir.exists() && simsDir.isDirectory()) {
            // The extension match ignores case; listFiles returns null on an I/O error, which is
            // treated the same as finding no files.
            File[] files = simsDir.listFiles((dir, name) -> name.toLowerCase().endsWith(".pmw"));
            if (files != null && files.length > 0) {
                hasScenarios = true;
            }
        }

        if (!hasScenarios) {
            Style boldRed = Style.EMPTY.withColor(ChatFormatting.RED).withBold(true);
            // The link text carries a click event that opens a web page with downloadable
            // scenarios.
            Style linkStyle = boldRed.withUnderlined(true)
                    .withClickEvent(new net.minecraft.network.chat.ClickEvent(net.minecraft.network.chat.ClickEvent.Action.OPEN_URL, "https://releases.example/scenarios/"));

            MutableComponent prefix = Component.literal("[PMWeatherCM1]: ").withStyle(boldRed);
            MutableComponent part1 = Component.literal("No scenarios found! Download them from ").withStyle(boldRed);
            MutableComponent githubLink = Component.literal("github").withStyle(linkStyle);
            MutableComponent part2 = Component.literal(" and put in .minecraft/config/pmweather/simulations/ !").withStyle(boldRed);

            // Parts are appended to an empty component so each part keeps its own style.
            MutableComponent finalMessage = Component.empty().append(prefix).append(part1).append(githubLink).append(part2);

            Minecraft mc = Minecraft.getInstance();
            if (mc.player != null) {
                mc.player.sendSystemMessage(finalMessage);
                mc.player.sendSystemMessage(finalMessage);
            }
        }
    }

    private void tickGlassSounds(Minecraft mc, WeatherHandlerClient wh) {
        if (mc.level == null || mc.player == null) return;

        if (mc.level != lastClientLevel) {
            lastClientLevel = mc.level;
            // Stops sounds tied to the old world before scanning the new one.
            resetGlassSoundsCache();
        }

        Vec3 playerPos = mc.player.position();
        float rainIntensity = 0.0f;
        float hailIntensity = 0.0f;

        if (wh != null) {
            rainIntensity = wh.getPrecipitation(playerPos);
            for (Storm s : wh.getStorms()) {
                // Hail from every storm is summed at the player and then capped at 1.
                hailIntensity += s.getHail(playerPos);
            }
            hailIntensity = Math.min(1.0f, hailIntensity);
        }

        // Falls back to vanilla rain strength when the weather handler reports none.
        if (rainIntensity <= 0.0f && mc.level.isRaining()) {
            rainIntensity = mc.level.getRainLevel(1.0f);
        }

        // Tiers: 0.05 or less is none, below 0.35 light, below 0.7 medium, otherwise heavy; e.g.
        // 0.5 gives medium.
        int desiredRainType = 0; // 0 = none, 1 = light, 2 = medium, 3 = heavy
        if (rainIntensity > 0.05f) {
            if (rainIntensity < 0.35f) {
                desiredRainType = 1;
            } else if (rainIntensity < 0.7f) {
                desiredRainType = 2;
            } else {
                desiredRainType = 3;
            }
        }

        boolean desiredHailActive = hailIntensity > 0.05f;

        // Nothing to play, so both loops stop before the more costly block scan.
        if (desiredRainType == 0 && !desiredHailActive) {
            if (activeRainSound != null) {
                activeRainSound.stopSound();
                activeRainSound = null;
                lastRainType = -1;
            }
            if (activeHailSound != null) {
                activeHailSound.stopSound();
                activeHailSound = null;
                lastHailActive = false;
            }
            return;
        }

        BlockPos playerBlockPos = mc.player.blockPosition();

        BlockPos closestGlass = null;
        double minDistanceSq = Double.MAX_VALUE;

        net.minecraft.core.BlockPos.MutableBlockPos targetPos = new net.minecraft.core.BlockPos.MutableBlockPos();
        net.minecraft.core.BlockPos.MutableBlockPos nPos = new net.minecraft.core.BlockPos.MutableBlockPos();

        // Scans a 13x7x13 box but keeps only offsets within a 6-block sphere; vertical reach is
        // limited to 3 blocks.
        for (int dx = -6; dx <= 6; dx++) {
            for (int dy = -3; dy <= 3; dy++) {
                for (int dz = -6; dz <= 6; dz++) {
                    double distSq = dx * dx + dy * dy + dz * dz;
                    if (distSq > 36.0) continue; // radius 6

                    targetPos.set(playerBlockPos.getX() + dx, playerBlockPos.getY() + dy, playerBlockPos.getZ() + dz);
                    net.minecraft.world.level.block.state.BlockState state = mc.level.getBlockState(targetPos);

                    if (!state.isAir()) {
                        net.minecraft.world.level.block.Block block = state.getBlock();

                        if (isGlassBlock(block)) {
                            // Ensure it is exposed to air/outside
                            boolean exposed = false;
                            // A glass block counts as exposed only if a side or top neighbour is
                            // ordinary air that sees the sky or has any skylight; void and cave
                            // air never qualify, and the block below is not checked.
                            for (net.minecraft.core.Direction dir : EXPOSURE_DIRECTIONS) {
                                nPos.set(targetPos.getX() + dir.getStepX(), targetPos.getY() + dir.getStepY(), targetPos.getZ() + dir.getStepZ());
                                net.minecraft.world.level.block.state.BlockState nState = mc.level.getBlockState(nPos);
                                if (nState.isAir() && nState.getBlock() != net.minecraft.world.level.block.Blocks.VOID_AIR && nState.getBlock() != net.minecraft.world.level.block.Blocks.CAVE_AIR) {
                                    // Verify it can see the sky or is outside
                                    if (mc.level.canSeeSky(nPos) || mc.level.getBrightness(net.minecraft.world.level.LightLayer.SKY, nPos) > 0) {
                                        exposed = true;
                                        break;
                                    }
                                }
                            }

                            // The strict comparison keeps the first block found in scan order when
                            // distances tie.
                            if (exposed && distSq < minDistanceSq) {
                                minDistanceSq = distSq;
                                closestGlass = targetPos.immutable();
                            }
                        }
                    }
                }
            }
        }

        if (closestGlass == null) {
            if (activeRainSound != null) {
                activeRainSound.stopSound();
                activeRainSound = null;
                lastRainType = -1;
            }
            if (activeHailSound != null) {
                activeHailSound.stopSound();
                activeHailSound = null;
                lastHailActive = false;
            }
            return;
        }

        float dist = (float) Math.sqrt(minDistanceSq);
        // Linear falloff: distance 0 gives 2.5, distance 3 gives 1.25, and distance 6 gives 0.
        float volume = (1.0f - dist / 6.0f) * 2.5f;
        if (volume < 0.0f) volume = 0.0f;
        if (volume > 2.5f) volume = 2.5f;

        // Handle rain
        if (desiredRainType == 0) {
            if (activeRainSound != null) {
                activeRainSound.stopSound();
                activeRainSound = null;
                lastRainType = -1;
            }
        } else {
            // The existing loop is kept only if the tier is unchanged and it is still playing; it
            // then just moves to the new glass and retargets its volume.
            if (activeRainSound != null && desiredRainType == lastRainType && mc.getSoundManager().isActive(activeRainSound)) {
                activeRainSound.updatePosition(closestGlass);
                activeRainSound.setTargetVolume(volume);
            } else {
                // A tier change or an ended sound replaces the loop, stopping the old one first so
                // two rain loops never overlap.
                if (activeRainSound != null) {
                    activeRainSound.stopSound();
                }
                SoundEvent soundEvent;
                if (desiredRainType == 1) soundEvent = RAIN_WINDOW_LIGHT;
                else if (desiredRainType == 2) soundEvent = RAIN_WINDOW_MEDIUM;
                else soundEvent = RAIN_WINDOW_HEAVY;

                activeRainSound = new GlassWeatherSoundInstance(soundEvent, false, desiredRainType, closestGlass, volume);
                mc.getSoundManager().play(activeRainSound);
                lastRainType = desiredRainType;
            }
        }

        // Handle hail
        if (!desiredHailActive) {
            if (activeHailSound != null) {
                activeHailSound.stopSound();
                activeHailSound = null;
                lastHailActive = false;
            }
        } else {
            // Same reuse rule as rain, except hail has one loop and no tiers.
            if (activeHailSound != null && lastHailActive && mc.getSoundManager().isActive(activeHailSound)) {
                activeHailSound.updatePosition(closestGlass);
                activeHailSound.setTargetVolume(volume);
            } else {
                if (activeHailSound != null) {
                    activeHailSound.stopSound();
                }
                activeHailSound = new GlassWeatherSoundInstance(HAIL_WINDOW_LOOP, true, 0, closestGlass, volume);
                mc.getSoundManager().play(activeHailSound);
                lastHailActive = true;
            }
        }
    }

    /**
     * The four horizontal faces and the top, used for the exposure test; the face below is left
     * out.
     */
    private static final net.minecraft.core.Direction[] EXPOSURE_DIRECTIONS = {
            net.minecraft.core.Direction.NORTH, net.minecraft.core.Direction.SOUTH, net.minecraft.core.Direction.EAST, net.minecraft.core.Direction.WEST, net.minecraft.core.Direction.UP
    };
}
