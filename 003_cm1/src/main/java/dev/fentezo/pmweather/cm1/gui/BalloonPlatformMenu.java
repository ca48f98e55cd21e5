/*
 * Container menu for a balloon platform block: three balloon slots backed by the platform's item
 * handler, then the 36 player inventory slots, plus five synced integers. The integers hold a
 * 32-bit hour schedule split into two halves, an auto-launch flag, a viewer-connection flag and an
 * active flag. Every constructor ends in the block-entity constructor, which registers the data
 * slots before the item slots. Menu slot indices are 0–2 for balloons, 3–29 for the main inventory
 * and 30–38 for the hotbar, and quickMoveStack depends on that order.
 */
package dev.fentezo.pmweather.cm1.gui;

import dev.fentezo.pmweather.cm1.IBalloonPlatform;
import dev.fentezo.pmweather.item.ModItems;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.inventory.SimpleContainerData;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.neoforged.neoforge.items.ItemStackHandler;
import net.neoforged.neoforge.items.SlotItemHandler;

public class BalloonPlatformMenu extends AbstractContainerMenu {

    private final BlockEntity blockEntity;
    private final ContainerData data;
    private final BlockPos pos;

    /**
     * Client-side constructor used by the menu type factory. Java evaluates arguments left to
     * right, so the block position is read before createClientData reads the rest. The opening
     * packet must therefore hold the position, an int and then three booleans, in that order.
     */
    public BalloonPlatformMenu(int containerId, Inventory playerInv, FriendlyByteBuf extraData) {
        this(containerId, playerInv, extraData.readBlockPos(), createClientData(extraData));
    }

    private static ContainerData createClientData(net.minecraft.network.FriendlyByteBuf buf) {
        SimpleContainerData data = new SimpleContainerData(5);
        // Seven bytes are one 4-byte int plus three 1-byte booleans. If fewer bytes remain,
        // nothing is read and all five values stay 0.
        if (buf != null && buf.readableBytes() >= 7) {
            int bitmask = buf.readInt();
            boolean autoLaunch = buf.readBoolean();
            boolean isConnected = buf.readBoolean();
            boolean active = buf.readBoolean();
            // The mask is split into 16-bit halves because vanilla sends container data values as
            // shorts. For example, hours 0, 16 and 23 give 0x00810001, which is stored as low
            // 0x0001 and high 0x0081.
            data.set(0, bitmask & 0xFFFF);
            data.set(1, (bitmask >> 16) & 0xFFFF);
            data.set(2, autoLaunch ? 1 : 0);
            data.set(3, isConnected ? 1 : 0);
            data.set(4, active ? 1 : 0);
        }
        return data;
    }

    public BalloonPlatformMenu(int containerId, Inventory playerInv, BlockPos pos) {
        // Starts all five values at zero.
        this(containerId, playerInv, pos, new SimpleContainerData(5));
    }

    public BalloonPlatformMenu(int containerId, Inventory playerInv, BlockPos pos, ContainerData data) {
        // Looks up the block entity in the player's level. The result may be null, and the next
        // constructor handles that.
        this(containerId, playerInv, playerInv.player.level().getBlockEntity(pos), data);
    }

