/*
 * Registers the add-on's two block entity types in a deferred register under pmweathercm1, each
 * bound to one block from ModBlocks and built from that entity's constructor. The block entity
 * constructors read their type back from these holders, so no sensor or siren entity can be
 * created before register has attached this register to the mod event bus.
 */
package dev.fentezo.pmweather.cm1.block.entity;

import dev.fentezo.pmweather.cm1.block.ModBlocks;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public class ModBlockEntities {
    public static final DeferredRegister<BlockEntityType<?>> BLOCK_ENTITIES =
            DeferredRegister.create(Registries.BLOCK_ENTITY_TYPE, "pmweathercm1");

    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<AtmosphericSensorBlockEntity>> ATMOSPHERIC_SENSOR_BE =
            BLOCK_ENTITIES.register("atmospheric_sensor", () -> BlockEntityType.Builder.of(
                    AtmosphericSensorBlockEntity::new, ModBlocks.ATMOSPHERIC_SENSOR.get()
            ).build(null));

    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<SirenBlockEntity>> SIREN_BE =
            BLOCK_ENTITIES.register("siren", () -> BlockEntityType.Builder.of(
                    SirenBlockEntity::new, ModBlocks.SIREN.get()
            ).build(null));

    public static void register(IEventBus modEventBus) {
        BLOCK_ENTITIES.register(modEventBus);
    }
}
