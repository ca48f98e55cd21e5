/*
 * Drives a hail-damage addon through a launched game. Each test starts a server with a player,
 * spawns a supercell by command and advances ticks, then checks config loading, entity damage,
 * block breaking and the dimension and visual-only guards. The hailstorm helper holds the newest
 * storm at stage 2 with no velocity. destructionPackets counts the block-crack packets sent to the
 * player as proof that breaking started. Tests that change ServerConfig lists or Config fields
 * save the old value first and put it back in a finally block, and stop() clears shared state
 * after each test.
 */
package com.dalnotro.haildamage;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.fentezo.pmweather.addons.AddonHelper;
import dev.fentezo.pmweather.config.ServerConfig;
import dev.fentezo.pmweather.event.GameBusEvents;
import dev.fentezo.pmweather.weather.Storm;
import dev.fentezo.pmweather.weather.WeatherHandler;
import dev.fentezo.pmweather.weather.storms.StormSpawnProperties;
import dev.fentezo.pmweather.weather.storms.StormTypes;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.protocol.game.ClientboundBlockDestructionPacket;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.ModList;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.fml.loading.Launcher;
import net.neoforged.neoforge.client.gui.ConfigurationScreen;
import net.neoforged.neoforge.client.gui.IConfigScreenFactory;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.level.LevelEvent;
import net.neoforged.neoforge.event.tick.LevelTickEvent;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class HailDamageTest {
    /**
     * The addon's server config file, resolved against the working directory; one test overwrites
     * it and later restores or deletes it.
     */
    static final Path CONFIG = Path.of("config", "searmrhaildamage-server.toml");

    @AfterEach
    void stop() {
        // Removes every storm from every dimension's handler so a supercell from one test cannot
        // keep hailing in the next.
        GameBusEvents.MANAGERS.values().forEach(handler -> handler.getStorms().forEach(storm -> handler.removeStorm(storm.ID)));
        Launcher.stop();
        // Empties the static queue of hail-affected blocks, which would otherwise carry over into
        // the next test.
        EventHandlerServer.hailAffectedBlocks.clear();
    }

    /** Spawns a supercell at the player by command and brings it to stage 2 (risk 1: a full hail core), standing still. */
    static Storm hailstorm() {
        // Runs the spawn command at the player, so the storm gets the player's x and z at max
        // build height.
        Launcher.runCommand("/pmweather spawn supercell");
        List<Storm> storms = GameBusEvents.MANAGERS.get(Launcher.player().level().dimension()).getStorms();
        // Takes the last storm in the dimension's list as the one the command just added.
        Storm storm = storms.get(storms.size() - 1);
        storm.risk = 1f;
        storm.energy = 50;
        storm.stage = 2;
        // Zero velocity keeps the core from drifting, so checks near the spawn point stay under
        // the hail.
        storm.velocity = Vec3.ZERO;
        return storm;
    }

    static long destructionPackets(ServerPlayer player) {
        // Counts only ClientboundBlockDestructionPacket instances among all packets recorded on
        // the player's connection so far in the test.
        return player.connection.sentPackets.stream().filter(p -> p instanceof ClientboundBlockDestructionPacket).count();
    }

    @Test
    void startRegistersServerConfigAddonAndConfigScreen() throws Exception {
        // Checks four things: the addon registers a SERVER config backed by Config.SPEC, the file
        // holds the haildestroysblocks key, an addon entry supports PMWeather 0.16 and 0.17, and
        // the config screen factory builds a ConfigurationScreen.
        Launcher.start(true);
        ModContainer mod = ModList.get().getModContainerById(PmWeatherHailDamageServer.MODID).orElseThrow();
        // Only the first registered config is checked.
        ModConfig config = mod.getConfigs().get(0);
        assertEquals(ModConfig.Type.SERVER, config.getType());
        assertSame(Config.SPEC, config.getSpec());
        assertTrue(Files.readString(CONFIG).contains("haildestroysblocks"));
        assertTrue(AddonHelper.ADDONS.stream().anyMatch(a -> a.container() == mod && a.supportedVersions().equals(List.of("0.16", "0.17"))));
        // A null parent screen is enough for the factory to build its screen.
        Minecraft.getInstance().setScreen(mod.getCustomExtension(IConfigScreenFactory.class).orElseThrow().createScreen(mod, null));
        assertInstanceOf(ConfigurationScreen.class, Minecraft.getInstance().screen);
    }

    @Test
    void configFileValuesAreLoadedAndHailDestroysBlocksFalseStopsBreaking() throws Exception {
        // Remembers the current file, or null when absent, so the finally block can restore or
        // delete it.
        String before = Files.exists(CONFIG) ? Files.readString(CONFIG) : null;
        Files.createDirectories(CONFIG.getParent());
        // Written before the game starts, so these values come from the file on load. Keys left
        // out keep their defaults, which the next asserts pin as 1.0 and 13.
        Files.writeString(CONFIG, "haildestroysblocks = false\nhaildestroytime = 7\n");
        try {
            ServerPlayer player = Launcher.start(true);
            assertFalse(Config.hailDestroysBlocks);
            assertEquals(7, Config.destroyTime);
            assertEquals(1.0, Config.entityDamageModifier);
            assertEquals(13, Config.hailBlocksPerTick);
            hailstorm();
            // 200 ticks under a full hail core must send no crack packet and must leave the grass
            // block at 3, 63, 3 when haildestroysblocks is false.
            for (int i = 0; i < 200; i++) Launcher.tick();
            assertEquals(0, destructionPackets(player));
            assertEquals(Blocks.GRASS_BLOCK, player.level().getBlockState(new BlockPos(3, 63, 3)).getBlock());
        } finally {
            if (before == null) Files.delete(CONFIG);
            else Files.writeString(CONFIG, before);
        }
    }

    @Test
    void hailHurtsLivingEntitiesUnderOpenSkyOnly() throws Exception {
        ServerPlayer player = Launcher.start(true);
        ServerLevel level = player.serverLevel();
        // Anonymous subclasses give bare living entities with no behaviour of their own.
        LivingEntity outside = new LivingEntity(level) {
        };
        LivingEntity roofed = new LivingEntity(level) {
        };
        outside.setPos(5.5, 64, 5.5);
        roofed.setPos(-5.5, 64, -5.5);
        // The stone at -6, 66, -6 spans x and z from -6 to -5, so it sits straight above the
        // roofed entity at -5.5, -5.5 and covers its sky.
        level.setBlockAndUpdate(new BlockPos(-6, 66, -6), Blocks.STONE.defaultBlockState());
        level.addFreshEntity(outside);
        level.addFreshEntity(roofed);
        hailstorm();
        // 600 ticks give the hail time to hit the exposed entity; the roofed one must stay at full
        // health.
        for (int i = 0; i < 600; i++) Launcher.tick();
        assertTrue(outside.getHealth() < outside.getMaxHealth(), "outside " + outside.getHealth());
        assertEquals(roofed.getMaxHealth(), roofed.getHealth());
    }

    @Test
    void hailBreaksSoftSurfaceBlocksButNotBlacklistedOnes() throws Exception {
        // getListValue returns a copy, so this saved list is not changed by the setListValue call
        // below and can be put back in finally.
        List<String> blacklist = ServerConfig.getListValue("blacklistedblocks");
        ServerPlayer player = Launcher.start(true);
        ServerLevel level = player.serverLevel();
        try {
            // With dirt blacklisted, the dirt layer at y 62 must survive everywhere checked, even
            // where the grass above it breaks.
            ServerConfig.setListValue("blacklistedblocks", List.of("minecraft:dirt"));
            for (int x = -8; x < 8; x++) {
                // Fills a 16 by 16 patch at y 64 with short grass around the spawn point.
                for (int z = -8; z < 8; z++) level.setBlockAndUpdate(new BlockPos(x, 64, z), Blocks.SHORT_GRASS.defaultBlockState());
            }
            hailstorm();
            for (int i = 0; i < 300; i++) Launcher.tick();
            // A destruction packet with progress 1 to 9 shows a block partly cracked, so damage is
            // building up and not only starting.
            assertTrue(player.connection.sentPackets.stream().anyMatch(p -> p instanceof ClientboundBlockDestructionPacket d && d.getProgress() > 0 && d.getProgress() < 10));
            int plants = 0, grass = 0;
            for (int x = -32; x < 32; x++) {
                for (int z = -32; z < 32; z++) {
                    if (level.getBlockState(new BlockPos(x, 64, z)).is(Blocks.SHORT_GRASS)) plants++;
                    if (level.getBlockState(new BlockPos(x, 63, z)).is(Blocks.GRASS_BLOCK)) grass++;
                    assertTrue(level.getBlockState(new BlockPos(x, 62, z)).is(Blocks.DIRT), x + " " + z);
                }
            }
            // Both must hold: at least one plant in the 16 by 16 patch is gone, and at least one
            // grass block at y 63 in the 64 by 64 area has changed.
            assertTrue(plants < 16 * 16 && grass < 64 * 64, plants + " plants, " + grass + " grass blocks left");
        } finally {
            ServerConfig.setListValue("blacklistedblocks", blacklist);
        }
    }

    @Test
    void blocksQueuedInOneDimensionAreNotDamagedInAnother() throws Exception {
        // Saved copy of the valid dimensions, restored in finally.
        List<String> dimensions = ServerConfig.getListValue("validdimensions");
        ServerPlayer player = Launcher.start(true);
        // A nether level built by hand on the running server.
        ServerLevel nether = new ServerLevel(Launcher.server(), ResourceKey.create(Registries.DIMENSION, ResourceLocation.withDefaultNamespace("the_nether")));
        try {
            // Both dimensions are made valid, so the dimension filter alone cannot explain an
            // undamaged nether.
            ServerConfig.setListValue("validdimensions", List.of("minecraft:overworld", "minecraft:the_nether"));
            // The test relies on this load event to give the nether an entry in
            // GameBusEvents.MANAGERS, which it reads a few lines below.
            NeoForge.EVENT_BUS.post(new LevelEvent.Load(nether));
            for (int x = -32; x < 32; x++) {
                for (int z = -32; z < 32; z++) nether.setBlockAndUpdate(new BlockPos(x, 63, z), Blocks.GRASS_BLOCK.defaultBlockState());
            }
            hailstorm();
            // the same hail core over the same spot in the nether, where no player is and so nothing is queued
            WeatherHandler handler = GameBusEvents.MANAGERS.get(nether.dimension());
            // Built the way the spawn command builds a storm, but with risk 1 passed in, at the
            // nether's max build height over 0.5, 0.5.
            Storm storm = StormTypes.SUPERCELL.create(new StormSpawnProperties(handler, nether, new Vec3(0.5, nether.getMaxBuildHeight(), 0.5), 1f));
            storm.initFirstTime();
            handler.addStorm(storm);
            storm.energy = 50;
            storm.stage = 2;
            storm.velocity = Vec3.ZERO;
            // Each tick also posts a LevelTickEvent.Post for the nether, so its hail handling runs
            // alongside the overworld's.
            for (int i = 0; i < 300; i++) {
                Launcher.tick();
                NeoForge.EVENT_BUS.post(new LevelTickEvent.Post(nether));
            }
            // The overworld must show damage, which proves the storm hails. Every nether grass
            // block in the 64 by 64 area must still be there.
            assertTrue(destructionPackets(player) > 0);
            for (int x = -32; x < 32; x++) {
                for (int z = -32; z < 32; z++) assertTrue(nether.getBlockState(new BlockPos(x, 63, z)).is(Blocks.GRASS_BLOCK), x + " " + z);
            }
        } finally {
            ServerConfig.setListValue("validdimensions", dimensions);
            // Posts the matching unload event whether or not the asserts passed.
            NeoForge.EVENT_BUS.post(new LevelEvent.Unload(nether));
        }
    }

    @Test
    void visualOnlyStormsAndLevelsOutsideValidDimensionsBreakNothing() throws Exception {
        List<String> dimensions = ServerConfig.getListValue("validdimensions");
        ServerPlayer player = Launcher.start(true);
        try {
            Storm storm = hailstorm();
            // With visualOnly set, 100 ticks must send no crack packet. The count covers the whole
            // test, so the second check below also covers this first phase.
            storm.visualOnly = true;
            for (int i = 0; i < 100; i++) Launcher.tick();
            assertEquals(0, destructionPackets(player));
            storm.visualOnly = false;
            // Leaves only the nether valid, so the overworld storm, no longer visual only, must
            // still break nothing.
            ServerConfig.setListValue("validdimensions", List.of("minecraft:the_nether"));
            for (int i = 0; i < 100; i++) Launcher.tick();
            assertEquals(0, destructionPackets(player));
        } finally {
            ServerConfig.setListValue("validdimensions", dimensions);
        }
    }

    @Test
    void eachHitDealsTheSizeBandsDamageTimesTheModifierFromAbove1_9UpTo5() throws Exception {
        ServerLevel level = Launcher.start(true).serverLevel();
        double modifier = Config.entityDamageModifier;
        try {
            // A small modifier keeps each hit far below 20 health, so the number of hits can be
            // read back from the health lost.
            Config.entityDamageModifier = 0.03;
            hailstorm();
            // size 5 at the storm's centre (x 0.5), falling outwards: x is the last step still above 1.9
            double x = 0.5;
            while (EventHandlerServer.getHail(level, new Vec3(x + 0.05, 64, 0.5)) * 5 > 1.9) x += 0.05;
            double[] xs = {0.5, x, x + 0.05};
            // Expected loss per hit: 20 × 20/20 × 0.03 = 0.6 at the centre, and 3 × 3/20 × 0.03 =
            // 0.0135 in the band just above 1.9.
            float[] perHit = {20 * (20 / 20f) * 0.03f, 3 * (3 / 20f) * 0.03f};
            List<LivingEntity> mobs = new ArrayList<>();
            for (double at : xs) {
                LivingEntity mob = new LivingEntity(level) {
                };
                mob.setPos(at, 64, 0.5);
                level.addFreshEntity(mob);
                mobs.add(mob);
            }
            // Runs at least 400 and at most 3000 ticks, ending early only once both of the first
            // two mobs have taken damage.
            for (int i = 0; i < 3000 && (i < 400 || mobs.get(0).getHealth() == 20 || mobs.get(1).getHealth() == 20); i++) Launcher.tick();
            for (int i = 0; i < 2; i++) {
                // Health lost divided by the loss per hit must be a whole number of at least one.
                // For example, 1.8 lost at the centre is 3 hits of 0.6.
                double hits = (20 - mobs.get(i).getHealth()) / perHit[i];
                assertTrue(hits > 0.99 && Math.abs(hits - Math.round(hits)) < 0.01, "size band " + i + ": " + hits + " hits");
            }
            // The mob at x + 0.05, where the size is 1.9 or less, must keep all 20 health.
            assertEquals(20, mobs.get(2).getHealth(), "no damage at size 1.9 and below");
        } finally {
            Config.entityDamageModifier = modifier;
        }
    }
}
