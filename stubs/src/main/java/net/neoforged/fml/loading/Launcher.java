// Stand-in for NeoForge 21.1 (FML): the launcher that loads the mods and runs the integrated server and client.
package net.neoforged.fml.loading;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Constructor;
import java.net.JarURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.stream.Stream;

import com.electronwill.nightconfig.core.Config;
import com.electronwill.nightconfig.toml.TomlParser;
import com.mojang.blaze3d.vertex.BufferUploader;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import org.joml.Matrix4f;
import org.objectweb.asm.AnnotationVisitor;
import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassVisitor;
import org.objectweb.asm.Opcodes;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.ShaderInstance;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.commands.CommandBuildContext;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientboundSystemChatPacket;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.packs.resources.ResourceProvider;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.fml.event.config.ModConfigEvent;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.event.RegisterMenuScreensEvent;
import net.neoforged.neoforge.client.event.RegisterShadersEvent;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.BuildCreativeModeTabContentsEvent;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.level.LevelEvent;
import net.neoforged.neoforge.event.tick.EntityTickEvent;
import net.neoforged.neoforge.event.tick.LevelTickEvent;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.registries.RegisterEvent;

/**
 * Unlike the game, where the client and the integrated server run on their own threads and talk
 * over a connection, one thread drives both here through static fields. start must run before
 * tick, runCommand and stop. main paces tick at one call every 50 ms, which is 20 ticks a second,
 * and resets its schedule instead of catching up when a tick runs late.
 */
public class Launcher {
    public static final int RADIUS = 32;
    public static final int GROUND_Y = 63;
    private static final String MOD_DESC = "Lnet/neoforged/fml/common/Mod;";
    private static final String SUBSCRIBER_DESC = "Lnet/neoforged/fml/common/EventBusSubscriber;";
    public static final Map<String, ModContainer> MODS = new LinkedHashMap<>();
    private static CommandDispatcher<CommandSourceStack> dispatcher;
    private static MinecraftServer server;
    private static ServerPlayer player;
    private static boolean client;
    private static int chatSeen;
    private static int clientChatSeen;
    private static final Map<BlockEntityType<?>, BlockEntityRenderer<BlockEntity>> BLOCK_ENTITY_RENDERERS = new HashMap<>();

