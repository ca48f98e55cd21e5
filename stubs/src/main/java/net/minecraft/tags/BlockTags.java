// Stand-in for Minecraft 1.21.1 (Mojang names): only the members this project calls.
package net.minecraft.tags;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;

public final class BlockTags {
    public static final TagKey<Block> FLOWERS = bind("flowers", "dandelion", "poppy", "blue_orchid", "allium", "azure_bluet", "red_tulip",
            "orange_tulip", "white_tulip", "pink_tulip", "oxeye_daisy", "cornflower", "lily_of_the_valley", "wither_rose", "torchflower",
            "sunflower", "lilac", "peony", "rose_bush", "pitcher_plant", "flowering_azalea_leaves", "flowering_azalea", "mangrove_propagule",
            "cherry_leaves", "pink_petals", "chorus_flower", "spore_blossom");
    public static final TagKey<Block> TALL_FLOWERS = bind("tall_flowers", "sunflower", "lilac", "peony", "rose_bush", "pitcher_plant");
    public static final TagKey<Block> CROPS = bind("crops", "beetroots", "carrots", "potatoes", "wheat", "melon_stem", "pumpkin_stem",
            "torchflower_crop", "pitcher_crop");
    public static final TagKey<Block> LEAVES = bind("leaves", "jungle_leaves", "oak_leaves", "spruce_leaves", "dark_oak_leaves", "acacia_leaves",
            "birch_leaves", "azalea_leaves", "flowering_azalea_leaves", "mangrove_leaves", "cherry_leaves");
    public static final TagKey<Block> SAPLINGS = bind("saplings", "oak_sapling", "spruce_sapling", "birch_sapling", "jungle_sapling",
            "acacia_sapling", "dark_oak_sapling", "azalea", "flowering_azalea", "mangrove_propagule", "cherry_sapling");

    static {
        // PMWeather's default block strengths name #minecraft:logs
        bind("logs", "oak_log", "spruce_log", "birch_log", "jungle_log", "acacia_log", "dark_oak_log", "mangrove_log", "cherry_log");
    }

    /**
     * Fixes the members in code when the class loads, where Minecraft fills tags from data packs
     * at reload.
     */
    private static TagKey<Block> bind(String name, String... blocks) {
        TagKey<Block> key = TagKey.create(Registries.BLOCK, ResourceLocation.withDefaultNamespace(name));
        BuiltInRegistries.BLOCK.bindTag(key, blocks);
        return key;
    }
}
