/*
 * Plays scenario storms end to end through Launcher: spawning by command, stepping through the
 * file's frames on server and client, saving and reloading, picking a file by tags, natural
 * spawning and failure reporting. cell writes the shared three-frame test scenario, awaitData
 * waits for the off-thread load, and start and the @AfterEach remove every storm so none is saved
 * into the world the next test starts from.
 */
package dev.fentezo.pmweather.cm1;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.fentezo.pmweather.config.ServerConfig;
import dev.fentezo.pmweather.event.GameBusClientEvents;
import dev.fentezo.pmweather.event.GameBusEvents;
import dev.fentezo.pmweather.weather.Storm;
import dev.fentezo.pmweather.weather.WeatherHandler;
import dev.fentezo.pmweather.weather.WeatherHandlerServer;
import dev.fentezo.pmweather.weather.storms.Supercell;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.neoforged.fml.loading.Launcher;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class ScenarioStormTest {
    static final File SIMS = new File("config/pmweather/simulations");

    /** 3 frames 20 s apart; echo (255) and rain (64) only in the last; wind u 10/127 of 60 m/s; moving with u = 9, v = 16 m/s; width 40. */
    static Pmw cell(String tags) {
        Pmw pmw = new Pmw();
        pmw.frameSeconds = 20;
        pmw.tornU = pmw.tornV = 0.5f;
        pmw.tornWidth = 40;
        pmw.umove = 9;
        pmw.vmove = 16;
        pmw.tags = tags;
        pmw.dbz = (f, x, y, z) -> f == 2 ? 255 : 0;
        pmw.precip = (f, x, y, z) -> f == 2 ? 64 : 0;
        pmw.windU = (f, x, y, z) -> 10;
        return pmw;
    }

    static WeatherHandler server() {
        return GameBusEvents.MANAGERS.get(Level.OVERWORLD);
    }

    /**
     * Finds the client's copy by the server storm's ID; it is null once the client has dropped the
     * storm.
     */
    static Storm client(Storm storm) {
        return GameBusClientEvents.weatherHandler.lookupStormByID.get(storm.ID);
    }

    static void tick(int ticks) {
        for (int i = 0; i < ticks; i++) Launcher.tick();
    }

    /** Ticks until the storm's simulation, loaded off-thread, is ready. */
    static void awaitData(Storm storm) throws InterruptedException {
        // Gives up after 150 rounds of a 10 ms sleep and a tick, so a load that never finishes
        // surfaces as a later assertion failure rather than a hang.
        for (int i = 0; i < 150 && ((ICm1Driven) storm).getCm1Data() == null; i++) {
            Thread.sleep(10);
            Launcher.tick();
        }
    }

    static void emptySims() {
        File[] files = SIMS.listFiles();
        if (files != null) for (File file : files) file.delete();
    }

    static ServerPlayer start() throws Exception {
        ServerPlayer player = Launcher.start(true);
        // Storms left in the saved world are removed, and one tick lets the removal reach the
        // client.
        for (Storm storm : server().getStorms()) server().removeStorm(storm.ID);
        tick(1);
        return player;
    }

    @AfterEach
    void stop() {
        if (Launcher.server() != null) for (Storm storm : server().getStorms()) server().removeStorm(storm.ID);
        Launcher.stop();
    }

    @Test
    void spawnedScenarioPlaysItsFileOnServerAndClientThenFadesDiesAndIsRemovedOnBothSides() throws Exception {
        cell("supercell").write("i5cell");
        ServerPlayer player = start();
        // Starts playback 30 s into the scenario, between frame 1 at 20 s and frame 2 at 40 s.
        Launcher.runCommand("/pmweather spawn scenario i5cell 30");
        assertTrue(StartTest.chat(player).contains("Successfully spawned scenario 'i5cell' starting at 30.0s"), StartTest.chat(player));
        Storm storm = server().getStorms().getFirst();
        ICm1Driven cm1 = (ICm1Driven) storm;
        awaitData(storm);
        assertEquals("i5cell", cm1.getCm1Data().name);
        Vec3 from = storm.position;
        float time = cm1.getCm1TimeElapsed();
        tick(20);
        // Each tick advances scenario time by 0.15 s, so 20 ticks add 3 s, taking 30 to 33.
        assertEquals(time + 20 * 0.15f, cm1.getCm1TimeElapsed(), 1e-3);
        assertEquals(1, cm1.getCm1Keyframe());
        // The lerp factor is the fraction of the way from keyframe 1 at 20 s to the next at 40 s:
        // (33 - 20) / 20 = 0.65.
        assertEquals((cm1.getCm1TimeElapsed() - 20) / 20, cm1.getCm1LerpFactor(), 1e-4);
        assertEquals(40f, storm.width);
        // v drives +x, u drives -z: sqrt(m/s) / 1.7 blocks a second
        assertEquals(20 * 4 / 1.7 / 20, storm.position.x - from.x, 1e-4);
        // Twenty ticks are one second: x gains sqrt(16) / 1.7, about 2.35 blocks, and z loses
        // sqrt(9) / 1.7, about 1.76.
        assertEquals(-20 * 3 / 1.7 / 20, storm.position.z - from.z, 1e-4);
        Storm copy = client(storm);
        // The client copy stays within 0.2 of the server in both scenario time and position.
        assertEquals(cm1.getCm1TimeElapsed(), ((ICm1Driven) copy).getCm1TimeElapsed(), 0.2);
        assertEquals(storm.position.x, copy.position.x, 0.2);
        assertEquals(storm.position.z, copy.position.z, 0.2);
        float lerp = cm1.getCm1LerpFactor();
        // Hail reads 0 here although frame 2 has echo 255, while rain is scaled by the lerp factor
        // before the square root: at 0.65, 1.5 * sqrt(0.65 * 64 / 255) is about 0.61.
        assertEquals(0f, storm.getHail(storm.position));
        assertEquals(1.5 * Math.sqrt(lerp * 64 / 255.0), storm.getPrecipitation(storm.position), 1e-3);
        // The tornadic wind is the u byte's share of maxWind, 10 / 127 * 60, about 4.72 m/s,
        // converted to mph by 2.23694 and scaled by squallStrengthMultiplier.
        assertEquals(10 / 127.0 * 60 * 2.23694 * ServerConfig.squallStrengthMultiplier, ((Supercell) storm).getTornadicWind(storm.position, false), 1e-3);

        // Ticks on to the last frame at 40 s, from 33 s that is round(7 / 0.15) = 47 ticks, plus 3
        // to be past it.
        tick(Math.round((40 - cm1.getCm1TimeElapsed()) / 0.15f) + 3);
        // Full rain is 1.5 * sqrt(64 / 255), about 0.75, and hail reaches 1, on server and client
        // alike.
        float full = (float) (1.5 * Math.sqrt(64 / 255.0));
        assertEquals(1f, storm.getHail(storm.position));
        assertEquals(full, storm.getPrecipitation(storm.position), 1e-3);
        assertEquals(1f, copy.getHail(copy.position));
        assertEquals(full, copy.getPrecipitation(copy.position), 1e-3);
        // Past the file's end the storm fades: after 1200 more ticks rain is under 60 % of full
        // and the width below 40, yet it is not dead.
        tick(1200);
        float fading = storm.getPrecipitation(storm.position);
        assertTrue(fading > 0 && fading < full * 0.6f && storm.width < 40f && !storm.dead, fading + " " + storm.width);
        int ticks = 0;
        while (server().lookupStormByID.containsKey(storm.ID) && ticks++ < 700) Launcher.tick();
        assertTrue(storm.dead && ticks > 500, "ticks " + ticks);
        assertNull(client(storm));
    }

    @Test
    void scenarioStormIsSavedWithTheLevelAndComesBackWithItsTimeSubtypeAndMotion() throws Exception {
        cell("supercell").write("i5cell");
        start();
        Launcher.runCommand("/pmweather spawn scenario i5cell 30");
        Storm storm = server().getStorms().getFirst();
        awaitData(storm);
        Vec3 from = storm.position;
        tick(1);
        // One tick's movement, used below to check that motion resumes at the same rate after the
        // reload.
        Vec3 step = storm.position.subtract(from);
        float time = ((ICm1Driven) storm).getCm1TimeElapsed();
        // Stopping and starting again reloads the saved world, so the storm looked up below is the
        // reloaded one.
        Launcher.stop();
        Launcher.start(true);
        Storm back = server().lookupStormByID.get(storm.ID);
        ICm1Driven cm1 = (ICm1Driven) back;
        assertTrue(cm1.isCm1Driven());
        assertEquals("i5cell", cm1.getCm1Subtype());
        assertEquals(time, cm1.getCm1TimeElapsed());
        assertEquals(storm.position.toString(), back.position.toString());
        tick(5);
        // Five ticks after the reload move the storm by exactly five saved steps, so its motion
        // came back with it.
        assertTrue(step.length() > 0.1 && back.position.subtract(storm.position).distanceTo(step.scale(5)) < 1e-6, step + " " + back.position);
        assertEquals(time + 5 * 0.15f, cm1.getCm1TimeElapsed(), 1e-3);
        assertEquals(cm1.getCm1TimeElapsed(), ((ICm1Driven) client(back)).getCm1TimeElapsed(), 0.2);
    }

    @Test
    void autoPicksTheScenarioWhoseTagsMatchTheStormTypeAndCape() throws Exception {
        ServerPlayer player = start();
        emptySims();
        // CAPE is read at height 320 above the player, the category auto-selection compares the
        // tags against.
        Vec3 pos = new Vec3(player.getX(), 320, player.getZ());
        String cape = ScenarioSelector.getCapeCategory((WeatherHandlerServer) server(), pos, player.serverLevel());
        // The other two category names, made by deleting the current one from the joined list.
        String others = String.join(" ", ScenarioSelector.CAT_LOW, ScenarioSelector.CAT_MED, ScenarioSelector.CAT_HIGH).replace(cape, "");
        // Both files carry every storm type, so only the CAPE tag separates them and five auto
        // spawns must all pick i5match.
        cell("pulse supercell squall mcs " + cape).write("i5match");
        cell("pulse supercell squall mcs " + others).write("i5other");
        for (int i = 0; i < 5; i++) Launcher.runCommand("/pmweather spawn scenario auto");
        assertEquals(List.of("i5match", "i5match", "i5match", "i5match", "i5match"),
                server().getStorms().stream().map(s -> ((ICm1Driven) s).getCm1Subtype()).toList());
    }

    @Test
    void naturalSpawnEvery1200TicksPlaysAScenarioPickedByItsTagsAtMostTwoAtATime() throws Exception {
        // The config values are kept so the finally block can restore them for later tests.
        boolean environment = ServerConfig.environmentSystem, cyclones = ServerConfig.doCyclones;
        double chance = ServerConfig.stormSpawnChancePerMinute;
        ServerPlayer player = start();
        try {
            emptySims();
            cell("pulse supercell squall mcs low_cape medium_cape high_cape").write("i5match");
            cell("none").write("i5other");
            ServerConfig.environmentSystem = false;
            ServerConfig.doCyclones = false;
            // With environment and cyclones off and a chance of 1, a storm is spawned at each
            // minute boundary.
            ServerConfig.stormSpawnChancePerMinute = 1;
            tick(1);
            assertEquals(0, server().getStorms().size());
            for (int minute = 1; minute <= 3; minute++) {
                // Game time is set one tick before each 1200-tick boundary so the two ticks cross
                // it once; the count goes 1, 2, then stays at 2.
                player.serverLevel().getLevelData().setGameTime(1200L * minute - 1);
                tick(2);
                assertEquals(Math.min(minute, 2), server().getStorms().size());
            }
            for (Storm storm : server().getStorms()) {
                // The file tagged none matches no storm type, so every natural storm plays
                // i5match.
                assertEquals("i5match", ((ICm1Driven) storm).getCm1Subtype());
                assertTrue(((ICm1Driven) client(storm)).isCm1Driven());
            }
        } finally {
            ServerConfig.environmentSystem = environment;
            ServerConfig.doCyclones = cyclones;
            ServerConfig.stormSpawnChancePerMinute = chance;
        }
    }

    @Test
    void spawnFailsWithoutDirectoryOrFilesAndACorruptFileIsReportedAndLeavesNoScenarioStorm() throws Exception {
        ServerPlayer player = start();
        emptySims();
        // Removing the now-empty directory gives the missing-directory message; mkdirs restores it
        // for the no-files case.
        SIMS.delete();
        Launcher.runCommand("/pmweather spawn scenario random");
        Launcher.runCommand("/pmweather spawn scenario auto");
        SIMS.mkdirs();
        Launcher.runCommand("/pmweather spawn scenario random");
        assertTrue(StartTest.chat(player).contains("Scenarios directory config/pmweather/simulations/ does not exist\n"
                + "Auto-select failed: no suitable scenario found in config/pmweather/simulations/\n"
                + "No scenarios found in config/pmweather/simulations/\n"), StartTest.chat(player));
        assertEquals(0, server().getStorms().size());

        Path bad = cell("").write("i5bad");
        byte[] bytes = Files.readAllBytes(bad);
        // Changing the first magic byte makes the file unreadable while keeping it in the listing.
        bytes[0] = 'X';
        Files.write(bad, bytes);
        PrintStream err = System.err;
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        // The load failure is logged to standard error, captured here and restored in finally.
        System.setErr(new PrintStream(log, true));
        try {
            Launcher.runCommand("/pmweather spawn scenario random");
            // The spawn message still reports success; the bad header only shows up when the file
            // is loaded afterwards.
            assertTrue(StartTest.chat(player).contains("Successfully spawned scenario 'i5bad'"), StartTest.chat(player));
            tick(205);
        } finally {
            System.setErr(err);
        }
        assertTrue(log.toString().contains("Failed to load simulation: i5bad") && log.toString().contains("Invalid file format: bad magic header"));
        Storm storm = server().getStorms().getFirst();
        // After the failed load the storm remains, but is not CM1-driven on either side.
        assertFalse(((ICm1Driven) storm).isCm1Driven());
        assertFalse(((ICm1Driven) client(storm)).isCm1Driven());
    }
}
