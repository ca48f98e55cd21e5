/*
 * Declares the mod's four blocks in a deferred register under the pmweather namespace. register
 * must attach it to the mod event bus before any holder can be resolved.
 */
package dev.fentezo.pmweather.block;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredBlock;
import net.neoforged.neoforge.registries.DeferredRegister;

public class ModBlocks {
    public static final DeferredRegister.Blocks BLOCKS = DeferredRegister.createBlocks("pmweather");
    public static final DeferredBlock<RadarBlock> RADAR = BLOCKS.register("radar", () -> new RadarBlock(properties()));
    public static final DeferredBlock<WeatherPlatformBlock> WEATHER_PLATFORM =
            BLOCKS.register("weather_platform", () -> new WeatherPlatformBlock(properties()));
    public static final DeferredBlock<SoundingViewerBlock> SOUNDING_VIEWER =
            BLOCKS.register("sounding_viewer", () -> new SoundingViewerBlock(properties()));
    /**
     * The radome has no block entity; RadarBlockEntity looks for one nearby to widen its range.
     */
    public static final DeferredBlock<Block> RADOME = BLOCKS.register("radome", () -> new Block(properties()));

    /**
     * Built fresh on each call, so every block gets its own properties: metal sounds, hardness 2.0
     * and explosion resistance 3.0.
     */
    private static BlockBehaviour.Properties properties() {
        return BlockBehaviour.Properties.of().sound(SoundType.METAL).strength(2.0f, 3.0f);
    }

    public static void register(IEventBus bus) {
        BLOCKS.register(bus);
    }
}
