package dev.fentezo.pmweather.cm1;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.fentezo.pmweather.block.entity.RadarBlockEntity;
import dev.fentezo.pmweather.cm1.block.AtmosphericSensorBlock;
import dev.fentezo.pmweather.cm1.block.ModBlocks;
import dev.fentezo.pmweather.cm1.lightning.LightningNodeData;
import dev.fentezo.pmweather.cm1.lightning.LightningTracker;
import dev.fentezo.pmweather.cm1.tle.TleManager;
import dev.fentezo.pmweather.event.GameBusClientEvents;
import dev.fentezo.pmweather.event.GameBusEvents;
import dev.fentezo.pmweather.weather.WeatherHandlerClient;
import dev.fentezo.pmweather.weather.WeatherHandlerServer;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LightningBolt;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.phys.Vec3;
import net.neoforged.fml.loading.Launcher;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class LightningTest {
    @AfterEach
    void stop() {
        Launcher.stop();
    }

    static List<SoundInstance> played(String sound) {
        return Minecraft.getInstance().getSoundManager().played.stream().filter(s -> s.getLocation().toString().equals(sound)).toList();
    }

    static RadarBlockEntity radar(ServerLevel level, BlockPos pos, Block receiver) {
        level.setBlock(pos, dev.fentezo.pmweather.block.ModBlocks.RADAR.get().defaultBlockState(), 3);
        if (receiver != null) level.setBlock(pos.offset(2, 0, 0), receiver.defaultBlockState(), 3);
        return (RadarBlockEntity) level.getBlockEntity(pos);
    }

    static void bolt(ServerLevel level, double x, double z) {
        LightningBolt bolt = new LightningBolt(level);
        bolt.setPos(x, 64, z);
        level.addFreshEntity(bolt);
    }

    @Test
    void radarsWithAReceiverRecordTheirKindOfStrikeInRangeAndSensorsHearOfIt() throws Exception {
        Launcher.start(true);
        ServerLevel level = Launcher.server().overworld();
        RadarBlockEntity vlf = radar(level, new BlockPos(0, 64, 0), ModBlocks.VLF_DISCHARGE_RECEIVER.get());
        RadarBlockEntity bare = radar(level, new BlockPos(0, 64, 10), null);
        RadarBlockEntity vhf = radar(level, new BlockPos(0, 64, -10), ModBlocks.VHF_FLASH_INTERFEROMETER.get());
        BlockPos sensor = new BlockPos(-10, 64, 0);
        level.setBlock(sensor, ModBlocks.ATMOSPHERIC_SENSOR.get().defaultBlockState(), 3);
        Minecraft.getInstance().getSoundManager().played.clear();
        Launcher.tick();

        bolt(level, 300, 300);
        Launcher.tick();
        assertEquals(1, LightningTracker.getStrikesForRadar(vlf).size());
        assertFalse(LightningTracker.getStrikesForRadar(vlf).get(0).isIC);
        assertEquals(List.of(), LightningTracker.getStrikesForRadar(bare));
        assertEquals(List.of(), LightningTracker.getStrikesForRadar(vhf));
        assertEquals(1, played("pmweathercm1:lightning_detected").size());
        assertTrue(level.getBlockState(sensor).getValue(AtmosphericSensorBlock.WEST_POWERED));

        bolt(level, 2100, 0);
        assertEquals(1, LightningTracker.getStrikesForRadar(vlf).size());
        level.setBlock(new BlockPos(0, 64, 2), dev.fentezo.pmweather.block.ModBlocks.RADOME.get().defaultBlockState(), 3);
        for (int i = 0; i < 20; i++) Launcher.tick();
        bolt(level, 2100, 0);
        assertEquals(2, LightningTracker.getStrikesForRadar(vlf).size());
        assertEquals(2, played("pmweathercm1:lightning_detected").size());
    }

    @Test
    void strikesReachTheClientWithThunderFadingToSilenceAt2000BlocksAndTlesAtNight() throws Exception {
        Launcher.start(true);
        ServerLevel level = Launcher.server().overworld();
        WeatherHandlerServer server = (WeatherHandlerServer) GameBusEvents.MANAGERS.get(level.dimension());
        Minecraft.getInstance().getSoundManager().played.clear();
        level.setDayTime(6000);
        Launcher.tick();
        WeatherHandlerClient client = (WeatherHandlerClient) GameBusClientEvents.weatherHandler;
        for (int i = 0; i < 500; i++) server.syncLightningNew(new Vec3(3000, 64, 0));
        assertEquals(500, client.lightnings.size());
        assertEquals(List.of(), TleManager.ACTIVE_TLES);

        level.setDayTime(18000);
        Launcher.tick();
        for (int i = 0; i < 500; i++) server.syncLightningNew(new Vec3(0, 64, 3000));
        assertEquals(1000, client.lightnings.size());
        assertFalse(TleManager.ACTIVE_TLES.isEmpty());
        assertEquals(List.of(), played("pmweather:thunder_near"));

        server.syncLightningNew(new Vec3(100, 64, 0));
        float volume = played("pmweather:thunder_near").get(0).getVolume();
        assertTrue(volume > 10 && volume < 64, "volume " + volume);
        for (int i = 0; i < 3; i++) Launcher.tick();
        assertEquals(List.of(), TleManager.ACTIVE_TLES);
        assertTrue(LightningNodeData.activeBoltNodeCount > 0);
    }
}