    public BalloonPlatformMenu(int containerId, Inventory playerInv, BlockEntity blockEntity, ContainerData data) {
        super(ModMenuTypes.BALLOON_PLATFORM_MENU.get(), containerId);
        this.blockEntity = blockEntity;
        this.data = data;
        // Falls back to BlockPos.ZERO when there is no block entity; stillValid rejects that case
        // anyway.
        this.pos = (blockEntity != null) ? blockEntity.getBlockPos() : BlockPos.ZERO;

        // Throws if the supplied data has fewer than five entries.
        checkContainerDataCount(data, 5);
        addDataSlots(data);

        ItemStackHandler balloonInventory;
        // A missing or non-platform block entity gets a throwaway three-slot handler, so the slot
        // layout and indices stay the same.
        if (blockEntity instanceof IBalloonPlatform balloonPlatform) {
            balloonInventory = balloonPlatform.getBalloonInventory();
        } else {
            balloonInventory = new ItemStackHandler(3);
        }

        int slotXStart = 62;
        int slotY = 34;
        for (int i = 0; i < 3; i++) {
            // Places the balloon slots at x 62, 84 and 106, y 34, which matches the boxes
            // BalloonPlatformScreen draws.
            this.addSlot(new SlotItemHandler(balloonInventory, i, slotXStart + i * 22, slotY) {
                @Override
                public boolean mayPlace(ItemStack stack) {
                    if (stack.isEmpty()) return false;
                    // Accepts the registered balloon item or any item whose description id
                    // contains "weather_balloon".
                    return stack.is(ModItems.WEATHER_BALLOON.get()) || stack.getItem().getDescriptionId().contains("weather_balloon");
                }
            });
        }

        int invXStart = 8;
        int invYStart = 156;
        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 9; col++) {
                // Adding 9 skips the hotbar's inventory indices 0–8, so these rows use inventory
                // 9–35 and become menu indices 3–29.
                this.addSlot(new Slot(playerInv, col + row * 9 + 9, invXStart + col * 18, invYStart + row * 18));
            }
        }
        int hotbarY = 212;
        for (int col = 0; col < 9; col++) {
            // Hotbar inventory indices 0–8 become menu indices 30–38.
            this.addSlot(new Slot(playerInv, col, invXStart + col * 18, hotbarY));
        }
    }

    /**
     * Shift-click transfer. It returns a copy of the original stack while something moved, and
     * EMPTY when nothing moved, which ends the caller's repeat loop.
     */
    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        ItemStack itemstack = ItemStack.EMPTY;
        Slot slot = this.slots.get(index);
        if (slot != null && slot.hasItem()) {
            ItemStack stackInSlot = slot.getItem();
            itemstack = stackInSlot.copy();
            if (index < 3) {
                // The end index is exclusive, so 3..39 covers all 36 player slots. Reverse order
                // fills from the hotbar end first.
                if (!this.moveItemStackTo(stackInSlot, 3, 39, true)) {
                    return ItemStack.EMPTY;
                }
            } else {
                // Balloons always try the balloon slots. If those are full, the method returns
                // EMPTY and does not fall through to the inventory/hotbar swap.
                if (stackInSlot.is(ModItems.WEATHER_BALLOON.get()) || stackInSlot.getItem().getDescriptionId().contains("weather_balloon")) {
                    if (!this.moveItemStackTo(stackInSlot, 0, 3, false)) return ItemStack.EMPTY;
                } else if (index < 30) {
                    // Main inventory goes to the hotbar, and the hotbar goes to the main
                    // inventory.
                    if (!this.moveItemStackTo(stackInSlot, 30, 39, false)) return ItemStack.EMPTY;
                } else if (index < 39) {
                    if (!this.moveItemStackTo(stackInSlot, 3, 30, false)) return ItemStack.EMPTY;
                }
            }
            if (stackInSlot.isEmpty()) {
                slot.set(ItemStack.EMPTY);
            } else {
                slot.setChanged();
            }
            // An unchanged count means no partial move happened, so EMPTY is returned to stop
            // repeated attempts.
            if (stackInSlot.getCount() == itemstack.getCount()) {
                return ItemStack.EMPTY;
            }
            slot.onTake(player, stackInSlot);
        }
        return itemstack;
    }

    @Override
    public boolean stillValid(Player player) {
        if (blockEntity == null || blockEntity.isRemoved()) return false;
        // 64.0 is 8 blocks squared, measured from the block's centre.
        return player.distanceToSqr(pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5) <= 64.0;
    }

    public BlockPos getPos() {
        return pos;
    }

    public BlockEntity getBlockEntity() {
        return blockEntity;
    }

    public int getScheduledHoursBitmask() {
        // Masking with 0xFFFF undoes sign extension from short syncing. For example, low 0x0001
        // and high 0x0081 rebuild to 0x00810001.
        int low = data.get(0) & 0xFFFF;
        int high = data.get(1) & 0xFFFF;
        return low | (high << 16);
    }

    public boolean isAutoLaunchEnabled() {
        // Any nonzero value counts as true, and the same holds for the other two flags.
        return data.get(2) != 0;
    }

    public boolean isConnectedToViewer() {
        return data.get(3) != 0;
    }

    public boolean isPlatformActive() {
        return data.get(4) != 0;
    }
}
