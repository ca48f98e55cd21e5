/*
 * Boots the test server with one player, checks that the mods pmweather, pmweathercm1 and
 * searmrhaildamage are all loaded and that the mixin audit leaves MixinAgent.FAILURES empty, then
 * spawns a scenario that does not exist and looks for the error in the player's chat.
 * Launcher.stop sits in finally so a failed assertion still shuts the server down before the next
 * test.
 */
package dev.fentezo.pmweather.cm1;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.minecraft.network.protocol.game.ClientboundSystemChatPacket;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.fml.ModList;
import net.neoforged.fml.loading.Launcher;
import net.neoforged.fml.loading.MixinAgent;
import org.junit.jupiter.api.Test;
import org.spongepowered.asm.mixin.MixinEnvironment;

class StartTest {
    /**
     * Rebuilt from sentPackets on each call: the text of every system chat packet, one per line,
     * with any other packet skipped.
     */
    static String chat(ServerPlayer player) {
        StringBuilder text = new StringBuilder();
        player.connection.sentPackets.forEach(p -> {
            if (p instanceof ClientboundSystemChatPacket chat) text.append(chat.content().getString()).append('\n');
        });
        return text.toString();
    }

    @Test
    void startLoadsTheThreeModsWithTheirMixinsAndRunsCommands() throws Exception {
        ServerPlayer player = Launcher.start(true);
        try {
            assertTrue(ModList.get().isLoaded("pmweather") && ModList.get().isLoaded("pmweathercm1") && ModList.get().isLoaded("searmrhaildamage"));
            // Makes Mixin load every class that a mixin targets, so mixins not yet applied are
            // applied before FAILURES is read.
            MixinEnvironment.getCurrentEnvironment().audit();
            assertEquals("[]", MixinAgent.FAILURES.toString());
            Launcher.runCommand("/pmweather spawn scenario nosuch");
            // The whole chat is the failure message, so a wrong text shows what was sent instead.
            assertTrue(chat(player).contains("Scenario simulation file not found: nosuch.pmw"), chat(player));
        } finally {
            Launcher.stop();
        }
    }
}
