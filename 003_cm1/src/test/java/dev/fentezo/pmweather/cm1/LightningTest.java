/*
 * Drives a running game through Launcher to check lightning end to end: vanilla bolts are recorded
 * by radars according to the receiver block beside them, strikes synced from the server reach the
 * client with distance-scaled thunder and with TLEs at night, and a CM1 scenario storm produces
 * both in-cloud and ground flashes. Helpers place radars, spawn bolts and count detection sounds,
 * either sent as packets or played by the client; each test starts its own server and the
 * @AfterEach stops it.
 */
package dev.fentezo.pmweather.cm1;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.fentezo.pmweather.block.entity.RadarBlockEntity;
import dev.fentezo.pmweather.cm1.block.ModBlocks;
import dev.fentezo.pmweather.cm1.lightning.LightningNodeData;
import dev.fentezo.pmweather.cm1.lightning.LightningTracker;
import dev.fentezo.pmweather.cm1.tle.TleManager;
import dev.fentezo.pmweather.event.GameBusClientEvents;
import dev.fentezo.pmweather.event.GameBusEvents;
import dev.fentezo.pmweather.weather.Lightning;
import dev.fentezo.pmweather.weather.WeatherHandlerClient;
import dev.fentezo.pmweather.weather.WeatherHandlerServer;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Set;

