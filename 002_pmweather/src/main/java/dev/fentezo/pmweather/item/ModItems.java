/*
 * Declares the mod's items in a deferred register under the pmweather namespace: two plain items
 * with stack limits of 16 and 1, and four block items for blocks from ModBlocks. register must
 * receive the mod event bus, and the creative tab lists these entries except the radome.
 */
package dev.fentezo.pmweather.item;

import dev.fentezo.pmweather.block.ModBlocks;

import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredItem;
import net.neoforged.neoforge.registries.DeferredRegister;

public class ModItems {
    public static final DeferredRegister.Items ITEMS = DeferredRegister.createItems("pmweather");
    public static final DeferredItem<Item> WEATHER_BALLOON = ITEMS.register("weather_balloon", () -> new Item(new Item.Properties().stacksTo(16)));
    public static final DeferredItem<Item> CONNECTOR = ITEMS.register("connector", () -> new Item(new Item.Properties().stacksTo(1)));
    /**
     * The block is fetched inside the supplier, so ModBlocks must have registered it by the time
     * item registration runs.
     */
    public static final DeferredItem<BlockItem> RADAR = ITEMS.register("radar", () -> new BlockItem(ModBlocks.RADAR.get(), new Item.Properties()));
    public static final DeferredItem<BlockItem> WEATHER_PLATFORM =
            ITEMS.register("weather_platform", () -> new BlockItem(ModBlocks.WEATHER_PLATFORM.get(), new Item.Properties()));
    public static final DeferredItem<BlockItem> SOUNDING_VIEWER =
            ITEMS.register("sounding_viewer", () -> new BlockItem(ModBlocks.SOUNDING_VIEWER.get(), new Item.Properties()));
    public static final DeferredItem<BlockItem> RADOME = ITEMS.register("radome", () -> new BlockItem(ModBlocks.RADOME.get(), new Item.Properties()));

    public static void register(IEventBus bus) {
        ITEMS.register(bus);
    }
}
