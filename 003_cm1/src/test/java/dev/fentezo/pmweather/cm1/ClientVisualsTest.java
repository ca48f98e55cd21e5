/*
 * End-to-end client tests that start an in-process game through Launcher, tick it, and then
 * inspect what rendering produced: radar gate colours in the drawn debug-quad mesh, uniforms of
 * the cloud post chain, sky and cutout shaders, lightmap pixels and played sounds. clearWorld runs
 * before and after each test, so no test starts from another's saved world. spawnStorm writes the
 * Pmw scenario before starting the game because the spawn command loads it by name. It then waits
 * on ScenarioStormTest.awaitData, since the client loads the data in the background. gate, near
 * and uniform turn render output into values the assertions can compare.
 */
package dev.fentezo.pmweather.cm1;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.platform.NativeImage;
import com.mojang.blaze3d.shaders.Uniform;
import com.mojang.blaze3d.vertex.BufferUploader;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.MeshData;

import dev.fentezo.pmweather.block.ModBlocks;
import dev.fentezo.pmweather.block.RadarBlock;
import dev.fentezo.pmweather.cm1.lightning.LightningNodeData;
import dev.fentezo.pmweather.cm1.render.NishitaSkyRenderer;
import dev.fentezo.pmweather.config.ServerConfig;
import dev.fentezo.pmweather.event.GameBusClientEvents;
import dev.fentezo.pmweather.event.GameBusEvents;
import dev.fentezo.pmweather.mixin.PostChainMixin;
import dev.fentezo.pmweather.shaders.ModShaders;
import dev.fentezo.pmweather.util.ColorTables;
import dev.fentezo.pmweather.weather.Storm;
import dev.fentezo.pmweather.weather.WeatherHandlerServer;
import dev.fentezo.pmweather.weather.WindEngine;
import dev.fentezo.pmweather.weather.storms.StormSpawnProperties;
import dev.fentezo.pmweather.weather.storms.StormTypes;

import java.awt.Color;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.stream.Stream;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.EffectInstance;
import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.PostChain;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;
import net.neoforged.fml.loading.Launcher;
import org.joml.Vector3f;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.lwjgl.opengl.GL11;

