/*
 * Defines the server settings for hail damage to blocks and entities, and copies their current
 * values into plain static fields when the config loads or reloads. The tick handlers in
 * EventHandlerServer read those fields, not the spec. Every value is defined on one shared
 * builder, and that builder only turns into SPEC after all the defines.
 */
package com.dalnotro.haildamage;

import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.event.config.ModConfigEvent;
import net.neoforged.neoforge.common.ModConfigSpec;

@EventBusSubscriber(modid = PmWeatherHailDamageServer.MODID, bus = EventBusSubscriber.Bus.MOD)
public class Config
{
    private static final ModConfigSpec.Builder BUILDER = new ModConfigSpec.Builder();

    @SubscribeEvent
    private static void onLoad(final ModConfigEvent event)
    {
        // Unloading events and events for any other spec are skipped. Until the first load event
        // the fields keep Java defaults: 0, 0.0 and false.
        if (!(event instanceof ModConfigEvent.Unloading) && event.getConfig().getSpec() == Config.SPEC) {
            destroyTime = hail_destroy_time.get();
            hailDestroysBlocks = hail_destroys_blocks.get();
            entityDamageModifier = entity_damage_modifier.get();
            blockDamageModifier = block_damage_modifier.get();
            hailBlocksPerTick = hail_blocks_per_tick.get();
        }
    }

    /**
     * Enters the block break time squared in getDestroySpeed, so going from 4 to 8 makes hail
     * breaking four times slower, not two.
     */
    private static final ModConfigSpec.IntValue hail_destroy_time = BUILDER
            .comment("How long it takes for blocks to be destroyed (1 means they break at their normal block speed while setting it to 2 would mean it takes 2 times as long and etc)")
            .defineInRange("haildestroytime", 4, 1,10);
    public static int destroyTime;

    private static final ModConfigSpec.BooleanValue hail_destroys_blocks = BUILDER
            .comment("Whether or not blocks are destroyed by hail")
            .define("haildestroysblocks", true);
    public static boolean hailDestroysBlocks;

    private static final ModConfigSpec.DoubleValue entity_damage_modifier = BUILDER
            .comment("Multiplies the final entity damage calculated by this value")
            .defineInRange("entitydamagemodifier", 1.0, 0.0,10);
    public static double entityDamageModifier;

    private static final ModConfigSpec.DoubleValue block_damage_modifier = BUILDER.comment("Multiplies the final increment value for block destruction by this value")
            .defineInRange("blockdamagemodifier", 1.0, 0.0,10);
    public static double blockDamageModifier;

    /**
     * Samples per spaced-out player per level tick. A value of 0 stops new blocks from being
     * enrolled, while blocks already enrolled keep progressing.
     */
    private static final ModConfigSpec.IntValue hail_blocks_per_tick = BUILDER.comment("How many blocks per tick to try and start hail damage on")
            .defineInRange("hailblockspertick", 13,0,200 );
    public static int hailBlocksPerTick;

    /**
     * Must stay below every define, because static initializers run in textual order and a define
     * placed after this line would be missing from the spec.
     */
    public static final ModConfigSpec SPEC = BUILDER.build();


}