    public static void main(String[] args) throws Exception {
        start(!List.of(args).contains("--nogui"));
        System.out.println("Ready. Type commands (with or without /); 'stop' saves and quits.");
        BlockingQueue<String> lines = new LinkedBlockingQueue<>();
        Thread reader = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in))) {
                for (String line; (line = in.readLine()) != null; ) {
                    lines.add(line);
                }
            } catch (IOException ignored) {
            }
            lines.add("stop");
        }, "stdin");
        reader.setDaemon(true);
        reader.start();
        long next = System.nanoTime();
        while (true) {
            for (String line; (line = lines.poll()) != null; ) {
                line = line.strip();
                if (line.equals("stop") || line.equals("/stop")) {
                    stop();
                    System.exit(0);
                }
                if (!line.isEmpty()) {
                    runCommand(line);
                }
            }
            tick();
            next += 50_000_000L;
            long wait = next - System.nanoTime();
            if (wait > 0) {
                Thread.sleep(wait / 1_000_000L, (int) (wait % 1_000_000L));
            } else {
                next = System.nanoTime();
            }
        }
    }

    public static MinecraftServer server() {
        return server;
    }

    public static ServerPlayer player() {
        return player;
    }

    public static boolean hasClient() {
        return client;
    }

    public static ServerPlayer start(boolean withClient) throws Exception {
        if (server != null) {
            throw new IllegalStateException("Already started");
        }
        if (withClient) {
            try {
                Minecraft.getInstance().getWindow().openHidden();
            } catch (RuntimeException e) {
                throw new IllegalStateException("The client needs a display for its hidden GL window: run under Xvfb (xvfb-run -a) or use --nogui", e);
            }
        }
        client = withClient;
        FMLEnvironment.dist = withClient ? Dist.CLIENT : Dist.DEDICATED_SERVER;
        if (MODS.isEmpty()) {
            loadMods();
        } else {
            loadConfigs();
        }
        server = new MinecraftServer(Path.of("world"));
        ServerLevel level = server.overworld();
        buildFlatWorld(level);
        NeoForge.EVENT_BUS.post(new LevelEvent.Load(level));
        dispatcher = new CommandDispatcher<>();
        NeoForge.EVENT_BUS.post(new RegisterCommandsEvent(dispatcher, new CommandBuildContext() {
        }));
        player = new ServerPlayer(server, level, "Dev");
        player.setPermissionLevel(4);
        player.setPos(0.5, GROUND_Y + 1, 0.5);
        level.addNewPlayer(player);
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(player));
        chatSeen = 0;
        if (withClient) {
            startClient();
        }
        return player;
    }

    private static void startClient() {
        Minecraft mc = Minecraft.getInstance();
        ClientLevel level = new ClientLevel(Level.OVERWORLD);
        buildFlatWorld(level);
        mc.level = level;
        mc.singleplayerServer = server;
        LocalPlayer localPlayer = new LocalPlayer(level, player.getName().getString());
        localPlayer.setPermissionLevel(4);
        localPlayer.setPos(player.getX(), player.getY(), player.getZ());
        level.addFreshEntity(localPlayer);
        mc.player = localPlayer;
        level.setDayTime(server.overworld().getDayTime());
        clientChatSeen = 0;
        NeoForge.EVENT_BUS.post(new ClientPlayerNetworkEvent.LoggingIn());
    }

    public static void tick() {
        server.tickServer();
        for (ServerLevel level : server.getAllLevels()) {
            tickLevel(level);
        }
        if (client) {
            Minecraft mc = Minecraft.getInstance();
            mc.player.setPos(player.getX(), player.getY(), player.getZ());
            // The client player is snapped to the server player's position each tick, and menu
            // changes are copied straight between the two menus; in the game both travel as
            // network packets.
            if (player.containerMenu != null && mc.player.containerMenu != null) {
                player.containerMenu.broadcastChanges(mc.player.containerMenu);
            }
            tickLevel(mc.level);
            if (server.getTickCount() % 20 == 0) {
                mc.level.setDayTime(server.overworld().getDayTime());
            }
            mc.gameRenderer.lightTexture().tick();
            mc.getSoundManager().tick(mc.isPaused());
            NeoForge.EVENT_BUS.post(new ClientTickEvent.Post());
            renderFrame(mc);
        }
        printChat();
    }

    private static void tickLevel(Level level) {
        level.tick(() -> true);
        for (Entity entity : level.getAllEntities()) {
            if (entity.isRemoved()) {
                continue;
            }
            entity.tick();
            NeoForge.EVENT_BUS.post(new EntityTickEvent.Post(entity));
        }
        NeoForge.EVENT_BUS.post(new LevelTickEvent.Post(level));
    }

    // As GameRenderer.renderLevel: lightmap, sky, the cutout chunk layers, block entities, with the stage events between.
    private static void renderFrame(Minecraft mc) {
        // Only the sky, two cutout shaders and block entities are drawn here; entities, particles
        // and terrain meshes are not. The model-view matrix is the identity, and the partial tick
        // passed to the stage events is fixed at 1.0.
        Camera camera = mc.gameRenderer.getMainCamera();
        camera.setPosition(mc.player.getEyePosition(1.0f));
        Matrix4f projection = new Matrix4f().perspective((float) Math.toRadians(70.0), 854.0f / 480.0f, 0.05f, 1024.0f);
        BufferUploader.DRAWN.clear();
        mc.gameRenderer.lightTexture().updateLightTexture(1.0f);
        mc.levelRenderer.renderSky(new Matrix4f(), projection, 1.0f, camera, false, () -> {
        });
        for (RenderLevelStageEvent.Stage stage : RenderLevelStageEvent.Stage.values()) {
            if (stage == RenderLevelStageEvent.Stage.AFTER_PARTICLES) {
                mc.gameRenderer.getShader("rendertype_cutout_mipped").apply();
                mc.gameRenderer.getShader("rendertype_cutout").apply();
                renderBlockEntities(mc, camera);
            }
            NeoForge.EVENT_BUS.post(new RenderLevelStageEvent(stage, new PoseStack(), new Matrix4f(), projection, runsNormally -> 1.0f, camera));
        }
    }

    private static void renderBlockEntities(Minecraft mc, Camera camera) {
        MultiBufferSource.BufferSource buffers = mc.renderBuffers().bufferSource();
        Vec3 cam = camera.getPosition();
        ChunkPos center = new ChunkPos(BlockPos.containing(cam.x, cam.y, cam.z));
        int distance = mc.options.getEffectiveRenderDistance();
        for (int x = center.x - distance; x <= center.x + distance; x++) {
            for (int z = center.z - distance; z <= center.z + distance; z++) {
                for (BlockEntity blockEntity : mc.level.getChunk(x, z).getBlockEntities().values()) {
                    BlockEntityRenderer<BlockEntity> renderer = BLOCK_ENTITY_RENDERERS.get(blockEntity.getType());
                    if (renderer != null) {
                        PoseStack poseStack = new PoseStack();
                        BlockPos pos = blockEntity.getBlockPos();
                        poseStack.translate(pos.getX() - cam.x, pos.getY() - cam.y, pos.getZ() - cam.z);
                        // The light and overlay arguments are fixed constants for every block
                        // entity, where the game computes the light from the world at each
                        // position.
                        renderer.render(blockEntity, 1.0f, poseStack, buffers, 0xF000F0, 0xA0000);
                    }
                }
            }
        }
        buffers.endBatch();
    }

    public static int runCommand(String command) {
        String line = command.startsWith("/") ? command.substring(1) : command;
        CommandSourceStack source = new CommandSourceStack(player::sendSystemMessage, player.position(), player.serverLevel(), 4, player);
        try {
            return dispatcher.execute(line, source);
        } catch (CommandSyntaxException e) {
            source.sendFailure(Component.literal(e.getMessage()));
        } catch (RuntimeException e) {
            source.sendFailure(Component.literal("An unexpected error occurred trying to execute that command: " + e));
            e.printStackTrace();
        } finally {
            printChat();
        }
        return 0;
    }

    public static void stop() {
        if (server == null) {
            return;
        }
        for (ServerLevel level : server.getAllLevels()) {
            NeoForge.EVENT_BUS.post(new LevelEvent.Save(level));
            NeoForge.EVENT_BUS.post(new LevelEvent.Unload(level));
        }
        for (ModContainer mod : MODS.values()) {
            for (ModConfig config : mod.getConfigs()) {
                mod.getEventBus().post(new ModConfigEvent.Unloading(config));
            }
        }
        if (client) {
            Minecraft mc = Minecraft.getInstance();
            mc.getWindow().close();
            mc.level = null;
            mc.player = null;
            mc.singleplayerServer = null;
        }
        server = null;
        player = null;
        client = false;
    }

    private static void printChat() {
        if (player != null) {
            List<Packet<?>> packets = player.connection.sentPackets;
            for (; chatSeen < packets.size(); chatSeen++) {
                if (packets.get(chatSeen) instanceof ClientboundSystemChatPacket chat) {
                    System.out.println(chat.content().getString());
                }
            }
        }
        if (client && Minecraft.getInstance().player != null) {
            List<Component> messages = Minecraft.getInstance().player.receivedMessages;
            for (; clientChatSeen < messages.size(); clientChatSeen++) {
                System.out.println(messages.get(clientChatSeen).getString());
            }
        }
    }

    private static void buildFlatWorld(Level level) {
        BlockState[] layers = {Blocks.STONE.defaultBlockState(), Blocks.DIRT.defaultBlockState(), Blocks.DIRT.defaultBlockState(),
                Blocks.GRASS_BLOCK.defaultBlockState()};
        for (int x = -RADIUS; x < RADIUS; x++) {
            for (int z = -RADIUS; z < RADIUS; z++) {
                for (int i = 0; i < layers.length; i++) {
                    level.setBlock(new BlockPos(x, GROUND_Y - layers.length + 1 + i, z), layers[i], 2);
                }
            }
        }
    }

    private static void loadMods() throws Exception {
        Map<String, Path> roots = new LinkedHashMap<>();
        Map<String, List<String>> dependencies = new LinkedHashMap<>();
        Enumeration<URL> tomls = ClassLoader.getSystemClassLoader().getResources("META-INF/neoforge.mods.toml");
        while (tomls.hasMoreElements()) {
            URL url = tomls.nextElement();
            Config toml = new TomlParser().parse(url);
            Path root = url.getProtocol().equals("jar") ? Path.of(((JarURLConnection) url.openConnection()).getJarFileURL().toURI())
                    : Path.of(url.toURI()).getParent().getParent();
            for (Config mod : toml.<List<Config>>get("mods")) {
                String modId = mod.get("modId");
                roots.put(modId, root);
                List<String> deps = new ArrayList<>();
                for (Config dep : toml.<List<Config>>getOrElse(List.of("dependencies", modId), List.of())) {
                    deps.add(dep.get("modId"));
                }
                dependencies.put(modId, deps);
            }
        }
        List<String> order = new ArrayList<>();
        while (order.size() < roots.size()) {
            for (String modId : roots.keySet()) {
                if (!order.contains(modId) && dependencies.get(modId).stream().allMatch(d -> order.contains(d) || !roots.containsKey(d))) {
                    order.add(modId);
                    break;
                }
            }
        }
        for (String modId : order) {
            MODS.put(modId, new ModContainer(modId, BusBuilder.builder().build()));
        }
        for (String modId : order) {
            List<String>[] classes = scan(roots.get(modId));
            ModContainer container = MODS.get(modId);
            List<Class<?>> entries = new ArrayList<>();
            for (String name : classes[0]) {
                entries.add(Class.forName(name));
            }
            entries.sort((a, b) -> b.getAnnotation(Mod.class).dist().length - a.getAnnotation(Mod.class).dist().length);
            for (Class<?> type : entries) {
                Mod mod = type.getAnnotation(Mod.class);
                if (mod.value().equals(modId) && List.of(mod.dist()).contains(FMLEnvironment.dist)) {
                    construct(type, container);
                }
            }
            for (String name : classes[1]) {
                Class<?> type = Class.forName(name);
                EventBusSubscriber subscriber = type.getAnnotation(EventBusSubscriber.class);
                if (subscriber.modid().equals(modId) && List.of(subscriber.value()).contains(FMLEnvironment.dist)) {
                    (subscriber.bus() == EventBusSubscriber.Bus.MOD ? container.getEventBus() : NeoForge.EVENT_BUS).register(type);
                }
            }
        }
        List<Registry<?>> registries = new ArrayList<>(List.of(BuiltInRegistries.BLOCK, BuiltInRegistries.ITEM));
        for (Registry<?> registry : BuiltInRegistries.REGISTRY) {
            if (!registries.contains(registry)) {
                registries.add(registry);
            }
        }
        for (Registry<?> registry : registries) {
            postToMods(new RegisterEvent(registry));
        }
        loadConfigs();
        postToMods(new RegisterPayloadHandlersEvent());
        for (CreativeModeTab tab : BuiltInRegistries.CREATIVE_MODE_TAB) {
            tab.buildContents(new CreativeModeTab.ItemDisplayParameters(true));
            postToMods(new BuildCreativeModeTabContentsEvent(tab));
        }
        if (FMLEnvironment.dist == Dist.CLIENT) {
            ResourceProvider resources = location -> {
                InputStream in = Launcher.class.getClassLoader().getResourceAsStream("assets/" + location.getNamespace() + "/" + location.getPath());
                if (in == null) {
                    throw new FileNotFoundException(location.toString());
                }
                return in;
            };
            for (String name : List.of("rendertype_cutout_mipped", "rendertype_cutout")) {
                Minecraft.getInstance().gameRenderer.shaders.put(name, new ShaderInstance(resources, ResourceLocation.withDefaultNamespace(name), DefaultVertexFormat.BLOCK));
            }
            postToMods(new RegisterShadersEvent(resources));
            postToMods(new RegisterMenuScreensEvent());
            EntityRenderersEvent.RegisterRenderers renderers = new EntityRenderersEvent.RegisterRenderers();
            postToMods(renderers);
            renderers.blockEntityRenderers.forEach((type, provider) -> BLOCK_ENTITY_RENDERERS.put(type, castRenderer(provider.create(new BlockEntityRendererProvider.Context()))));
        }
    }

    @SuppressWarnings("unchecked")
    private static BlockEntityRenderer<BlockEntity> castRenderer(BlockEntityRenderer<?> renderer) {
        return (BlockEntityRenderer<BlockEntity>) renderer;
    }

    private static void loadConfigs() throws IOException {
        for (ModContainer mod : MODS.values()) {
            for (ModConfig config : mod.getConfigs()) {
                config.getSpec().load(config, Path.of("config", config.getFileName()));
                mod.getEventBus().post(new ModConfigEvent.Loading(config));
            }
        }
    }

    private static void postToMods(Event event) {
        for (ModContainer mod : MODS.values()) {
            mod.getEventBus().post(event);
        }
    }

    private static void construct(Class<?> type, ModContainer container) throws Exception {
        // The first public constructor is used, whichever that is; NeoForge rejects a mod class
        // that does not have exactly one public constructor.
        Constructor<?> constructor = type.getConstructors()[0];
        Class<?>[] parameters = constructor.getParameterTypes();
        Object[] args = new Object[parameters.length];
        for (int i = 0; i < parameters.length; i++) {
            // Only IEventBus and ModContainer parameters are filled here, and anything else
            // throws. NeoForge also accepts Dist and FMLModContainer parameters.
            if (parameters[i] == IEventBus.class) {
                args[i] = container.getEventBus();
            } else if (parameters[i] == ModContainer.class) {
                args[i] = container;
            } else {
                throw new IllegalArgumentException("Unsupported @Mod constructor parameter " + parameters[i] + " in " + type);
            }
        }
        constructor.newInstance(args);
    }

    @SuppressWarnings("unchecked")
    private static List<String>[] scan(Path root) {
        List<String>[] found = new List[] {new ArrayList<String>(), new ArrayList<String>()};
        try {
            if (Files.isDirectory(root)) {
                try (Stream<Path> files = Files.walk(root)) {
                    for (Path file : files.filter(f -> f.toString().endsWith(".class")).sorted().toList()) {
                        try (InputStream in = Files.newInputStream(file)) {
                            scanClass(in, found);
                        }
                    }
                }
            } else {
                try (JarFile jar = new JarFile(root.toFile())) {
                    for (JarEntry entry : jar.stream().filter(e -> e.getName().endsWith(".class")).toList()) {
                        try (InputStream in = jar.getInputStream(entry)) {
                            scanClass(in, found);
                        }
                    }
                }
            }
        } catch (IOException e) {
            throw new IllegalStateException("Could not scan " + root, e);
        }
        return found;
    }

    private static void scanClass(InputStream in, List<String>[] found) throws IOException {
        ClassReader reader = new ClassReader(in);
        Set<String> annotations = new HashSet<>();
        reader.accept(new ClassVisitor(Opcodes.ASM9) {
            @Override
            public AnnotationVisitor visitAnnotation(String descriptor, boolean visible) {
                annotations.add(descriptor);
                return null;
            }
        }, ClassReader.SKIP_CODE | ClassReader.SKIP_DEBUG | ClassReader.SKIP_FRAMES);
        String name = reader.getClassName().replace('/', '.');
        if (annotations.contains(MOD_DESC)) {
            found[0].add(name);
        }
        if (annotations.contains(SUBSCRIBER_DESC)) {
            found[1].add(name);
        }
    }
}
