// Stand-in for NeoForge 21.1: only the members this project calls.
package net.neoforged.neoforge.common;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.level.block.Block;

public class Tags {
    public static class Blocks {
        public static final TagKey<Block> GLASS_BLOCKS = glassBlocks();

        private static TagKey<Block> glassBlocks() {
            TagKey<Block> key = TagKey.create(Registries.BLOCK, ResourceLocation.fromNamespaceAndPath("c", "glass_blocks"));
            List<String> ids = new ArrayList<>(List.of("glass", "tinted_glass"));
            for (DyeColor color : DyeColor.values()) {
                ids.add(color.getName() + "_stained_glass");
            }
            // Binds fixed ids at class load; NeoForge fills this tag from data pack tag files.
            BuiltInRegistries.BLOCK.bindTag(key, ids.toArray(String[]::new));
            return key;
        }
    }
}
