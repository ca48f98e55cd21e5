package dev.fentezo.pmweather.cm1;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.fentezo.pmweather.cm1.network.SyncAmbientCloudsPayload;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.network.protocol.common.ClientboundCustomPayloadPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;
import net.neoforged.fml.loading.Launcher;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import org.junit.jupiter.api.Test;

class AmbientCloudsTest {
    /**
     * Returns the latest SyncAmbientCloudsPayload sent to this player, or null if none was sent.
     * The reduce keeps the later of each pair, so earlier payloads are dropped.
     */
    static SyncAmbientCloudsPayload lastSync(ServerPlayer player) {
        return player.connection.sentPackets.stream().filter(p -> p instanceof ClientboundCustomPayloadPacket c && c.payload() instanceof SyncAmbientCloudsPayload)
                .map(p -> (SyncAmbientCloudsPayload) ((ClientboundCustomPayloadPacket) p).payload()).reduce((a, b) -> b).orElse(null);
    }

    static List<Float> effective(Level level) {
        return List.of(AmbientCloudManager.getEffectiveCoverage(level), AmbientCloudManager.getEffectiveThickness(level), AmbientCloudManager.getEffectiveDensity(level));
    }

    @Test
    void ambientCloudsOverrideIsShownRefusedOutOfRangeResetAndSyncedToClientsAndJoiningPlayers() throws Exception {
        ServerPlayer player = Launcher.start(true);
        try {
            Launcher.runCommand("/pmweather ambientclouds 0.8 0.4");
            Launcher.runCommand("/pmweather ambientclouds");
            // Only coverage and thickness were given, so the reported density of 0.50 is the value
            // left in place.
            assertTrue(StartTest.chat(player).contains("[OVERRIDE] -> Coverage: 0.80, Thickness: 0.40, Density: 0.50"), StartTest.chat(player));
            SyncAmbientCloudsPayload override = new SyncAmbientCloudsPayload(0.8f, 0.4f, 0.5f);
            assertEquals(override, lastSync(player));
            assertEquals(List.of(0.8f, 0.4f, 0.5f), effective(Minecraft.getInstance().level));

            ServerLevel level = Launcher.server().overworld();
            ServerPlayer second = new ServerPlayer(Launcher.server(), level, "Second");
            second.setPos(4.5, Launcher.GROUND_Y + 1, 0.5);
            level.addNewPlayer(second);
            NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(second));
            // A player who logs in while the override is set receives the same payload on joining.
            assertEquals(override, lastSync(second));

            // 1.5 exceeds the argument's 1.0 cap, so the command is refused. No new payload goes
            // out, and the second player's last sync is still the override.
            Launcher.runCommand("/pmweather ambientclouds 1.5 0.4");
            assertTrue(StartTest.chat(player).contains("Float must not be more than 1.0, found 1.5"), StartTest.chat(player));
            assertEquals(override, lastSync(second));

            Launcher.runCommand("/pmweather ambientclouds reset");
            Launcher.runCommand("/pmweather ambientclouds");
            List<Float> daily = effective(level);
            assertTrue(StartTest.chat(player).contains(String.format("[AUTO (Procedural Daily)] -> Coverage: %.2f, Thickness: %.2f, Density: %.2f",
                    daily.get(0), daily.get(1), daily.get(2))), StartTest.chat(player));
            // A reset is sent as -1 in all three fields. Afterwards the client's effective values
            // must equal its own auto values.
            SyncAmbientCloudsPayload cleared = new SyncAmbientCloudsPayload(-1, -1, -1);
            assertEquals(cleared, lastSync(player));
            assertEquals(cleared, lastSync(second));
            Level client = Minecraft.getInstance().level;
            assertEquals(List.of(AmbientCloudManager.calculateAutoCoverage(client), AmbientCloudManager.calculateAutoThickness(client),
                    AmbientCloudManager.calculateAutoDensity(client)), effective(client));
        } finally {
            // The override is cleared in finally, so a failed assertion doesn't leave it set for
            // other tests.
            AmbientCloudManager.clearOverride();
            Launcher.stop();
        }
    }
}
