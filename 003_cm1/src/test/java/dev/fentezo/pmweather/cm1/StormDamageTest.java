/*
 * Tests storm damage end to end on the flat test world. Each test starts the server with a player,
 * paints the surface square around the origin with chosen block states, writes a scenario file
 * with the same reflectivity and wind in every cell, spawns it by command, ticks the server and
 * compares block counts before and after. Hail is checked against plants, glass, stairs, stone and
 * a sheltered player. Wind is checked against configured block strengths and the dodamage switch.
 * Redstone is checked through the powerflash packets and the client's sound and shader state. stop
 * runs after every test and removes the storms while the server is still up.
 */
package dev.fentezo.pmweather.cm1;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dalnotro.haildamage.Config;
import dev.fentezo.pmweather.cm1.network.PowerflashPayload;
import dev.fentezo.pmweather.cm1.powerflash.PowerflashHandler;
import dev.fentezo.pmweather.config.ServerConfig;
import dev.fentezo.pmweather.event.GameBusEvents;
import dev.fentezo.pmweather.weather.Storm;
import dev.fentezo.pmweather.weather.WeatherHandler;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.network.protocol.common.ClientboundCustomPayloadPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.RedStoneWireBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.fml.loading.Launcher;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class StormDamageTest {
    /**
     * R bounds the square that is painted and counted, from -R to R-1 on both axes; Y is the layer
     * just above the ground.
     */
    static final int R = Launcher.RADIUS, Y = Launcher.GROUND_Y + 1;
    /**
     * Wire at full power 15; the other wire used below is the default state, at power 0.
     */
    static final BlockState POWERED = Blocks.REDSTONE_WIRE.defaultBlockState().setValue(RedStoneWireBlock.POWER, 15);

    static void removeStorms() {
        WeatherHandler handler = GameBusEvents.MANAGERS.get(Level.OVERWORLD);
        // Loops over a copy, not the handler's own list, since removeStorm may change that list
        // during the loop.
        for (Storm storm : List.copyOf(handler.getStorms())) handler.removeStorm(storm.ID);
    }

    @AfterEach
    void stop() {
        // Skipped when no server is running, for example when start failed, because removeStorms
        // needs the overworld's weather handler.
        if (Launcher.server() != null) removeStorms();
        Launcher.stop();
    }

    /** The only storm (storms saved by earlier runs are removed): its middle on the player, dbz (0-255) and wind (m/s) everywhere. */
    static void spawn(String name, int dbz, float wind) throws Exception {
        removeStorms();
        Pmw pmw = new Pmw();
        pmw.tornU = pmw.tornV = 0.5f;
        pmw.maxWind = wind;
        pmw.windU = (f, x, y, z) -> 127;
        pmw.dbz = (f, x, y, z) -> dbz;
        pmw.write(name);
        Launcher.runCommand("/pmweather spawn scenario " + name);
        // The last storm in the list is the one just spawned, since removeStorms emptied the list
        // first.
        ScenarioStormTest.awaitData(GameBusEvents.MANAGERS.get(Level.OVERWORLD).getStorms().getLast());
    }

    /** Covers the flat world's surface with the states in turn, in diagonal stripes. */
    static void cover(BlockState... states) {
        // With three states, x+z of 0, 3 or -3 gets the first state and 1 or -2 the second;
        // floorMod keeps the index in range for negative sums. Flag 3 updates neighbours and sends
        // the change to clients.
        for (int x = -R; x < R; x++)
            for (int z = -R; z < R; z++) Launcher.server().overworld().setBlock(new BlockPos(x, Y, z), states[Math.floorMod(x + z, states.length)], 3);
    }

    /**
     * Counts each state over the same square and layer that cover paints; a state with no blocks
     * left has no key, so get returns null for it.
     */
    static Map<BlockState, Integer> surface() {
        Map<BlockState, Integer> counts = new HashMap<>();
        for (int x = -R; x < R; x++)
            for (int z = -R; z < R; z++) counts.merge(Launcher.server().overworld().getBlockState(new BlockPos(x, Y, z)), 1, Integer::sum);
        return counts;
    }

    static List<PowerflashPayload> flashes(ServerPlayer player) {
        return player.connection.sentPackets.stream().filter(p -> p instanceof ClientboundCustomPayloadPacket c && c.payload() instanceof PowerflashPayload)
                .map(p -> (PowerflashPayload) ((ClientboundCustomPayloadPacket) p).payload()).toList();
    }

    static void tick(int ticks) {
        for (int i = 0; i < ticks; i++) Launcher.tick();
    }

    /**
     * Covers the floor with five states in stripes, shelters a second player under stone, and runs
     * a full-reflectivity storm without wind for 1000 ticks.
     */
    @Test
    void hailBreaksPlantsGlassAndWoodenStairsButNotStoneAndHurtsOnlyEntitiesUnderOpenSky() throws Exception {
        ServerPlayer player = Launcher.start(true);
        // Saves the hail addon's settings and turns off its block and entity damage, so the addon
        // cannot cause the damage measured; finally restores them.
        boolean addonBlocks = Config.hailDestroysBlocks;
        double addonEntities = Config.entityDamageModifier;
        Config.hailDestroysBlocks = false;
        Config.entityDamageModifier = 0;
        try {
            ServerLevel level = Launcher.server().overworld();
            cover(Blocks.POPPY.defaultBlockState(), Blocks.GLASS.defaultBlockState(), Blocks.CHERRY_STAIRS.defaultBlockState(),
                    Blocks.STONE.defaultBlockState(), Blocks.WHEAT.defaultBlockState());
            ServerPlayer sheltered = new ServerPlayer(Launcher.server(), level, "Sheltered");
            // The player fills Y and Y+1 in column (10, 9), where cover put wheat because (10 + 9)
            // mod 5 is 4; the stone at Y+2 blocks the sky above it.
            sheltered.setPos(10.5, Y, 9.5);
            level.addNewPlayer(sheltered);
            level.setBlock(new BlockPos(10, Y + 2, 9), Blocks.STONE.defaultBlockState(), 3);
            Map<BlockState, Integer> before = surface();
            // 255 is the top of the dbz range; maxWind is 0.
            spawn("i7hail", 255, 0);
            tick(1000);
            Map<BlockState, Integer> after = surface();
            // Each of these states must lose blocks; if one vanished completely, after.get would
            // be null and unboxing it would throw.
            for (var block : List.of(Blocks.POPPY, Blocks.WHEAT, Blocks.GLASS, Blocks.CHERRY_STAIRS))
                assertTrue(after.get(block.defaultBlockState()) < before.get(block.defaultBlockState()), block + " " + after);
            // Stone must keep its exact count.
            assertEquals(before.get(Blocks.STONE.defaultBlockState()), after.get(Blocks.STONE.defaultBlockState()));
            // A player starts at 20 health, so any hail hit on the exposed player shows here.
            assertTrue(player.getHealth() < 20, "player " + player.getHealth());
            assertEquals(20, sheltered.getHealth());
        } finally {
            Config.hailDestroysBlocks = addonBlocks;
            Config.entityDamageModifier = addonEntities;
        }
    }

    /**
     * Makes glass and oak stairs as weak as strength 30, then runs a 9 m/s gale twice: with
     * dodamage off nothing may change or flash, and with it on redstone blocks and glass must
     * break while oak stairs, stone and powered wire stay.
     */
    @Test
    void windBelow125BreaksWeakBlocksOnlyWithDoDamageSparesWoodAndStoneAndFlashesRedstone() throws Exception {
        ServerPlayer player = Launcher.start(true);
        // The current list is put back in finally; dodamage is reset to true there.
        List<String> strengths = ServerConfig.getListValue("blockstrengths");
        try {
            // glass and oak stairs as weak as the weakest damaging wind (30): only the wood rule below 125 keeps the stairs
            ServerConfig.setListValue("blockstrengths", List.of("minecraft:glass=30", "minecraft:oak_stairs=30"));
            // Off first, to show that this switch alone holds back all damage and flashes.
            ServerConfig.setBooleanValue("dodamage", false);
            cover(Blocks.REDSTONE_BLOCK.defaultBlockState(), Blocks.GLASS.defaultBlockState(), Blocks.OAK_STAIRS.defaultBlockState(),
                    Blocks.STONE.defaultBlockState(), POWERED);
            Map<BlockState, Integer> before = surface();
            // 9 m/s with the background wind and gusts stays under 14 m/s: damage winds of 30 to 112
            spawn("i7gale", 0, 9);
            tick(200);
            // The whole map must match: not one block changed in 200 ticks.
            assertEquals(before, surface());
            assertEquals(List.of(), flashes(player));

            ServerConfig.setBooleanValue("dodamage", true);
            BlockState redstone = Blocks.REDSTONE_BLOCK.defaultBlockState(), glass = Blocks.GLASS.defaultBlockState();
            Map<BlockState, Integer> after;
            int t = 0;
            // The loop ends early only when both redstone blocks and glass have dropped below
            // their starting counts.
            do {
                tick(20); // the breaking rolls are random: give them up to 2000 ticks
                after = surface();
            } while (t++ < 100 && (after.get(redstone) >= before.get(redstone) || after.get(glass) >= before.get(glass)));
            assertTrue(after.get(Blocks.REDSTONE_BLOCK.defaultBlockState()) < before.get(Blocks.REDSTONE_BLOCK.defaultBlockState()), after.toString());
            assertTrue(after.get(Blocks.GLASS.defaultBlockState()) < before.get(Blocks.GLASS.defaultBlockState()), after.toString());
            for (var state : List.of(Blocks.OAK_STAIRS.defaultBlockState(), Blocks.STONE.defaultBlockState(), POWERED))
                assertEquals(before.get(state), after.get(state), state.toString());
            // At least one flash must have been sent once damage is on.
            assertFalse(flashes(player).isEmpty());
            // Each flash must lie in a redstone-block stripe: floorMod(x + z, 5) is 0 only for the
            // first covered state, e.g. x = 3, z = 2.
            for (PowerflashPayload flash : flashes(player))
                assertEquals(0, Math.floorMod((int) Math.floor(flash.x()) + (int) Math.floor(flash.z()), 5), flash.toString());
        } finally {
            ServerConfig.setListValue("blockstrengths", strengths);
            ServerConfig.setBooleanValue("dodamage", true);
        }
    }

    /**
     * Runs a 20 m/s squall over powered wire, unpowered wire and stone. It waits for a flash and
     * checks the client's sound and shader data for it, then waits for wire to break, then clears
     * the floor and expects the client effect to have ended.
     */
    @Test
    void strongWindDestroysRedstoneWireAndOnlyPoweredWireFlashesOnTheClient() throws Exception {
        ServerPlayer player = Launcher.start(true);
        BlockState unpowered = Blocks.REDSTONE_WIRE.defaultBlockState();
        cover(POWERED, unpowered, Blocks.STONE.defaultBlockState());
        Map<BlockState, Integer> before = surface();
        spawn("i7squall", 0, 20);
        int t = 0;
        while (flashes(player).isEmpty() && t++ < 600) Launcher.tick();
        // Throws if no flash arrived in time, failing the test at this line.
        PowerflashPayload last = flashes(player).getLast();
        // x and z must equal exactly: the sound plays at the flash's own position.
        assertTrue(Minecraft.getInstance().getSoundManager().played.stream().anyMatch(s -> s.getLocation().toString().equals("pmweathercm1:powerflash")
                && s.getX() == last.x() && s.getZ() == last.z()));
        // The first shaderCount groups of three floats are x, y, z of active flashes; the copy
        // leaves out the slots beyond them.
        float[] shown = Arrays.copyOf(PowerflashHandler.shaderPositions, PowerflashHandler.shaderCount * 3);
        // Matches x, y, z as three consecutive floats in the printed array, using the ", " that
        // Arrays.toString puts between elements.
        assertTrue(Arrays.toString(shown).contains((float) last.x() + ", " + (float) last.y() + ", " + (float) last.z()), Arrays.toString(shown));

        while (surface().get(unpowered).equals(before.get(unpowered)) && t++ < 1200) Launcher.tick();
        Map<BlockState, Integer> after = surface();
        assertTrue(after.get(POWERED) < before.get(POWERED) && after.get(unpowered) < before.get(unpowered), after.toString());
        // damage winds near 160 strip grass and dirt (60) but not stone (280, from its blast resistance)
        assertEquals(before.get(Blocks.STONE.defaultBlockState()), after.get(Blocks.STONE.defaultBlockState()));
        // Every flash comes from a powered-wire stripe, where floorMod(x + z, 3) is 0, and sits at
        // Y + 0.5, the middle of the wire's block.
        for (PowerflashPayload flash : flashes(player))
            assertEquals(List.of(0, Y + 0.5), List.of(Math.floorMod((int) Math.floor(flash.x()) + (int) Math.floor(flash.z()), 3), flash.y()), flash.toString());

        // Turning the floor to air leaves no wire to flash, and 70 ticks give the client time for
        // its active flashes to end.
        cover(Blocks.AIR.defaultBlockState());
        tick(70);
        // A zero count and zero intensity in slot 0 show the client effect has fully ended.
        assertEquals(0, PowerflashHandler.shaderCount);
        assertEquals(0f, PowerflashHandler.shaderIntensity[0]);
    }
}
