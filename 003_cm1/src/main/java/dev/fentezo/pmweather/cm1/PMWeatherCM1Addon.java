/*
 * Mod entry point: the constructor registers the addon with AddonHelper, then registers blocks,
 * block entities, menu types and sounds on the mod event bus. It also hooks network payload
 * registration and adds a game-bus login listener that sends ambient cloud state to each joining
 * player. The client events, the nishita_sky shader and the balloon platform screen are registered
 * only when running on the client.
 */
package dev.fentezo.pmweather.cm1;

import com.mojang.blaze3d.vertex.DefaultVertexFormat;

import dev.fentezo.pmweather.addons.AddonHelper;
import dev.fentezo.pmweather.addons.AddonInfo;
import dev.fentezo.pmweather.cm1.block.ModBlocks;
import dev.fentezo.pmweather.cm1.block.entity.ModBlockEntities;
import dev.fentezo.pmweather.cm1.gui.BalloonPlatformScreen;
import dev.fentezo.pmweather.cm1.gui.ModMenuTypes;
import dev.fentezo.pmweather.cm1.network.ConfigureLaserPointerPayload;
import dev.fentezo.pmweather.cm1.network.PowerflashPayload;
import dev.fentezo.pmweather.cm1.network.SetPlatformSchedulePayload;
import dev.fentezo.pmweather.cm1.network.SyncAmbientCloudsPayload;
import dev.fentezo.pmweather.cm1.render.NishitaSkyRenderer;
import dev.fentezo.pmweather.cm1.sound.ModSounds;

import java.io.IOException;
import java.util.List;

import net.minecraft.client.renderer.ShaderInstance;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.loading.FMLEnvironment;
import net.neoforged.neoforge.client.event.RegisterMenuScreensEvent;
import net.neoforged.neoforge.client.event.RegisterShadersEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;

@Mod(PMWeatherCM1Addon.MODID)
public class PMWeatherCM1Addon {
    public static final String MODID = "pmweathercm1";

    public PMWeatherCM1Addon(ModContainer modContainer, IEventBus modEventBus) {
        AddonHelper.registerAddon(new AddonInfo(modContainer, List.of("0.16.4")));

        ModBlocks.register(modEventBus);
        ModBlockEntities.register(modEventBus);
        ModMenuTypes.register(modEventBus);
        ModSounds.register(modEventBus);
        // Payload types must be registered during RegisterPayloadHandlersEvent on the mod bus
        // before any packet of those types is sent.
        modEventBus.addListener(this::onRegisterPayloads);
        // Login fires on the logical server, so the entity is cast to ServerPlayer and each
        // joining player receives the current ambient cloud state.
        NeoForge.EVENT_BUS.addListener((PlayerEvent.PlayerLoggedInEvent event) -> AmbientCloudManager.syncToPlayer((ServerPlayer) event.getEntity()));

        // FMLEnvironment.dist is the physical side, so a dedicated server skips this branch and
        // never registers the client events, shader or screen listeners.
        if (FMLEnvironment.dist == Dist.CLIENT) {
            ClientEvents.register();
            modEventBus.addListener(this::onRegisterShaders);
            modEventBus.addListener(this::onRegisterScreens);
        }
    }

    private void onRegisterPayloads(RegisterPayloadHandlersEvent event) {
        // Both ends must agree on protocol version "1"; the playToServer payloads carry laser
        // pointer and platform schedule configuration from client to server, and the playToClient
        // payloads carry power flashes and ambient cloud sync the other way.
        event.registrar("1")
            .playToServer(ConfigureLaserPointerPayload.TYPE, ConfigureLaserPointerPayload.STREAM_CODEC, ConfigureLaserPointerPayload::handle)
            .playToServer(SetPlatformSchedulePayload.TYPE, SetPlatformSchedulePayload.STREAM_CODEC, SetPlatformSchedulePayload::handle)
            .playToClient(PowerflashPayload.TYPE, PowerflashPayload.STREAM_CODEC, PowerflashPayload::handle)
            .playToClient(SyncAmbientCloudsPayload.TYPE, SyncAmbientCloudsPayload.STREAM_CODEC, SyncAmbientCloudsPayload::handle);
    }

    private void onRegisterScreens(RegisterMenuScreensEvent event) {
        // Binds the balloon platform menu type to its screen, so opening that menu on the client
        // shows BalloonPlatformScreen.
        event.register(ModMenuTypes.BALLOON_PLATFORM_MENU.get(),
            (menu, inventory, title) -> new BalloonPlatformScreen(menu, inventory, title));
    }

    private void onRegisterShaders(RegisterShadersEvent event) {
        try {
            // The shader is built from the pmweathercm1 namespace path nishita_sky with a
            // position-only vertex format, and the callback passes the loaded instance to
            // NishitaSkyRenderer.setShader.
            event.registerShader(
                new ShaderInstance(
                    event.getResourceProvider(),
                    ResourceLocation.fromNamespaceAndPath(MODID, "nishita_sky"),
                    DefaultVertexFormat.POSITION
                ),
                NishitaSkyRenderer::setShader
            );
        } catch (IOException e) {
            // On IOException the stack trace is printed and registration continues, so setShader
            // is not called.
            e.printStackTrace();
        }
    }
}
