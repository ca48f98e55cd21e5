/*
 * Registers one block entity type for each block that needs one (radar, weather platform and
 * sounding viewer) in a deferred register under pmweather. Each type is valid only on its matching
 * ModBlocks block, and register attaches the register to the mod event bus.
 */
package dev.fentezo.pmweather.block.entity;

import dev.fentezo.pmweather.block.ModBlocks;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public class ModBlockEntities {
    public static final DeferredRegister<BlockEntityType<?>> BLOCK_ENTITIES =
            DeferredRegister.create(Registries.BLOCK_ENTITY_TYPE, "pmweather");

    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<RadarBlockEntity>> RADAR =
            BLOCK_ENTITIES.register("radar", () -> BlockEntityType.Builder.of(RadarBlockEntity::new, ModBlocks.RADAR.get()).build(null));
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<WeatherPlatformBlockEntity>> WEATHER_PLATFORM =
            BLOCK_ENTITIES.register("weather_platform", () -> BlockEntityType.Builder.of(WeatherPlatformBlockEntity::new, ModBlocks.WEATHER_PLATFORM.get()).build(null));
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<SoundingViewerBlockEntity>> SOUNDING_VIEWER =
            BLOCK_ENTITIES.register("sounding_viewer", () -> BlockEntityType.Builder.of(SoundingViewerBlockEntity::new, ModBlocks.SOUNDING_VIEWER.get()).build(null));

    public static void register(IEventBus bus) {
        BLOCK_ENTITIES.register(bus);
    }
}