class ClientVisualsTest {
    @BeforeEach
    @AfterEach
    void clearWorld() throws Exception {
        // The game is stopped before the folder is deleted, so a running game cannot keep writing
        // into it.
        Launcher.stop();
        if (Files.exists(Path.of("world"))) try (Stream<Path> files = Files.walk(Path.of("world"))) {
            // Reverse order visits entries before the directories that hold them, since
            // File.delete fails on a directory that is not empty.
            files.sorted(Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
        }
    }

    static void tick(int n) {
        for (int i = 0; i < n; i++) Launcher.tick();
    }

    // A CM1 storm at the player: a ~60 dBZ core (byte 242) over the middle of its domain, wind u = +100 everywhere.
    static Storm spawnStorm(String name) throws Exception {
        Pmw pmw = new Pmw();
        pmw.tornU = pmw.tornV = 0.5f;
        // The lambda gets (f, x, y, z) and returns a byte for each cell; x and y in 3..4 give a
        // 2×2 column of 242 at every height and in every frame, and all other cells get 0.
        pmw.dbz = (f, x, y, z) -> x >= 3 && x <= 4 && y >= 3 && y <= 4 ? 242 : 0;
        // The u wind byte is 100 at every cell, and radarGates… uses this value to derive its
        // expected radial speed.
        pmw.windU = (f, x, y, z) -> 100;
        pmw.write(name);
        Launcher.start(true);
        Launcher.tick();
        Launcher.runCommand("/pmweather spawn scenario " + name);
        // get(0) relies on this being the only storm on the client, which holds because the world
        // was wiped before the test.
        Storm storm = GameBusClientEvents.weatherHandler.getStorms().get(0);
        ScenarioStormTest.awaitData(storm); // the client loads the file in the background
        // One more tick after the data arrive, so the caller's first look at meshes or uniforms
        // already reflects them.
        Launcher.tick();
        return storm;
    }

    static void strike(Vec3 pos) {
        ((WeatherHandlerServer) GameBusEvents.MANAGERS.get(Level.OVERWORLD)).syncLightningNew(pos);
        Launcher.tick();
    }

    // Colour of the radar gate nearest to (x, z), in fractions of the range from the radar's centre.
    static Color gate(BlockPos radar, float x, float z) {
        // drawn holds the mesh last drawn for each RenderType, and the radar's gates are the quads
        // in debugQuads.
        MeshData mesh = Minecraft.getInstance().renderBuffers().bufferSource().drawn.get(RenderType.debugQuads());
        Vec3 cam = Minecraft.getInstance().gameRenderer.getMainCamera().getPosition();
        // Mesh positions are relative to the camera, so the target is shifted by the camera
        // position and set just above the radar's top face.
        Vector3f center = new Vector3f((float) (radar.getX() + 0.5 - cam.x + x), (float) (radar.getY() + 1.01 - cam.y), (float) (radar.getZ() + 0.5 - cam.z + z));
        int best = 0;
        // Each quad has four vertices, and its centre is taken as the midpoint of vertices 0 and
        // 2. The search starts from quad 0, and because the comparison is strict, the first of two
        // equally near quads wins.
        for (int q = 0; q < mesh.positions().size(); q += 4) {
            Vector3f c = new Vector3f(mesh.positions().get(q)).add(mesh.positions().get(q + 2)).mul(0.5f);
            Vector3f b = new Vector3f(mesh.positions().get(best)).add(mesh.positions().get(best + 2)).mul(0.5f);
            if (c.distanceSquared(center) < b.distanceSquared(center)) best = q;
        }
        // The colour is that of the best quad's first vertex, with alpha kept.
        return new Color(mesh.colors().get(best), true);
    }

    static void near(Color expected, Color actual) {
        // Alpha is ignored, and the sum of channel differences may be at most 4, so (10,20,30)
        // against (12,19,31) gives 2+1+1 = 4 and passes.
        int diff = Math.abs(expected.getRed() - actual.getRed()) + Math.abs(expected.getGreen() - actual.getGreen()) + Math.abs(expected.getBlue() - actual.getBlue());
        assertTrue(diff <= 4, expected + " " + actual);
    }

    static float[] uniform(Object shader, String name) throws Exception {
        // An EffectInstance is read through safeGetUniform and a ShaderInstance through
        // getUniform. The whole backing array is returned, which can hold more entries than are in
        // use.
        Uniform uniform = shader instanceof EffectInstance effect ? (Uniform) effect.safeGetUniform(name) : ((net.minecraft.client.renderer.ShaderInstance) shader).getUniform(name);
        return uniform.getFloatBuffer().array();
    }

    @Test
    void radarGatesFollowTheScenarioReflectivityAndWindAndShowDetectedStrikes() throws Exception {
        Storm storm = spawnStorm("radar10");
        Minecraft mc = Minecraft.getInstance();
        BlockPos radar = new BlockPos(0, Launcher.GROUND_Y + 1, 0);
        mc.level.setBlock(radar, ModBlocks.RADAR.get().defaultBlockState(), 3);
        mc.level.setBlock(radar.offset(1, 0, 0), dev.fentezo.pmweather.cm1.block.ModBlocks.VLF_DISCHARGE_RECEIVER.get().defaultBlockState(), 3);
        Launcher.tick();
        // An empty gate at the edge of the range is expected to show the biome's grass colour
        // blended halfway towards black.
        Color noEcho = ColorTables.lerp(0.5f, new Color(mc.level.getBiome(radar).value().getGrassColor(0, 0)), Color.BLACK);
        assertEquals(noEcho, gate(radar, 0.95f, 0));
        // (60 + 30) / 120 = 0.75 is the table position asked for, so 60 dBZ is read as if the
        // table spans -30 to 90.
        near(CustomColorTable.loadFromResource("/assets/pmweathercm1/colortables/metlgx_des.ct").getColor((60 + 30) / 120f), gate(radar, 0.3f, 0));

        mc.level.setBlock(radar, ModBlocks.RADAR.get().defaultBlockState().setValue(RadarBlock.RADAR_MODE, RadarBlock.Mode.VELOCITY), 3);
        Launcher.tick();
        // The two sample points lie 0.3 from the centre along storm.spin and opposite it, so the
        // two expected colours differ only in the sign of radial.
        float x = 0.3f * (float) Math.cos(Math.toRadians(storm.spin)), z = 0.3f * (float) Math.sin(Math.toRadians(storm.spin));
        CustomColorTable velocity = CustomColorTable.loadFromResource("/assets/pmweathercm1/colortables/gr3v2vel.ct");
        // the file's wind along the beam (byte 100 of maxWind 60 m/s, in mph), scaled as the radar scales it
        float radial = 100 / 127f * 60 * 2.23694f * (float) ServerConfig.squallStrengthMultiplier * 0.4f;
        // Before the multiplier, radial is 100 / 127 × 60 × 2.23694 × 0.4 ≈ 42.3 mph. (90 ±
        // radial) / 180 places the speed on a table that spans -90 to 90.
        near(velocity.getColor((90 + radial) / 180), gate(radar, x, z));
        near(velocity.getColor((90 - radial) / 180), gate(radar, -x, -z));

        // The strike lands 500 blocks east, and the VLF receiver placed beside the radar lets it
        // be detected; the icon is one quad, hence four vertices.
        strike(new Vec3(500, Launcher.GROUND_Y, 0));
        MeshData icon = mc.renderBuffers().bufferSource().drawn.get(RenderType.entityCutoutNoCull(ResourceLocation.fromNamespaceAndPath("pmweathercm1", "textures/gui/icons/cg.png")));
        assertEquals(4, icon.drawState().vertexCount());
    }

    @Test
    void cloudFeedMarksTheCm1StormSlotWithItsTimeAndUploadsItsVolume() throws Exception {
        ICm1Driven storm = (ICm1Driven) spawnStorm("clouds10");
        // The clouds field is private, so it is read through reflection.
        Field clouds = ModShaders.class.getDeclaredField("clouds");
        clouds.setAccessible(true);
        EffectInstance effect = ((PostChainMixin) clouds.get(null)).getPasses().get(0).getEffect();
        // Only the first two slots are compared, because the uniform array is longer than the
        // storm count; slot 0 holds the CM1 storm.
        assertArrayEquals(new float[] {1, 0}, java.util.Arrays.copyOf(uniform(effect, "isCm1Driven"), 2));
        assertEquals(storm.getCm1TimeElapsed(), uniform(effect, "cm1TimeElapseds")[0]);
        assertEquals(AmbientCloudManager.getEffectiveCoverage(Minecraft.getInstance().level), uniform(effect, "ambientCoverage")[0]);
        assertArrayEquals(new int[] {1}, ((Uniform) effect.safeGetUniform("stormCount")).getIntBuffer().array());
        assertArrayEquals(new int[] {LightningNodeData.activeBoltNodeCount}, ((Uniform) effect.safeGetUniform("boltNodeCount")).getIntBuffer().array());
        int texture = storm.getCm1Data().frames[0].textureId;
        // A positive id that OpenGL also recognises as a texture shows that the first frame's
        // volume was uploaded.
        assertTrue(texture > 0 && GL11.glIsTexture(texture), "texture " + texture);
        Storm plain = StormTypes.CYCLONE.create(new StormSpawnProperties(GameBusClientEvents.weatherHandler, Minecraft.getInstance().level, ((Storm) storm).position, null));
        plain.ID = 1; // first in ID order, last in the list
        GameBusClientEvents.weatherHandler.addStorm(plain); // a new cyclone: stage and energy 0, yet drawn
        Launcher.tick();
        // Slots follow ID order, not list order, so the plain cyclone takes slot 0 and the CM1
        // flag moves to slot 1.
        assertArrayEquals(new float[] {0, 1}, java.util.Arrays.copyOf(uniform(effect, "isCm1Driven"), 2));
        assertArrayEquals(new int[] {2}, ((Uniform) effect.safeGetUniform("stormCount")).getIntBuffer().array());

        RenderTarget main = Minecraft.getInstance().getMainRenderTarget();
        int width = main.width;
        // The wider size lasts for exactly one tick and the width is then restored, so the
        // assertion shows the cloud target was resized during that tick.
        main.width = width + 400; // the window is resized
        Launcher.tick();
        main.width = width;
        assertEquals(width + 400, ((PostChain) clouds.get(null)).getTempTarget("clouds").width, "the cloud target follows the window");
    }

    @Test
    void skySunFollowsTheTimeDaysRunSeasonallyOnBothSidesFoliageSwaysAndAStrikeFlashesTheLightmap() throws Exception {
        Launcher.start(true);
        Minecraft mc = Minecraft.getInstance();
        ServerLevel server = Launcher.server().overworld();
        float[] sun = new float[2];
        for (int i = 0; i < 2; i++) {
            // 6000 and 18000 are noon and midnight in vanilla day time, so the sun's y should be
            // near +1 and then near -1.
            server.setDayTime(6000 + 12000 * i);
            // Vanilla sends the day time to clients every 20 server ticks, so stopping on a
            // multiple of 20 makes sure the client has the new time before the shader is read.
            do Launcher.tick(); while (Launcher.server().getTickCount() % 20 != 0);
            sun[i] = uniform(NishitaSkyRenderer.getShader(), "uSunDir")[1];
        }
        assertTrue(sun[0] > 0.8f && sun[1] < -0.8f, sun[0] + " " + sun[1]);
        long serverTime = server.getDayTime(), clientTime = mc.level.getDayTime();
        tick(10);
        long advanced = server.getDayTime() - serverTime;
        // Fewer than ten units in ten ticks means days run slower than one unit per tick, and the
        // client has to advance by exactly the same amount.
        assertTrue(advanced > 0 && advanced < 10, "advanced " + advanced);
        assertEquals(advanced, mc.level.getDayTime() - clientTime);

        Vec3 wind = WindEngine.getWind(mc.player.position(), mc.level).normalize();
        // The cutout shader's WindVector holds the x and z parts of the normalised wind at the
        // player, within 1e-5.
        assertArrayEquals(new float[] {(float) wind.x, (float) wind.z}, uniform(mc.gameRenderer.getShader("rendertype_cutout"), "WindVector"), 1e-5f);

        // lightPixels is private, so the lightmap image is reached through reflection.
        Field pixels = LightTexture.class.getDeclaredField("lightPixels");
        pixels.setAccessible(true);
        NativeImage lightmap = (NativeImage) pixels.get(mc.gameRenderer.lightTexture());
        // The low byte of the pixel at (0, 0) is 0 before the strike and must be above 100 one
        // frame after it.
        assertEquals(0, lightmap.getPixelRGBA(0, 0) & 0xFF);
        strike(mc.player.position());
        Launcher.tick(); // the flash found in one frame tints the next frame's lightmap
        assertTrue((lightmap.getPixelRGBA(0, 0) & 0xFF) > 100, Integer.toHexString(lightmap.getPixelRGBA(0, 0)));
        // the bolt's channel: a halo and a white core of box segments
        assertTrue(BufferUploader.DRAWN.stream().anyMatch(m -> m.drawState().format() == DefaultVertexFormat.POSITION_COLOR && m.colors().stream().anyMatch(c -> (c & 0xFFFFFF) == 0xFFFFFF)));
    }

    @Test
    void loginWarnsWithoutScenariosAndWindowRainPlaysBesideExposedGlassAndFadesAway() throws Exception {
        // createDirectories makes sure the listing does not fail on a fresh run, and removing
        // every .pmw file is what triggers the login warning.
        try (Stream<Path> files = Files.list(Files.createDirectories(Path.of("config/pmweather/simulations")))) {
            files.filter(f -> f.toString().endsWith(".pmw")).forEach(f -> f.toFile().delete());
        }
        ServerPlayer player = Launcher.start(true);
        Minecraft mc = Minecraft.getInstance();
        assertTrue(mc.player.receivedMessages.stream().anyMatch(m -> m.getString().contains("No scenarios found!")));
        // The glass sits two blocks east of the origin, where the player stands, and it is open to
        // the rain.
        mc.level.setBlock(new BlockPos(2, Launcher.GROUND_Y + 1, 0), Blocks.GLASS.defaultBlockState(), 3);
        mc.level.setRainLevel(1);
        tick(10);
        // orElseThrow fails the test if the heavy window-rain sound never started.
        SoundInstance rain = mc.getSoundManager().played.stream().filter(s -> s.getLocation().toString().equals("pmweather:rain_window_heavy")).findFirst().orElseThrow();
        float near = rain.getVolume();
        // Moving west away from the glass should lower the volume while the sound keeps playing.
        // At x = -10.5 the sound must have stopped.
        player.setPos(-1.5, Launcher.GROUND_Y + 1, 0.5);
        tick(20);
        assertTrue(mc.getSoundManager().isActive(rain) && rain.getVolume() < near && rain.getVolume() > 0, near + " " + rain.getVolume());
        player.setPos(-10.5, Launcher.GROUND_Y + 1, 0.5);
        tick(20);
        assertFalse(mc.getSoundManager().isActive(rain));
    }
}