import net.minecraft.client.Minecraft;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.core.BlockPos;
import net.minecraft.network.protocol.game.ClientboundSoundPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LightningBolt;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.phys.Vec3;
import net.neoforged.fml.loading.Launcher;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class LightningTest {
    @AfterEach
    void stop() {
        // Stopping after every test gives the next one a freshly started server and client.
        Launcher.stop();
    }

    /**
     * Counts sound packets sent to the player whose sound is the detection sound, so each
     * detection is tallied once per packet.
     */
    static long detectionSounds(ServerPlayer player) {
        return player.connection.sentPackets.stream().filter(p -> p instanceof ClientboundSoundPacket sound
                && sound.getSound().value() == dev.fentezo.pmweather.cm1.sound.ModSounds.LIGHTNING_DETECTED.get()).count();
    }

    /**
     * Matches on the full sound location, such as pmweather:thunder_near, among the sounds the
     * client's sound manager has played.
     */
    static List<SoundInstance> played(String sound) {
        return Minecraft.getInstance().getSoundManager().played.stream().filter(s -> s.getLocation().toString().equals(sound)).toList();
    }

    static RadarBlockEntity radar(ServerLevel level, BlockPos pos, Block receiver) {
        level.setBlock(pos, dev.fentezo.pmweather.block.ModBlocks.RADAR.get().defaultBlockState(), 3);
        // The receiver, when given, sits two blocks along +x from the radar; flag 3 updates
        // neighbours and sends the change to clients.
        if (receiver != null) level.setBlock(pos.offset(2, 0, 0), receiver.defaultBlockState(), 3);
        return (RadarBlockEntity) level.getBlockEntity(pos);
    }

    /**
     * Strikes are ordinary vanilla LightningBolt entities added at height 64, so detection is
     * checked through the level's entity path.
     */
    static void bolt(ServerLevel level, double x, double z) {
        LightningBolt bolt = new LightningBolt(level);
        bolt.setPos(x, 64, z);
        level.addFreshEntity(bolt);
    }

    @Test
    void radarsWithAReceiverRecordTheirKindOfStrikeWithinRangeAndSoundTheDetection() throws Exception {
        ServerPlayer player = Launcher.start(true);
        ServerLevel level = Launcher.server().overworld();
        RadarBlockEntity vlf = radar(level, new BlockPos(0, 64, 0), ModBlocks.VLF_DISCHARGE_RECEIVER.get());
        RadarBlockEntity bare = radar(level, new BlockPos(0, 64, 10), null);
        RadarBlockEntity vhf = radar(level, new BlockPos(0, 64, -10), ModBlocks.VHF_FLASH_INTERFEROMETER.get());
        Launcher.tick();

        // About 424 blocks away: only the radar with the VLF receiver records it, as
        // cloud-to-ground, and one detection sound is sent.
        bolt(level, 300, 300);
        assertEquals(1, LightningTracker.getStrikesForRadar(vlf).size());
        assertFalse(LightningTracker.getStrikesForRadar(vlf).get(0).isIC);
        assertEquals(List.of(), LightningTracker.getStrikesForRadar(bare));
        assertEquals(List.of(), LightningTracker.getStrikesForRadar(vhf));
        assertEquals(1, detectionSounds(player));

        // At 2100 blocks the strike is out of range and the count stays at one.
        bolt(level, 2100, 0);
        assertEquals(1, LightningTracker.getStrikesForRadar(vlf).size());
        // A radome two blocks along +z from the VLF radar lets the same distant strike be recorded
        // afterwards.
        level.setBlock(new BlockPos(0, 64, 2), dev.fentezo.pmweather.block.ModBlocks.RADOME.get().defaultBlockState(), 3);
        for (int i = 0; i < 20; i++) Launcher.tick();
        assertEquals(20, LightningTracker.getStrikesForRadar(vlf).get(0).ageTicks); // once a tick, though the client's level ticks too
        bolt(level, 2100, 0);
        assertEquals(2, LightningTracker.getStrikesForRadar(vlf).size());
        assertEquals(2, detectionSounds(player));
    }

    @Test
    void strikesReachTheClientWithThunderFadingToSilenceAt2000BlocksAndTlesAtNight() throws Exception {
        Launcher.start(true);
        ServerLevel level = Launcher.server().overworld();
        // syncLightningNew hands a strike to the client, whose lightnings list grows by one per
        // call, as the asserts below show.
        WeatherHandlerServer server = (WeatherHandlerServer) GameBusEvents.MANAGERS.get(level.dimension());
        // Clearing the recorded sounds makes the thunder checks see only this test's strikes.
        Minecraft.getInstance().getSoundManager().played.clear();
        Launcher.tick();
        WeatherHandlerClient client = (WeatherHandlerClient) GameBusClientEvents.weatherHandler;
        // Five hundred strikes 3000 blocks away, before night is set, all reach the client yet
        // start no TLEs.
        for (int i = 0; i < 500; i++) server.syncLightningNew(new Vec3(3000, 64, 0));
        assertEquals(500, client.lightnings.size());
        assertEquals(List.of(), TleManager.ACTIVE_TLES);

        // 18000 is midnight in the Minecraft day; the 20 ticks let the new time reach the client
        // before the next batch.
        level.setDayTime(18000);
        for (int i = 0; i < 20; i++) Launcher.tick();
        int before = client.lightnings.size();
        for (int i = 0; i < 500; i++) server.syncLightningNew(new Vec3(0, 64, 3000));
        assertEquals(before + 500, client.lightnings.size());
        assertFalse(TleManager.ACTIVE_TLES.isEmpty());
        // At 3000 blocks, past the 2000 at which thunder fades to silence, nothing is played.
        assertEquals(List.of(), played("pmweather:thunder_near"));

        // A strike 100 blocks away plays near thunder at a volume between 10 and 64.
        server.syncLightningNew(new Vec3(100, 64, 0));
        float volume = played("pmweather:thunder_near").get(0).getVolume();
        assertTrue(volume > 10 && volume < 64, "volume " + volume);
        // Three ticks later the TLEs have expired while bolt channel nodes are still active.
        for (int i = 0; i < 3; i++) Launcher.tick();
        assertEquals(List.of(), TleManager.ACTIVE_TLES);
        assertTrue(LightningNodeData.activeBoltNodeCount > 0);
    }

    @Test
    void cm1StormWithStrongUpdraftsAndPrecipitationFlashesInCloudAndToGroundOverHundredsOfTicks() throws Exception {
        // A 16 x 16 x 160 grid of 500 m columns and 100 m layers, so the half-resolution wind and
        // rain grids are 8 x 8 x 80; every updraft byte is 127 on a 100 m/s scale and every rain
        // byte is the maximum.
        Pmw pmw = new Pmw();
        pmw.nx = pmw.ny = 16;
        pmw.nz = 160;
        pmw.dx = pmw.dy = 500;
        pmw.dz = 100;
        pmw.maxWind = 100;
        pmw.windW = (f, x, y, z) -> 127;
        pmw.precip = (f, x, y, z) -> 255;
        Path file = pmw.write("thunderstorm");
        Launcher.start(true).setGameMode(GameType.CREATIVE); // keeps the storm's wind off the radars
        ServerLevel level = Launcher.server().overworld();
        WeatherHandlerServer server = (WeatherHandlerServer) GameBusEvents.MANAGERS.get(level.dimension());
        try {
            RadarBlockEntity vlf = radar(level, new BlockPos(0, 64, 0), ModBlocks.VLF_DISCHARGE_RECEIVER.get());
            RadarBlockEntity vhf = radar(level, new BlockPos(0, 64, 10), ModBlocks.VHF_FLASH_INTERFEROMETER.get());
            Launcher.runCommand("/pmweather spawn scenario thunderstorm");
            // The storm's data loads off-thread, so the counting below starts only once awaitData
            // sees it.
            ScenarioStormTest.awaitData(server.getStorms().getLast());
            Minecraft.getInstance().getSoundManager().played.clear();
            // An identity set counts each Lightning object once, however many ticks it stays in
            // the client's list.
            Set<Lightning> seen = Collections.newSetFromMap(new IdentityHashMap<>());
            for (int i = 0; i < 300; i++) {
                Launcher.tick();
                seen.addAll(((WeatherHandlerClient) GameBusClientEvents.weatherHandler).lightnings);
            }
            // Height 190 splits the flashes: at or above counts as in-cloud, below as reaching the
            // ground.
            assertTrue(seen.stream().anyMatch(l -> l.position.y >= 190), "in-cloud flashes");
            assertTrue(seen.stream().anyMatch(l -> l.position.y < 190), "ground strikes");
            List<LightningTracker.StrikeRecord> cg = LightningTracker.getStrikesForRadar(vlf), ic = LightningTracker.getStrikesForRadar(vhf);
            // The VLF receiver records only cloud-to-ground strikes and the VHF interferometer
            // only in-cloud ones, and both must record some; the sizes print on failure.
            assertTrue(!cg.isEmpty() && cg.stream().noneMatch(r -> r.isIC) && !ic.isEmpty() && ic.stream().allMatch(r -> r.isIC), cg.size() + " " + ic.size());
            assertFalse(played("pmweathercm1:lightning_detected").isEmpty(), "the client's radars sound the strikes it sees");
        } finally {
            server.getStorms().forEach(storm -> server.removeStorm(storm.ID)); // not saved with the world for the next test
            Files.delete(file);
        }
    }
}
