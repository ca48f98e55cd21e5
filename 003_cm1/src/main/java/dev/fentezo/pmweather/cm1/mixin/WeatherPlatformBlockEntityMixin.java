/*
 * Adds a three-slot balloon inventory, an hourly launch schedule and an auto-launch switch to the
 * weather platform block entity. These are saved next to the entity's own NBT and exposed to a
 * menu. A ContainerData view splits the 32-bit schedule into two 16-bit halves and also reports
 * viewer connection and the active state. On every server tick, but only when the in-game hour
 * changes, the current hour's bit is tested. If it is set, auto-launch is on, the platform is idle
 * and a sounding viewer in range is linked to it, then one balloon is consumed and activate is
 * called.
 */
package dev.fentezo.pmweather.cm1.mixin;

import dev.fentezo.pmweather.block.entity.SoundingViewerBlockEntity;
import dev.fentezo.pmweather.block.entity.WeatherPlatformBlockEntity;
import dev.fentezo.pmweather.cm1.IBalloonPlatform;
import dev.fentezo.pmweather.cm1.gui.BalloonPlatformMenu;
import dev.fentezo.pmweather.item.ModItems;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.items.ItemStackHandler;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * The mixin is merged into WeatherPlatformBlockEntity, so these fields and interfaces become part
 * of that class. Extending BlockEntity gives access to level, worldPosition and setChanged.
 */
@Mixin(value = WeatherPlatformBlockEntity.class, remap = false)
public abstract class WeatherPlatformBlockEntityMixin extends BlockEntity implements IBalloonPlatform, MenuProvider {

    /**
     * This is bound to the target's own field. The menu reads it, and the tick uses it to skip
     * launching while the platform is already active.
     */
    @Shadow public boolean active;

    /**
     * This is the target's launch routine, called by the tick injection only after a balloon has
     * been taken from the inventory.
     */
    @Shadow public abstract void activate(Level level, BlockPos position, BlockState state);

    public WeatherPlatformBlockEntityMixin(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        super(type, pos, state);
    }

    @Unique
    private final ItemStackHandler pmcm1$balloonInventory = new ItemStackHandler(3) {
        @Override
        protected void onContentsChanged(int slot) {
            setChanged();
        }
    };

    @Unique
    private int pmcm1$scheduledHoursBitmask = 0;
    @Unique
    private boolean pmcm1$autoLaunchEnabled = false;
    @Unique
    private int pmcm1$lastEvaluatedHour = -1;

    @Unique
    private final ContainerData pmcm1$containerData = new ContainerData() {
        @Override
        public int get(int index) {
            return switch (index) {
                case 0 -> pmcm1$scheduledHoursBitmask & 0xFFFF;
                case 1 -> (pmcm1$scheduledHoursBitmask >> 16) & 0xFFFF;
                case 2 -> pmcm1$autoLaunchEnabled ? 1 : 0;
                // Each read of this index runs the full area scan in isConnectedToViewer.
                case 3 -> isConnectedToViewer() ? 1 : 0;
                case 4 -> active ? 1 : 0;
                default -> 0;
            };
        }

        @Override
        public void set(int index, int value) {
            switch (index) {
                // Only the addressed half is replaced and the other half is kept. For example,
                // 0x00FF00FF with set(0, 0x0F0F) becomes 0x00FF0F0F. Indices 3 and 4 are read-only
                // and are ignored here.
                case 0 -> pmcm1$scheduledHoursBitmask = (pmcm1$scheduledHoursBitmask & 0xFFFF0000) | (value & 0xFFFF);
                case 1 -> pmcm1$scheduledHoursBitmask = (pmcm1$scheduledHoursBitmask & 0x0000FFFF) | ((value & 0xFFFF) << 16);
                case 2 -> pmcm1$autoLaunchEnabled = value != 0;
            }
        }

        @Override
        public int getCount() {
            // This count must match indices 0 to 4 handled in get.
            return 5;
        }
    };

    @Override
    public ItemStackHandler getBalloonInventory() {
        return pmcm1$balloonInventory;
    }

    @Override
    public int getScheduledHoursBitmask() {
        return pmcm1$scheduledHoursBitmask;
    }

    @Override
    public void setScheduledHoursBitmask(int bitmask) {
        // Marking the entity dirty ensures the new schedule is persisted.
        this.pmcm1$scheduledHoursBitmask = bitmask;
        this.setChanged();
    }

    @Override
    public boolean isAutoLaunchEnabled() {
        return pmcm1$autoLaunchEnabled;
    }

    @Override
    public void setAutoLaunchEnabled(boolean enabled) {
        this.pmcm1$autoLaunchEnabled = enabled;
        this.setChanged();
    }

