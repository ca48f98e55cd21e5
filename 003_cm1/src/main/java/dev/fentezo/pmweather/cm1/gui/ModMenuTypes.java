/*
 * Registers the balloon platform menu type in the "pmweathercm1" namespace. register must be given
 * the mod event bus before the holder can resolve. IMenuTypeExtension.create passes the opening
 * packet's buffer to BalloonPlatformMenu's buffer constructor, which builds the client-side menu.
 */
package dev.fentezo.pmweather.cm1.gui;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.inventory.MenuType;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.common.extensions.IMenuTypeExtension;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public class ModMenuTypes {
    public static final DeferredRegister<MenuType<?>> MENUS =
            DeferredRegister.create(Registries.MENU, "pmweathercm1");

    public static final DeferredHolder<MenuType<?>, MenuType<BalloonPlatformMenu>> BALLOON_PLATFORM_MENU =
            MENUS.register("balloon_platform", () -> IMenuTypeExtension.create(BalloonPlatformMenu::new));

    public static void register(IEventBus modEventBus) {
        MENUS.register(modEventBus);
    }
}
