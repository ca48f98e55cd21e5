/*
 * Declares the add-on's blocks and their items through two deferred registers under the
 * pmweathercm1 namespace, and places the items in the shared weather creative tab. Entries are
 * only described here; they become real once register hands both registers to the mod event bus,
 * and each holder's get is usable after that. Four blocks share metal sound and strength 2.0/3.0,
 * and three of their items add a gray translated tooltip line. The class also listens on the mod
 * bus for tab-building events.
 */
package dev.fentezo.pmweather.cm1.block;

import dev.fentezo.pmweather.cm1.item.LaserPointerItem;
import dev.fentezo.pmweather.creative.ModCreativeTabs;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.BuildCreativeModeTabContentsEvent;
import net.neoforged.neoforge.registries.DeferredBlock;
import net.neoforged.neoforge.registries.DeferredItem;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * Subscribes the static buildContents handler to the mod event bus, where the creative tab content
 * event is posted.
 */
@EventBusSubscriber(modid = "pmweathercm1", bus = EventBusSubscriber.Bus.MOD)
public class ModBlocks {
    /**
     * Holds block suppliers; the lambdas below run only once this register is attached to the bus,
     * not when the class loads.
     */
    public static final DeferredRegister.Blocks BLOCKS =
            DeferredRegister.createBlocks("pmweathercm1");
    /**
     * Holds item suppliers: the items for the blocks above and the standalone laser pointer.
     */
    public static final DeferredRegister.Items ITEMS =
            DeferredRegister.createItems("pmweathercm1");

    // VLF Discharge Receiver
    public static final DeferredBlock<Block> VLF_DISCHARGE_RECEIVER =
            BLOCKS.register("vlf_discharge_receiver", () -> new Block(
                    BlockBehaviour.Properties.of()
                            .sound(SoundType.METAL)
                            .strength(2.0f, 3.0f)
            ));
    /**
     * Calling VLF_DISCHARGE_RECEIVER.get() inside the supplier works because blocks are registered
     * before items, so the block exists when this lambda runs. The anonymous subclass only adds a
     * tooltip line.
     */
    public static final DeferredItem<BlockItem> VLF_DISCHARGE_RECEIVER_ITEM =
            ITEMS.register("vlf_discharge_receiver", () -> new BlockItem(
                    VLF_DISCHARGE_RECEIVER.get(), new Item.Properties()
            ) {
                @Override
                public void appendHoverText(ItemStack stack, Item.TooltipContext context, java.util.List<Component> tooltip, TooltipFlag flag) {
                    // Adds the gray translated line first, so it sits above whatever lines the
                    // superclass appends; the key needs an entry in the language files or the raw
                    // key is shown.
                    tooltip.add(Component.translatable("tooltip.pmweathercm1.vlf_discharge_receiver").withStyle(ChatFormatting.GRAY));
                    super.appendHoverText(stack, context, tooltip, flag);
                }
            });

    // VHF Flash Interferometer
    public static final DeferredBlock<Block> VHF_FLASH_INTERFEROMETER =
            BLOCKS.register("vhf_flash_interferometer", () -> new Block(
                    BlockBehaviour.Properties.of()
                            .sound(SoundType.METAL)
                            .strength(2.0f, 3.0f)
            ));
    /**
     * Same pattern as the receiver item: the block is resolved at item registration and the
     * tooltip key follows the registry name.
     */
    public static final DeferredItem<BlockItem> VHF_FLASH_INTERFEROMETER_ITEM =
            ITEMS.register("vhf_flash_interferometer", () -> new BlockItem(
                    VHF_FLASH_INTERFEROMETER.get(), new Item.Properties()
            ) {
                @Override
                public void appendHoverText(ItemStack stack, Item.TooltipContext context, java.util.List<Component> tooltip, TooltipFlag flag) {
                    tooltip.add(Component.translatable("tooltip.pmweathercm1.vhf_flash_interferometer").withStyle(ChatFormatting.GRAY));
                    super.appendHoverText(stack, context, tooltip, flag);
                }
            });

    // Atmospheric Sensor
    public static final DeferredBlock<AtmosphericSensorBlock> ATMOSPHERIC_SENSOR =
            BLOCKS.register("atmospheric_sensor", () -> new AtmosphericSensorBlock(
                    BlockBehaviour.Properties.of()
                            .sound(SoundType.METAL)
                            .strength(2.0f, 3.0f)
            ));
    /**
     * Same pattern; ModBlockEntities also reads ATMOSPHERIC_SENSOR to bind the sensor block entity
     * type to this block.
     */
    public static final DeferredItem<BlockItem> ATMOSPHERIC_SENSOR_ITEM =
            ITEMS.register("atmospheric_sensor", () -> new BlockItem(
                    ATMOSPHERIC_SENSOR.get(), new Item.Properties()
            ) {
                @Override
                public void appendHoverText(ItemStack stack, Item.TooltipContext context, java.util.List<Component> tooltip, TooltipFlag flag) {
                    tooltip.add(Component.translatable("tooltip.pmweathercm1.atmospheric_sensor").withStyle(ChatFormatting.GRAY));
                    super.appendHoverText(stack, context, tooltip, flag);
                }
            });

    // Siren
    public static final DeferredBlock<SirenBlock> SIREN =
            BLOCKS.register("siren", () -> new SirenBlock(
                    BlockBehaviour.Properties.of()
                            .sound(SoundType.METAL)
                            .strength(2.0f, 3.0f)
            ));
    /**
     * Unlike the three items above, the siren item is a plain BlockItem with no extra tooltip
     * line.
     */
    public static final DeferredItem<BlockItem> SIREN_ITEM =
            ITEMS.register("siren", () -> new BlockItem(
                    SIREN.get(), new Item.Properties()
            ));

    // Laser Pointer
    public static final DeferredItem<LaserPointerItem> LASER_POINTER =
            ITEMS.register("laser_pointer", () -> new LaserPointerItem(
                    new Item.Properties().stacksTo(1)
            ));

    /**
     * Must be called once with the mod's event bus; until then none of the holders above resolve,
     * and the block entity types in ModBlockEntities depend on them too.
     */
    public static void register(IEventBus modEventBus) {
        BLOCKS.register(modEventBus);
        ITEMS.register(modEventBus);
    }

    @SubscribeEvent
    public static void buildContents(BuildCreativeModeTabContentsEvent event) {
        // The event fires once per creative tab, so comparing by identity with the shared tab
        // keeps these entries out of every other tab.
        if (event.getTab() == ModCreativeTabs.PMWEATHER_TAB.get()) {
            event.accept(VLF_DISCHARGE_RECEIVER_ITEM.get());
            event.accept(VHF_FLASH_INTERFEROMETER_ITEM.get());
            event.accept(ATMOSPHERIC_SENSOR_ITEM.get());
            event.accept(SIREN_ITEM.get());
            event.accept(LASER_POINTER.get());
            // RADOME comes from the base mod's own ModBlocks, written fully qualified because its
            // simple name clashes with this class; it is added to the same tab after the five
            // entries here.
            event.accept(dev.fentezo.pmweather.block.ModBlocks.RADOME.get());
        }
    }
}
