// Stand-in for Minecraft 1.21.1 (Mojang names): only the members this project calls.
package net.minecraft.world.item;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;

public class Items {
    public static final Item IRON_INGOT = Registry.register(BuiltInRegistries.ITEM, ResourceLocation.withDefaultNamespace("iron_ingot"), new Item(new Item.Properties()));
}