    @Override
    public boolean isConnectedToViewer() {
        // A block entity that is not yet placed in a level cannot be linked.
        if (level == null) return false;

        BlockPos pos = this.worldPosition;
        // The scan covers an inclusive box of ±32 on x and z and ±16 on y, which is 65×33×65 =
        // 139,425 positions. It returns on the first viewer whose connectedTo equals this
        // position.
        for (BlockPos checkPos : BlockPos.betweenClosed(pos.offset(-32, -16, -32), pos.offset(32, 16, 32))) {
            if (level.getBlockEntity(checkPos) instanceof SoundingViewerBlockEntity viewer) {
                if (viewer.isConnected && viewer.connectedTo != null && viewer.connectedTo.equals(pos)) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public boolean isPlatformActive() {
        return active;
    }

    @Override
    public Component getDisplayName() {
        return Component.literal("Weather Balloon Platform");
    }

    @Override
    public AbstractContainerMenu createMenu(int containerId, Inventory playerInv, Player player) {
        // The menu gets this entity as the platform and the shared containerData, so its data
        // slots follow the live values.
        return new BalloonPlatformMenu(containerId, playerInv, this, pmcm1$containerData);
    }

    /**
     * This runs after the target's own save. The keys carry a prefix so they stay apart from the
     * target's keys.
     */
    @Inject(method = "saveAdditional", at = @At("TAIL"))
    private void pmcm1$saveAdditional(CompoundTag tag, HolderLookup.Provider registries, CallbackInfo ci) {
        tag.put("pmcm1_balloon_inventory", pmcm1$balloonInventory.serializeNBT(registries));
        tag.putInt("pmcm1_scheduled_bitmask", pmcm1$scheduledHoursBitmask);
        tag.putBoolean("pmcm1_auto_launch", pmcm1$autoLaunchEnabled);
    }

    @Inject(method = "loadAdditional", at = @At("TAIL"))
    private void pmcm1$loadAdditional(CompoundTag tag, HolderLookup.Provider registries, CallbackInfo ci) {
        // Each key is checked separately, so saves written without these keys keep the defaults.
        if (tag.contains("pmcm1_balloon_inventory")) {
            pmcm1$balloonInventory.deserializeNBT(registries, tag.getCompound("pmcm1_balloon_inventory"));
        }
        if (tag.contains("pmcm1_scheduled_bitmask")) {
            pmcm1$scheduledHoursBitmask = tag.getInt("pmcm1_scheduled_bitmask");
        }
        if (tag.contains("pmcm1_auto_launch")) {
            pmcm1$autoLaunchEnabled = tag.getBoolean("pmcm1_auto_launch");
        }
    }

    @Inject(method = "tick", at = @At("HEAD"))
    private void pmcm1$tick(Level level, BlockPos pos, BlockState state, CallbackInfo ci) {
        // Scheduling and balloon use happen only on the server.
        if (level == null || level.isClientSide()) return;

        long dayTime = level.getDayTime();
        // Adding 6000 makes day time 0 (sunrise) map to hour 6. For example, day time 18000 gives
        // (18000 + 6000) % 24000 / 1000 = 0, which is midnight.
        int currentHour = (int) ((dayTime + 6000) % Level.TICKS_PER_DAY / 1000);

        if (currentHour != pmcm1$lastEvaluatedHour) {
            // The hour is recorded before the checks, so an attempt that fails for lack of a
            // viewer or a balloon is not retried until the next hour.
            pmcm1$lastEvaluatedHour = currentHour;

            // For example, a bitmask of 0x1000 (bit 12) launches at hour 12, provided the platform
            // is not already active.
            if (pmcm1$autoLaunchEnabled && (pmcm1$scheduledHoursBitmask & (1 << currentHour)) != 0 && !active) {
                if (isConnectedToViewer()) {
                    for (int i = 0; i < 3; i++) {
                        ItemStack stack = pmcm1$balloonInventory.getStackInSlot(i);
                        // A slot qualifies if it holds the registered balloon item or any item
                        // whose description id contains that text.
                        if (!stack.isEmpty() && (stack.is(ModItems.WEATHER_BALLOON.get()) || stack.getItem().getDescriptionId().contains("weather_balloon"))) {
                            stack.shrink(1);
                            // The shrunk stack is written back so the handler's change callback
                            // runs.
                            pmcm1$balloonInventory.setStackInSlot(i, stack);
                            setChanged();

                            activate(level, pos, state);
                            // Only one balloon is consumed per launch, taken from the lowest
                            // qualifying slot.
                            break;
                        }
                    }
                }
            }
        }
    }
}
