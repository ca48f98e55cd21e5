/*
 * Drives PMWeather's config screens and config packet in a running client and server, through
 * rendering and through mouse, key and character events rather than direct setter calls. Helpers
 * find a widget by the text drawn on it or in its row. Every test checks its results in
 * ServerConfig, ClientConfig and the saved TOML files. start and stop bracket each test, and stop
 * writes back the values the tests take as starting values, so the tests do not depend on their
 * order.
 */
package dev.fentezo.pmweather;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.fentezo.pmweather.config.ClientConfig;
import dev.fentezo.pmweather.config.ServerConfig;
import dev.fentezo.pmweather.config.screens.ClientConfigScreen;
import dev.fentezo.pmweather.config.screens.ListEditorScreen;
import dev.fentezo.pmweather.config.screens.PMWeatherConfigScreen;
import dev.fentezo.pmweather.config.screens.ServerConfigScreen;
import dev.fentezo.pmweather.networking.ModNetworking;
import dev.fentezo.pmweather.networking.PacketSyncServerConfigToClient;
import dev.fentezo.pmweather.networking.PacketUpdateServerConfig;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.BlockTags;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.block.Blocks;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.ModList;
import net.neoforged.fml.loading.Launcher;
import net.neoforged.neoforge.client.gui.IConfigScreenFactory;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class ConfigScreensTest {
    /**
     * Both files are read back as text to check that values reached disk and not only memory.
     */
    static final Path SERVER_FILE = Path.of("config/pmweather-server.toml"), CLIENT_FILE = Path.of("config/pmweather-client.toml");
    final Minecraft mc = Minecraft.getInstance();
    ServerPlayer player;

    @BeforeEach
    void start() throws Exception {
        // The returned player is the one whose permission level the packet test lowers and raises.
        player = Launcher.start(true);
    }

    @AfterEach
    void stop() {
        // The steps run in order: close any screen, restore and save each server value a test
        // changes, do the same for the client values, then stop. Later tests read maxstorms 3 and
        // stormsize 256.0 as their starting values.
        mc.setScreen(null);
        ServerConfig.setBooleanValue("dodamage", true);
        ServerConfig.setIntValue("maxstorms", 3);
        ServerConfig.setDoubleValue("stormsize", 256.0);
        ServerConfig.setListValue("blacklistedblocks", List.of("minecraft:bedrock"));
        ServerConfig.setListValue("blockstrengths", List.of("minecraft:glass=60", "minecraft:leaves=80", "minecraft:logs=140"));
        ServerConfig.setListValue("blacklistedblocktags", List.of());
        ServerConfig.setListValue("validdimensions", List.of("minecraft:overworld"));
        ServerConfig.SPEC.save();
        ClientConfig.setRadarResolution(200);
        ClientConfig.setSirenVolume(1.0);
        ClientConfig.SPEC.save();
        Launcher.stop();
    }

    /** Opens the hub as the host's mod list does: through the config screen factory on PMWeather's container. */
    Screen openHub() {
        // orElseThrow fails the test here if the pmweather container or its config screen factory
        // is absent.
        ModContainer container = ModList.get().getModContainerById("pmweather").orElseThrow();
        mc.setScreen(container.getCustomExtension(IConfigScreenFactory.class).orElseThrow().createScreen(container, null));
        return mc.screen;
    }

    /** Where the screen draws {@code label}, scrolling down until it shows. */
    static int[] find(Screen screen, String label) {
        // Each pass renders one frame with a GuiGraphics that records where each string is drawn.
        // If the label is not there, it scrolls down one notch at the screen centre and tries
        // again, failing after 40 passes.
        for (int scrolls = 0; scrolls < 40; scrolls++) {
            Map<String, int[]> drawn = new HashMap<>();
            screen.render(new GuiGraphics() {
                @Override
                public int drawString(Font font, String text, int x, int y, int color, boolean shadow) {
                    // When a string is drawn twice, the last position recorded wins.
                    drawn.put(text, new int[] {x, y});
                    return x;
                }
            }, 0, 0, 0);
            if (drawn.containsKey(label)) return drawn.get(label);
            screen.mouseScrolled(screen.width / 2.0, screen.height / 2.0, 0, -1);
        }
        throw new AssertionError("No " + label + " on " + screen);
    }

    /** The control in the row of a label. */
    static AbstractWidget beside(Screen screen, String label) {
        int y = find(screen, label)[1];
        // Takes the first child whose vertical span holds the label's y. For example, a label at y
        // 60 matches a widget at y 52 with height 20, since 52 <= 60 < 72.
        return screen.children().stream().filter(w -> w.getY() <= y && y < w.getY() + w.getHeight()).findFirst().orElseThrow();
    }

    static AbstractWidget button(Screen screen, String text) {
        // The whole message text must match exactly, and the first matching child is returned.
        return screen.children().stream().filter(w -> w.getMessage().getString().equals(text)).findFirst().orElseThrow();
    }

    static void click(Screen screen, AbstractWidget widget) {
        // Presses and releases button 0 two pixels inside the widget's top-left corner.
        screen.mouseClicked(widget.getX() + 2, widget.getY() + 2, 0);
        screen.mouseReleased(widget.getX() + 2, widget.getY() + 2, 0);
    }

    /** The colours a screen fills in one frame, in order: the menu background (the stand-in's 0xC0101010) must come once, first. */
    static int lastBackground(Screen screen) {
        List<Integer> colors = new ArrayList<>();
        screen.render(new GuiGraphics() {
            @Override
            public void fill(int minX, int minY, int maxX, int maxY, int color) {
                colors.add(color);
            }
        }, 0, 0, 0);
        // lastIndexOf gives -1 if the colour was never filled, and a value above 0 if it was
        // filled after any other fill, so 0 is the only passing result.
        return colors.lastIndexOf(0xC0101010);
    }

    static void clickLabel(Screen screen, String label) {
        int[] at = find(screen, label);
        // Clicks where the label's text starts, which is how section headings such as Modules or
        // Storms are opened.
        screen.mouseClicked(at[0], at[1], 0);
    }

    static void type(Screen screen, AbstractWidget box, String text) {
        // The click comes first so that the box receives the key and character events; the text
        // then goes in as one charTyped event per char.
        click(screen, box);
        screen.keyPressed(269, 0, 0);
        for (int i = 0; i < 32; i++) screen.keyPressed(259, 0, 0);
        text.chars().forEach(c -> screen.charTyped((char) c, 0));
    }

    @Test
    void hubOpensFromTheModsConfigEntryAndLeadsToBothEditors() {
        Screen hub = openHub();
        assertInstanceOf(PMWeatherConfigScreen.class, hub);
        assertEquals(0, lastBackground(hub));
        click(hub, button(hub, "Server Config"));
        assertInstanceOf(ServerConfigScreen.class, mc.screen);
        assertEquals(0, lastBackground(mc.screen));
        // Cancel returns to the same hub instance, not to a new one.
        click(mc.screen, button(mc.screen, "Cancel"));
        assertSame(hub, mc.screen);
        click(hub, button(hub, "Client Config"));
        assertInstanceOf(ClientConfigScreen.class, mc.screen);
        assertEquals(0, lastBackground(mc.screen));
        click(mc.screen, button(mc.screen, "Cancel"));
        click(hub, button(hub, "Done"));
        assertNull(mc.screen);

        // With no world running, the server editor must stay shut: its button is inactive, and
        // clicking it keeps the hub.
        Launcher.stop();
        hub = openHub();
        assertFalse(button(hub, "Server Config").active, "no world: server config is disabled");
        click(hub, button(hub, "Server Config"));
        assertSame(hub, mc.screen);
    }

    @Test
    void serverScreenOnTheLocalWorldSavesToggledAndTypedValues() throws Exception {
        Screen hub = openHub();
        click(hub, button(hub, "Server Config"));
        Screen screen = mc.screen;
        clickLabel(screen, "Modules");
        click(screen, beside(screen, "Do Damage"));
        assertEquals("OFF", beside(screen, "Do Damage").getMessage().getString());
        clickLabel(screen, "Spawning");
        type(screen, beside(screen, "Max Storms"), "5");
        clickLabel(screen, "Storms");
        // 9000 is above the screen's range, so the saved value is expected at the upper bound,
        // 512.0.
        type(screen, beside(screen, "Storm Size"), "9000");
        click(screen, button(screen, "Done"));

        assertSame(hub, mc.screen);
        assertFalse(ServerConfig.doDamage);
        assertEquals(5, ServerConfig.maxStorms);
        assertEquals(512.0, ServerConfig.stormSize, "clamped to the screen's range");
        String file = Files.readString(SERVER_FILE);
        assertTrue(file.contains("dodamage = false") && file.contains("maxstorms = 5") && file.contains("stormsize = 512.0"), file);
    }

    @Test
    void onARemoteServerOnlyAnOperatorEditsAndDoneSendsThePacket() throws Exception {
        // With no integrated server and permission level 0, the screen is expected to act as a
        // remote server's editor for a player who is not an operator.
        mc.singleplayerServer = null;
        mc.player.setPermissionLevel(0);
        Screen screen = new ServerConfigScreen(null);
        mc.setScreen(screen);
        clickLabel(screen, "Modules");
        clickLabel(screen, "Storms");
        // Every control except text boxes and Close is inactive, and the boxes refuse input:
        // typing 9 leaves the value at 256.0.
        assertTrue(screen.children().stream().allMatch(w -> w instanceof EditBox || !w.active || w.getMessage().getString().equals("Close")));
        EditBox size = (EditBox) beside(screen, "Storm Size");
        click(screen, size);
        screen.charTyped('9', 0);
        assertEquals("256.0", size.getValue());

        mc.player.setPermissionLevel(2);
        // openHub leaves the hub in mc.screen, so the button lookup runs on the hub.
        click(openHub(), button(mc.screen, "Server Config"));
        screen = mc.screen;
        clickLabel(screen, "Spawning");
        // At level 2 the same kind of edit goes through, and Done puts the value into ServerConfig
        // and the file.
        type(screen, beside(screen, "Max Storms"), "6");
        click(screen, button(screen, "Done"));
        assertEquals(6, ServerConfig.maxStorms);
        assertTrue(Files.readString(SERVER_FILE).contains("maxstorms = 6"));
    }

    @Test
    void listEditorEmptiesTheBlacklistAndKeepsDoneOffForAnUnknownBlock() throws Exception {
        Screen hub = openHub();
        click(hub, button(hub, "Server Config"));
        Screen server = mc.screen;
        clickLabel(server, "Storms");
        click(server, beside(server, "Blacklisted Blocks"));
        Screen editor = mc.screen;
        assertInstanceOf(ListEditorScreen.class, editor);
        assertEquals(0, lastBackground(editor));
        // The editor opens with the single default entry, which is valid.
        assertTrue(button(editor, "Done").active, "the default minecraft:bedrock is a block");
        click(editor, button(editor, "✕"));
        // Once the only row is removed, no edit box remains.
        assertFalse(editor.children().stream().anyMatch(w -> w instanceof EditBox), "the last entry stays removed");

        click(editor, button(editor, "Add New"));
        EditBox entry = (EditBox) editor.children().stream().filter(w -> w instanceof EditBox).findFirst().orElseThrow();
        type(editor, entry, "minecraft:not_a_block");
        // An id that names no block disables Done, and clicking Done anyway leaves the editor
        // open.
        assertFalse(button(editor, "Done").active);
        click(editor, button(editor, "Done"));
        assertSame(editor, mc.screen);

        click(editor, button(editor, "✕"));
        click(editor, button(editor, "Done"));
        assertSame(server, mc.screen);
        assertEquals(List.of(), ServerConfig.getListValue("blacklistedblocks"));
        assertTrue(Files.readString(SERVER_FILE).contains("blacklistedblocks = []"), Files.readString(SERVER_FILE));
        // The emptied list is saved as [], and the server screen's row shows Empty.
        assertEquals("Empty", beside(server, "Blacklisted Blocks").getMessage().getString());
    }

    @Test
    void configPacketNeedsAnOperatorThenAppliesSavesAndReachesTheClient() throws Exception {
        List<PacketSyncServerConfigToClient> synced = new ArrayList<>();
        // Registers a client-bound message with ID 1 whose consumer records each message before
        // handling it, so the test can count the syncs.
        ModNetworking.INSTANCE.messageBuilder(PacketSyncServerConfigToClient.class, 1).encoder(PacketSyncServerConfigToClient::write)
                .decoder(PacketSyncServerConfigToClient::new)
                .consumerMainThread((msg, ctx) -> { synced.add(msg); PacketSyncServerConfigToClient.handle(msg, ctx); }).add();
        PrintStream err = System.err;
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        try {
            // System.err is captured to find the permission warning, and the finally block puts it
            // back.
            System.setErr(new PrintStream(log, true));
            player.setPermissionLevel(0);
            ModNetworking.sendToServer(new PacketUpdateServerConfig(Map.<String, Object>of("maxstorms", 8)));
            // An update from a player who is not an operator changes nothing: the value stays 3 in
            // memory and in the file, and no sync is sent.
            assertEquals(3, ServerConfig.maxStorms);
            assertTrue(Files.readString(SERVER_FILE).contains("maxstorms = 3"));
            assertTrue(synced.isEmpty());
            assertTrue(log.toString().contains("Player Dev attempted to update server config without proper permissions"), log.toString());

            player.setPermissionLevel(2);
            // An operator's update applies both keys, saves them and sends exactly one sync
            // carrying the new value.
            ModNetworking.sendToServer(new PacketUpdateServerConfig(Map.<String, Object>of("maxstorms", 8, "blacklistedblocks", List.of())));
            assertEquals(8, ServerConfig.maxStorms);
            assertEquals(List.of(), ServerConfig.getListValue("blacklistedblocks"));
            String file = Files.readString(SERVER_FILE);
            assertTrue(file.contains("maxstorms = 8") && file.contains("blacklistedblocks = []"), file);
            assertEquals(1, synced.size());
            assertEquals(8, synced.get(0).configData().getInt("maxstorms"));

            // A client-bound sync sent by a client must not change the server's value.
            ModNetworking.sendToServer(new PacketSyncServerConfigToClient(PacketUpdateServerConfig.mapToNBT(Map.of("maxstorms", 9))));
            assertEquals(8, ServerConfig.maxStorms, "the server takes no client-bound sync from a client");
        } finally {
            System.setErr(err);
            // Registers the mod's messages again after the test's own registration above.
            ModNetworking.register();
        }
    }

    @Test
    void clientScreenSavesRadarResolutionAndSirenVolume() throws Exception {
        Screen hub = openHub();
        click(hub, button(hub, "Client Config"));
        Screen screen = mc.screen;
        type(screen, beside(screen, "Radar Resolution"), "256");
        type(screen, beside(screen, "Siren Volume"), "0.5");
        click(screen, button(screen, "Done"));

        assertSame(hub, mc.screen);
        assertEquals(256, ClientConfig.radarResolution);
        assertEquals(0.5, ClientConfig.sirenVolume);
        String file = Files.readString(CLIENT_FILE);
        assertTrue(file.contains("radarresolution = 256") && file.contains("sirenvolume = 0.5"), file);
    }

    /**
     * fromEnd 1 gives the last edit box and 2 the one before it; in a new Block Strengths row the
     * block goes in box 2 and the windspeed in box 1.
     */
    static AbstractWidget box(Screen screen, int fromEnd) {
        List<AbstractWidget> boxes = screen.children().stream().filter(w -> w instanceof EditBox).toList();
        return boxes.get(boxes.size() - fromEnd);
    }

    @Test
    void listEditorChecksEachKindOfEntryAndSavedStrengthsReachTheStormRules() {
        Screen hub = openHub();
        click(hub, button(hub, "Server Config"));
        Screen server = mc.screen;
        clickLabel(server, "Storms");
        click(server, beside(server, "Block Strengths"));
        Screen editor = mc.screen;
        assertTrue(button(editor, "Done").active, "the default strengths (glass, #leaves, #logs) are valid");
        click(editor, button(editor, "Add New"));
        assertFalse(button(editor, "Done").active, "a new block=windspeed row starts empty");
        // Each pair must keep Done off: a speed that is not a number, a negative speed, and an
        // unknown block.
        for (String[] bad : new String[][] {{"minecraft:stone", "fast"}, {"minecraft:stone", "-5"}, {"minecraft:nope", "90"}}) {
            type(editor, box(editor, 2), bad[0]);
            type(editor, box(editor, 1), bad[1]);
            assertFalse(button(editor, "Done").active, bad[0] + "=" + bad[1]);
        }
        // The speed box still holds 90 from the last bad pair, so only the block is retyped. This
        // gives minecraft:stone=90 as the fourth entry, after the three defaults.
        type(editor, box(editor, 2), "minecraft:stone");
        click(editor, button(editor, "Done"));
        assertSame(server, mc.screen);
        assertEquals("minecraft:stone=90", ServerConfig.getListValue("blockstrengths").get(3));
        // The saved string is also parsed into blockStrengths, keyed by the Block itself.
        assertEquals(90, ServerConfig.blockStrengths.get(Blocks.STONE));

        clickLabel(server, "Global");
        // For block tags and for dimensions, an unknown tag or an id with capitals disables Done
        // and a valid id enables it. Cancel discards each trial.
        for (String[] kind : new String[][] {{"Blacklisted Block Tags", "minecraft:no_such_tag", "minecraft:leaves"},
                {"Valid Dimensions", "Minecraft:Overworld", "minecraft:the_nether"}}) {
            click(server, beside(server, kind[0]));
            editor = mc.screen;
            click(editor, button(editor, "Add New"));
            type(editor, box(editor, 1), kind[1]);
            assertFalse(button(editor, "Done").active, kind[1]);
            type(editor, box(editor, 1), kind[2]);
            assertTrue(button(editor, "Done").active, kind[2]);
            click(editor, button(editor, "Cancel"));
        }
        // The id is longer than 32 characters and must be saved, and shown in full when the editor
        // reopens.
        String longId = "pmweather:a_dimension_whose_id_runs_past_32";
        click(server, beside(server, "Valid Dimensions"));
        click(mc.screen, button(mc.screen, "Add New"));
        type(mc.screen, box(mc.screen, 1), longId);
        click(mc.screen, button(mc.screen, "Done"));
        assertEquals(List.of("minecraft:overworld", longId), ServerConfig.getListValue("validdimensions"));
        click(server, beside(server, "Valid Dimensions"));
        assertEquals(longId, ((EditBox) box(mc.screen, 1)).getValue(), "a saved long id shows whole");
    }

    @Test
    void configFileListsBecomeTheBlocksTagsAndDimensionsSkippingInvalidEntries() throws Exception {
        Launcher.stop();
        // The file is written while stopped, so the start that follows reads these lists.
        Files.writeString(SERVER_FILE, """
                blockstrengths = ["minecraft:stone=50", "minecraft:logs=140", "minecraft:dirt=x", "Bad:id=9", "minecraft:glass"]
                blacklistedblocks = ["minecraft:stone", "minecraft:nope", "Not An Id"]
                blacklistedblocktags = ["minecraft:leaves", "Bad Tag"]
                validdimensions = ["minecraft:the_nether", "Bad Dim"]
                """);
        Launcher.start(true);
        // Only stone=50 is kept as a block strength: dirt=x has no number, Bad:id has capitals,
        // and glass has no =.
        assertEquals(Map.of(Blocks.STONE, 50), ServerConfig.blockStrengths);
        // minecraft:logs lands in the tag map rather than the block map, and
        // ResourceLocation.parse of logs takes the minecraft namespace.
        assertEquals(Map.of(TagKey.create(Registries.BLOCK, ResourceLocation.parse("logs")), 140), ServerConfig.blockTagStrengths);
        // Unknown and malformed ids are dropped from each list.
        assertEquals(List.of(Blocks.STONE), ServerConfig.blacklistedBlocks);
        assertEquals(List.of(BlockTags.LEAVES), ServerConfig.blacklistedBlockTags);
        assertEquals(List.of(ResourceKey.create(Registries.DIMENSION, ResourceLocation.parse("the_nether"))), ServerConfig.validDimensions);
    }

    @Test
    void remoteDoneSendsAToggleAndADoubleClampedUpIgnoringNonNumericText() {
        mc.singleplayerServer = null;
        Screen screen = new ServerConfigScreen(null);
        mc.setScreen(screen);
        clickLabel(screen, "Modules");
        click(screen, beside(screen, "Do Damage"));
        clickLabel(screen, "Storms");
        EditBox size = (EditBox) beside(screen, "Storm Size");
        type(screen, size, "100");
        // x is typed after 100, so the box holds text that is not a number.
        screen.charTyped('x', 0);
        assertEquals("100x", size.getValue());
        click(screen, button(screen, "Done"));
        assertFalse(ServerConfig.doDamage);
        // The x is ignored, and 100, below the screen's minimum, is raised to 128.0 in the value
        // sent.
        assertEquals(128.0, ServerConfig.stormSize, "clamped up to the screen's minimum; the non-numeric text left it");
    }
}
