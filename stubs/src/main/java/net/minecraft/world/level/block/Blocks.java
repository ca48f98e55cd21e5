// Stand-in for Minecraft 1.21.1 (Mojang names): only the members this project calls.
package net.minecraft.world.level.block;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.state.BlockBehaviour.Properties;

public class Blocks {
    public static final Block AIR = register("air", new Block(Properties.of().noCollission().air()));
    public static final Block CAVE_AIR = register("cave_air", new Block(Properties.of().noCollission().air()));
    public static final Block VOID_AIR = register("void_air", new Block(Properties.of().noCollission().air()));
    public static final Block WATER = register("water", new LiquidBlock(Properties.of().noCollission().strength(100.0f)));
    public static final Block STONE = register("stone", new Block(Properties.of().strength(1.5f, 6.0f).requiresCorrectToolForDrops()));
    public static final Block DIRT = register("dirt", new Block(Properties.of().strength(0.5f)));
    public static final Block GRASS_BLOCK = register("grass_block", new Block(Properties.of().strength(0.6f)));
    public static final Block SHORT_GRASS = register("short_grass", new BushBlock(plant()));
    public static final Block POPPY = register("poppy", new BushBlock(plant()));
    public static final Block WHEAT = register("wheat", new CropBlock(plant()));
    public static final Block OAK_STAIRS = register("oak_stairs", new StairBlock(wood()));
    public static final Block CHERRY_STAIRS = register("cherry_stairs", new StairBlock(wood()));
    public static final Block GLASS = register("glass", new Block(Properties.of().strength(0.3f).noOcclusion()));
    public static final Block REDSTONE_WIRE = register("redstone_wire", new RedStoneWireBlock(Properties.of().noCollission()));
    public static final Block REDSTONE_BLOCK = register("redstone_block", new PoweredBlock(Properties.of().strength(5.0f, 6.0f).requiresCorrectToolForDrops()));

    private static Properties plant() {
        return Properties.of().noCollission();
    }

    private static Properties wood() {
        return Properties.of().strength(2.0f, 3.0f);
    }

    private static Block register(String id, Block block) {
        return Registry.register(BuiltInRegistries.BLOCK, ResourceLocation.withDefaultNamespace(id), block);
    }
}
