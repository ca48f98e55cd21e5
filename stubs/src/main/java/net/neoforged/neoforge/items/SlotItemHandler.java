// Stand-in for NeoForge 21.1: only the members this project calls.
package net.neoforged.neoforge.items;

import net.minecraft.world.Container;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

public class SlotItemHandler extends Slot {
    /**
     * NeoForge takes any IItemHandler; this stub needs ItemStackHandler.
     */
    public SlotItemHandler(ItemStackHandler handler, int index, int x, int y) {
        super(new Container() {
            @Override
            public int getContainerSize() {
                return handler.getSlots();
            }

            @Override
            public ItemStack getItem(int slot) {
                return handler.getStackInSlot(slot);
            }

            @Override
            public void setItem(int slot, ItemStack stack) {
                handler.setStackInSlot(slot, stack);
            }
        }, index, x, y);
    }
}
