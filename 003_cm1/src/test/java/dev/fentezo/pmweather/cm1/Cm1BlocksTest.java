/*
 * Game tests for the CM1 add-on's blocks, items and screens. Each test starts the game through
 * Launcher and drives it with ticks, commands and direct calls on blocks, items and menus. stop()
 * runs after each test, removing every storm from every dimension handler before stopping, so no
 * storm is carried into the next test. The sensor test builds on itself step by step: a distant
 * cyclone, then a hail scenario storm over the player, then a strike, checking the four side flags
 * after each step and after the block entity is reloaded. The other tests cover the siren's sound,
 * the laser pointer's toggle and screen, and the balloon platform's menu, schedule and saved
 * state.
 */
package dev.fentezo.pmweather.cm1;

import static dev.fentezo.pmweather.cm1.block.AtmosphericSensorBlock.*;
import static net.minecraft.world.InteractionHand.MAIN_HAND;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.fentezo.pmweather.block.entity.SoundingViewerBlockEntity;
import dev.fentezo.pmweather.block.entity.WeatherPlatformBlockEntity;
import dev.fentezo.pmweather.cm1.block.ModBlocks;
import dev.fentezo.pmweather.cm1.block.SirenBlock;
import dev.fentezo.pmweather.cm1.block.entity.AtmosphericSensorBlockEntity;
import dev.fentezo.pmweather.cm1.gui.BalloonPlatformMenu;
import dev.fentezo.pmweather.cm1.gui.BalloonPlatformScreen;
import dev.fentezo.pmweather.cm1.gui.LaserPointerScreen;
import dev.fentezo.pmweather.cm1.item.LaserPointerItem;
import dev.fentezo.pmweather.cm1.sound.ModSounds;
import dev.fentezo.pmweather.config.ClientConfig;
import dev.fentezo.pmweather.creative.ModCreativeTabs;
import dev.fentezo.pmweather.event.GameBusEvents;
import dev.fentezo.pmweather.item.ModItems;
import dev.fentezo.pmweather.weather.storms.StormSpawnProperties;
import dev.fentezo.pmweather.weather.storms.StormTypes;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;
import java.util.stream.Stream;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractSliderButton;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundSoundPacket;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LightningBolt;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.fml.loading.Launcher;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class Cm1BlocksTest {
    static void tick(int n) {
        for (int i = 0; i < n; i++) Launcher.tick();
    }

    String resource(String path) throws Exception {
        // getResourceAsStream returns null for a missing resource, so a missing file fails the
        // test with a NullPointerException.
        return new String(getClass().getResourceAsStream("/assets/pmweathercm1/" + path).readAllBytes());
    }

    @AfterEach
    void stop() {
        // The storm list is copied before removal, because removeStorm changes the list that would
        // otherwise be iterated.
        GameBusEvents.MANAGERS.values().forEach(h -> new ArrayList<>(h.getStorms()).forEach(s -> h.removeStorm(s.ID)));
        Launcher.stop();
    }

    @Test
    void idsResolveWithTheirResourcesAndFillPMWeathersTab() throws Exception {
        Launcher.start(true);
        var ids = List.of("vlf_discharge_receiver", "vhf_flash_interferometer", "atmospheric_sensor", "siren", "laser_pointer");
        for (String id : ids) {
            var item = BuiltInRegistries.ITEM.get(ResourceLocation.fromNamespaceAndPath("pmweathercm1", id));
            // Each id needs a language entry keyed by its description id and an item model file
            // that is not empty.
            assertTrue(resource("lang/en_us.json").contains('"' + item.getDescriptionId() + '"') && !resource("models/item/" + id + ".json").isEmpty(), id);
        }
        assertTrue(resource("lang/en_us.json").contains("\"tooltip.pmweathercm1.atmospheric_sensor\""));
        for (var sound : ModSounds.SOUND_EVENTS.getEntries()) assertTrue(resource("sounds.json").contains('"' + sound.getId().getPath() + '"'));
        var tab = ModCreativeTabs.PMWEATHER_TAB.get().getDisplayItems().stream().map(s -> s.getItem().toString()).toList();
        // Radome must be the last tab entry, and the five CM1 items must be the five entries just
        // before it, in the same order as ids.
        assertEquals(ids.stream().map(id -> "pmweathercm1:" + id).toList(), tab.subList(tab.indexOf("pmweather:radome") - 5, tab.size() - 1));
        assertEquals(tab.size() - 1, tab.indexOf("pmweather:radome"));
    }

    @Test
    void sensorSidesFollowStormsHailAndStrikes() throws Exception {
        var pmw = new Pmw();
        pmw.tornU = pmw.tornV = 0.5f;
        // The bounds are strict, so only x and y in 3..4 get 255.
        pmw.dbz = (f, x, y, z) -> x > 2 && x < 5 && y > 2 && y < 5 ? 255 : 0; // a hail core around the storm's centre
        pmw.write("i9hail");
        Launcher.start(true);
        var level = Launcher.server().overworld();
        var handler = GameBusEvents.MANAGERS.get(level.dimension());
        // Any storms that exist after start are removed, so the sensor reacts only to the storms
        // this test adds.
        new ArrayList<>(handler.getStorms()).forEach(s -> handler.removeStorm(s.ID));
        // The siren sits directly north of the sensor, so it is powered exactly when NORTH_POWERED
        // is true.
        BlockPos pos = new BlockPos(3, 64, 3), siren = pos.relative(Direction.NORTH);
        level.setBlock(pos, ModBlocks.ATMOSPHERIC_SENSOR.get().defaultBlockState(), 3);
        level.setBlock(siren, ModBlocks.SIREN.get().defaultBlockState(), 3);
        Supplier<List<Boolean>> sides = () -> Stream.of(NORTH_POWERED, SOUTH_POWERED, WEST_POWERED, EAST_POWERED).map(level.getBlockState(pos)::getValue).toList();
        tick(5); // placed unpowered
        assertEquals(List.of(false, false, false, false), sides.get());
        var cyclone = StormTypes.CYCLONE.create(new StormSpawnProperties(handler, level, new Vec3(1800, 200, 0), null));
        cyclone.initFirstTime();
        handler.addStorm(cyclone);
        tick(5);
        // A cyclone 1800 blocks east turns on only the north side, which also powers the siren.
        assertEquals(List.of(true, false, false, false), sides.get());
        assertTrue(level.getBlockState(siren).getValue(SirenBlock.POWERED));
        Launcher.runCommand("/pmweather spawn scenario i9hail 0"); // over the player, next to the sensor
        // getLast is the newest storm, which is the scenario storm just spawned.
        var hail = handler.getStorms().getLast();
        ScenarioStormTest.awaitData(hail);
        tick(5);
        // The hail core near the sensor adds the south side, and north stays on.
        assertEquals(List.of(true, true, false, false), sides.get());
        handler.removeStorm(cyclone.ID);
        handler.removeStorm(hail.ID);
        var bolt = new LightningBolt(level);
        bolt.setPos(900, 64, 3);
        level.addFreshEntity(bolt); // a strike 900 blocks away
        tick(1);
        // On the tick of the strike all four sides are on. Once the storms are gone, five ticks
        // later only east remains.
        assertEquals(List.of(true, true, true, true), sides.get());
        tick(5);
        assertEquals(List.of(false, false, false, true), sides.get());
        assertFalse(level.getBlockState(siren).getValue(SirenBlock.POWERED));
        var loaded = new AtmosphericSensorBlockEntity(pos, level.getBlockState(pos));
        // The copy loaded from the live entity's saved data replaces it, and the same flags
        // afterwards show that east survives a save and load.
        loaded.loadWithComponents(level.getBlockEntity(pos).saveWithoutMetadata(null), null);
        level.setBlockEntity(loaded);
        tick(5);
        assertEquals(List.of(false, false, false, true), sides.get());
    }

    @Test
    void poweredSirenPlaysOnceUntilSwitchedOff() throws Exception {
        // The client's siren volume is saved here and restored in finally, so other tests keep the
        // original value.
        double volume = ClientConfig.sirenVolume;
        try {
            var player = Launcher.start(true);
            ClientConfig.sirenVolume = 0.5;
            var played = Minecraft.getInstance().getSoundManager().played;
            // Sounds from start-up are cleared, so only siren sounds are counted.
            played.clear();
            var level = Launcher.server().overworld();
            BlockPos pos = new BlockPos(-3, 64, 2), power = pos.relative(Direction.EAST);
            level.setBlock(pos, ModBlocks.SIREN.get().defaultBlockState(), 3);
            tick(40);
            assertTrue(played.isEmpty());
            level.setBlock(power, Blocks.REDSTONE_BLOCK.defaultBlockState(), 3);
            tick(200);
            // A single sound plays over 200 powered ticks, at volume 0.5 × 120 / 16 = 3.75.
            assertEquals(List.of("pmweather:siren " + 0.5f * 120f / 16f), played.stream().map(p -> p.getLocation() + " " + p.getVolume()).toList());
            level.setBlock(power, Blocks.AIR.defaultBlockState(), 3);
            tick(20);
            level.setBlock(power, Blocks.REDSTONE_BLOCK.defaultBlockState(), 3);
            tick(20);
            // Turning the power off and on again plays the sound a second time.
            assertEquals(2, played.size());
            BlockPos beside = power.relative(Direction.EAST); // placed beside the powered block
            // Clicking the top of the block below beside makes beside the placement position, and
            // that position touches the redstone block at power.
            var hit = new BlockHitResult(beside.getCenter(), Direction.UP, beside.below(), false);
            assertTrue(ModBlocks.SIREN.get().getStateForPlacement(new BlockPlaceContext(player, MAIN_HAND, new ItemStack(ModBlocks.SIREN_ITEM.get()), hit)).getValue(SirenBlock.POWERED));
        } finally {
            ClientConfig.sirenVolume = volume;
        }
    }

    @Test
    void laserPointerTogglesAndItsScreenSavesToTheServer() throws Exception {
        var player = Launcher.start(true);
        var local = Minecraft.getInstance().player;
        var stack = new ItemStack(ModBlocks.LASER_POINTER.get());
        player.setItemInHand(MAIN_HAND, stack);
        // Server and client players each hold an equal stack, and use is called on each side.
        local.setItemInHand(MAIN_HAND, stack.copy());
        var tooltip = new ArrayList<Component>();
        stack.getItem().appendHoverText(stack, Item.TooltipContext.EMPTY, tooltip, TooltipFlag.NORMAL);
        assertEquals("Power: 1000 mW (Range: 2400.0 m)", tooltip.get(1).getString());
        stack.getItem().use(player.level(), player, MAIN_HAND);
        stack.getItem().use(local.level(), local, MAIN_HAND);
        assertTrue(LaserPointerItem.isActive(stack));
        // The server's use must send the toggle sound to the player.
        assertTrue(player.connection.sentPackets.stream().anyMatch(p -> p instanceof ClientboundSoundPacket sound
                && sound.getSound().value() == ModSounds.LASER_POINTER_TOGGLE.get()));
        local.setShiftKeyDown(true);
        // Using the pointer while sneaking on the client opens its settings screen.
        stack.getItem().use(local.level(), local, MAIN_HAND);
        var screen = assertInstanceOf(LaserPointerScreen.class, Minecraft.getInstance().screen);
        int[] backgrounds = {0};
        // This subclass only counts renderBackground calls, so one render must call it exactly
        // once.
        var counted = new LaserPointerScreen(MAIN_HAND, stack) {
            @Override
            public void renderBackground(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
                backgrounds[0]++;
            }
        };
        counted.init(Minecraft.getInstance(), screen.width, screen.height);
        counted.render(new GuiGraphics(), 0, 0, 0);
        assertEquals(1, backgrounds[0]); // one background a frame
        var power = screen.children().stream().filter(w -> w instanceof AbstractSliderButton).findFirst().orElseThrow();
        // The click lands a quarter of the way across the first slider, and the saved power must
        // then be above 2000.
        screen.mouseClicked(power.getX() + power.getWidth() / 4.0, power.getY() + 5, 0);
        var save = screen.children().stream().filter(w -> w.getMessage().getString().equals("Save & Done")).findFirst().orElseThrow();
        screen.mouseClicked(save.getX() + 5, save.getY() + 5, 0);
        assertNull(Minecraft.getInstance().screen);
        float saved = LaserPointerItem.getPower(stack);
        // Save & Done closes the screen, and the new power reaches the server's stack and matches
        // the client's copy.
        assertTrue(saved > 2000 && LaserPointerItem.isActive(stack) && saved == LaserPointerItem.getPower(local.getItemInHand(MAIN_HAND)), "" + saved);
    }

    @Test
    void balloonPlatformLaunchesAtItsScheduledHour() throws Exception {
        var player = Launcher.start(true);
        var level = Launcher.server().overworld();
        BlockPos pos = new BlockPos(2, 64, 0);
        level.setBlock(pos, ModItems.WEATHER_PLATFORM.get().getBlock().defaultBlockState(), 3);
        level.setBlock(new BlockPos(-2, 64, 0), ModItems.SOUNDING_VIEWER.get().getBlock().defaultBlockState(), 3);
        var state = level.getBlockState(pos);
        var hit = new BlockHitResult(pos.getCenter(), Direction.UP, pos, false);
        // The connector links the platform to the sounding viewer, which is checked later through
        // isConnectedToViewer.
        state.useItemOn(new ItemStack(ModItems.CONNECTOR.get()), level, player, MAIN_HAND, hit);
        player.setItemInHand(MAIN_HAND, new ItemStack(ModItems.WEATHER_BALLOON.get(), 2));
        player.getInventory().setItem(1, new ItemStack(Items.IRON_INGOT));
        state.useItemOn(player.getItemInHand(MAIN_HAND), level, player, MAIN_HAND, hit);
        var menu = assertInstanceOf(BalloonPlatformMenu.class, player.containerMenu);
        // The menu has three platform slots followed by 27 main-inventory slots, so 30 and 31 are
        // hotbar slots 0 and 1, which hold the balloons and the iron. Only the balloons move in.
        menu.quickMoveStack(player, 30);
        menu.quickMoveStack(player, 31);
        assertEquals(List.of("2 pmweather:weather_balloon", "0 air", "0 air"), menu.slots.subList(0, 3).stream().map(s -> s.getItem().toString()).toList());
        assertFalse(menu.slots.get(1).mayPlace(new ItemStack(Items.IRON_INGOT)));
        var platform = (IBalloonPlatform) level.getBlockEntity(pos);
        // Using the platform with an empty hand opens its screen.
        state.useItemOn(ItemStack.EMPTY, level, player, MAIN_HAND, hit);
        var screen = assertInstanceOf(BalloonPlatformScreen.class, Minecraft.getInstance().screen);
        int[] backgrounds = {0};
        screen.render(new GuiGraphics() {
            @Override
            public void fill(int minX, int minY, int maxX, int maxY, int color) {
                if (color == 0xFA171A21) backgrounds[0]++; // the frame's dark background
            }
        }, 0, 0, 0);
        assertEquals(1, backgrounds[0]);
        for (int[] click : new int[][] {{20, 60}, {10, 96}}) { // auto-launch, then 06:00 in the same screen
            // The screen is 176×236 and centred, so each click is an offset from its top-left
            // corner.
            screen.mouseClicked((screen.width - 176) / 2 + click[0], (screen.height - 236) / 2 + click[1], 0);
            tick(1);
        }
        // 1 << 6 = 64 sets the bit for hour 6.
        assertEquals(List.of(1 << 6, true, true), List.of(platform.getScheduledHoursBitmask(), platform.isAutoLaunchEnabled(), platform.isConnectedToViewer()));
        // Vanilla day time 0, and so 24000, is 06:00. The platform must stay idle on every tick
        // before that and launch when it is reached.
        level.setDayTime(23950);
        while (level.getDayTime() < 24000) {
            assertFalse(platform.isPlatformActive());
            tick(1);
        }
        assertTrue(platform.isPlatformActive());
        var loaded = new WeatherPlatformBlockEntity(pos, state);
        loaded.loadWithComponents(level.getBlockEntity(pos).saveWithoutMetadata(null), null);
        for (var p : List.of(platform, (IBalloonPlatform) loaded)) {
            // One of the two balloons was used for the launch, and the live and reloaded entities
            // must both show the count of 1.
            assertEquals(List.of(1 << 6, true, 1), List.of(p.getScheduledHoursBitmask(), p.isAutoLaunchEnabled(), p.getBalloonInventory().getStackInSlot(0).getCount()));
        }
        assertTrue(loaded.active, "the flight outlasts a reload");
        assertEquals(((WeatherPlatformBlockEntity) platform).balloonHeight, loaded.balloonHeight);
        var viewer = new SoundingViewerBlockEntity(new BlockPos(-2, 64, 0), level.getBlockState(new BlockPos(-2, 64, 0)));
        // The viewer is reloaded from its saved data the same way, to show that its link to the
        // platform survives.
        viewer.loadWithComponents(level.getBlockEntity(new BlockPos(-2, 64, 0)).saveWithoutMetadata(null), null);
        assertTrue(viewer.isConnected && pos.equals(viewer.connectedTo), "the link outlasts a reload");
    }
}
