/*
 * Registers one creative tab under the pmweather namespace and builds its contents from the
 * ModItems register, so newly registered items appear without editing this class. register must be
 * given the mod event bus for the tab to exist.
 */
package dev.fentezo.pmweather.creative;

import dev.fentezo.pmweather.item.ModItems;

import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.CreativeModeTab;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public class ModCreativeTabs {
    public static final DeferredRegister<CreativeModeTab> CREATIVE_MODE_TABS = DeferredRegister.create(Registries.CREATIVE_MODE_TAB, "pmweather");
    public static final DeferredHolder<CreativeModeTab, CreativeModeTab> PMWEATHER_TAB = CREATIVE_MODE_TABS.register("pmweather_tab",
            () -> CreativeModeTab.builder()
                    .title(Component.translatable("itemGroup.pmweather"))
                    // the radome is shown by the CM1 addon, which adds it to this tab
                    .displayItems((parameters, output) -> ModItems.ITEMS.getEntries().stream().filter(item -> item != ModItems.RADOME)
                            .forEach(item -> output.accept(item.get())))
                    .build());

    public static void register(IEventBus bus) {
        CREATIVE_MODE_TABS.register(bus);
    }
}
