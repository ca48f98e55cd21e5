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
    public static final Block BEDROCK = register("bedrock", new Block(Properties.of().strength(-1.0f, 3600000.0f)));
    public static final Block STONE = register("stone", new Block(Properties.of().strength(1.5f, 6.0f).requiresCorrectToolForDrops()));
    public static final Block DIRT = register("dirt", new Block(Properties.of().strength(0.5f).sound(SoundType.GRAVEL)));
    public static final Block GRASS_BLOCK = register("grass_block", new Block(Properties.of().strength(0.6f).sound(SoundType.GRASS)));
    public static final Block SHORT_GRASS = register("short_grass", new BushBlock(plant()));
    public static final Block FERN = register("fern", new BushBlock(plant()));
    public static final Block TALL_GRASS = register("tall_grass", new DoublePlantBlock(plant()));
    public static final Block DANDELION = register("dandelion", new BushBlock(plant()));
    public static final Block POPPY = register("poppy", new BushBlock(plant()));
    public static final Block ROSE_BUSH = register("rose_bush", new DoublePlantBlock(plant()));
    public static final Block OAK_SAPLING = register("oak_sapling", new BushBlock(plant()));
    public static final Block WHEAT = register("wheat", new CropBlock(plant().sound(SoundType.CROP)));
    public static final Block CARROTS = register("carrots", new CropBlock(plant().sound(SoundType.CROP)));
    public static final Block MELON_STEM = register("melon_stem", new StemBlock(plant().sound(SoundType.CROP)));
    public static final Block SUGAR_CANE = register("sugar_cane", new SugarCaneBlock(plant()));
    public static final Block LILY_PAD = register("lily_pad", new WaterlilyBlock(Properties.of().sound(SoundType.LILY_PAD).noOcclusion()));
    public static final Block OAK_LEAVES = register("oak_leaves", new LeavesBlock(leaves()));
    public static final Block BIRCH_LEAVES = register("birch_leaves", new LeavesBlock(leaves()));
    public static final Block OAK_LOG = register("oak_log", new Block(wood()));
    public static final Block OAK_PLANKS = register("oak_planks", new Block(wood()));
    public static final Block OAK_STAIRS = register("oak_stairs", new StairBlock(wood()));
    public static final Block OAK_SLAB = register("oak_slab", new SlabBlock(wood()));
    public static final Block CHERRY_STAIRS = register("cherry_stairs", new StairBlock(wood()));
    public static final Block CHERRY_SLAB = register("cherry_slab", new SlabBlock(wood()));
    public static final Block GLASS = register("glass", new Block(Properties.of().strength(0.3f).sound(SoundType.GLASS).noOcclusion()));
    /**
     * No light level is set; the library's glowstone emits level 15.
     */
    public static final Block GLOWSTONE = register("glowstone", new Block(Properties.of().strength(0.3f).sound(SoundType.GLASS)));
    /**
     * A plain Block here with no light emission; the library's torch is a TorchBlock giving light
     * level 14.
     */
    public static final Block TORCH = register("torch", new Block(Properties.of().noCollission().sound(SoundType.WOOD)));
    public static final Block REDSTONE_WIRE = register("redstone_wire", new RedStoneWireBlock(Properties.of().noCollission()));
    public static final Block REDSTONE_LAMP = register("redstone_lamp", new RedstoneLampBlock(Properties.of().strength(0.3f).sound(SoundType.GLASS)));
    public static final Block REDSTONE_BLOCK = register("redstone_block", new PoweredBlock(Properties.of().strength(5.0f, 6.0f).requiresCorrectToolForDrops().sound(SoundType.METAL)));
    /**
     * Repeater and comparator are plain Blocks without facing, delay or signal logic; the library
     * uses RepeaterBlock and ComparatorBlock.
     */
    public static final Block REPEATER = register("repeater", new Block(Properties.of().sound(SoundType.WOOD)));
    public static final Block COMPARATOR = register("comparator", new Block(Properties.of().sound(SoundType.WOOD)));
    public static final Block BEACON = register("beacon", new BeaconBlock(Properties.of().strength(3.0f).sound(SoundType.GLASS).noOcclusion()));

    private static Properties plant() {
        return Properties.of().noCollission().sound(SoundType.GRASS);
    }

    private static Properties leaves() {
        return Properties.of().strength(0.2f).sound(SoundType.GRASS).noOcclusion();
    }

    private static Properties wood() {
        return Properties.of().strength(2.0f, 3.0f).sound(SoundType.WOOD);
    }

    private static Block register(String id, Block block) {
        return Registry.register(BuiltInRegistries.BLOCK, ResourceLocation.withDefaultNamespace(id), block);
    }
}
