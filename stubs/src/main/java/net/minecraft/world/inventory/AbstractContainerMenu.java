// Stand-in for Minecraft 1.21.1 (Mojang names): only the members this project calls.
package net.minecraft.world.inventory;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public abstract class AbstractContainerMenu {
    public final List<Slot> slots = new ArrayList<>();
    private final List<ContainerData> dataSlots = new ArrayList<>();
    private final MenuType<?> menuType;
    public final int containerId;

    protected AbstractContainerMenu(MenuType<?> menuType, int containerId) {
        this.menuType = menuType;
        this.containerId = containerId;
    }

    public MenuType<?> getType() {
        return menuType;
    }

    protected static void checkContainerDataCount(ContainerData data, int count) {
        if (data.getCount() < count) throw new IllegalArgumentException("Container data count " + data.getCount() + " is smaller than expected " + count);
    }

    /**
     * No index is given to the slot here, unlike Minecraft, which sets Slot.index to its position.
     */
    protected Slot addSlot(Slot slot) {
        slots.add(slot);
        return slot;
    }

    protected void addDataSlots(ContainerData data) {
        dataSlots.add(data);
    }

    // As the host's data packets each tick: the same menu open on the client takes this menu's data values.
    public void broadcastChanges(AbstractContainerMenu clientMenu) {
        if (clientMenu.containerId != containerId) return;
        for (int i = 0; i < dataSlots.size(); i++) {
            for (int k = 0; k < dataSlots.get(i).getCount(); k++) clientMenu.dataSlots.get(i).set(k, dataSlots.get(i).get(k));
        }
    }

    public abstract ItemStack quickMoveStack(Player player, int index);

    public abstract boolean stillValid(Player player);

    protected boolean moveItemStackTo(ItemStack stack, int start, int end, boolean reverse) {
        boolean moved = false;
        for (int k = 0; k < end - start && stack.isStackable() && !stack.isEmpty(); k++) {
            Slot slot = slots.get(reverse ? end - 1 - k : start + k);
            ItemStack in = slot.getItem();
            if (in.isEmpty() || !ItemStack.isSameItemSameComponents(stack, in)) continue;
            int room = slot.getMaxStackSize(in) - in.getCount();
            if (room <= 0) continue;
            int n = Math.min(room, stack.getCount());
            in.grow(n);
            stack.shrink(n);
            slot.setChanged();
            moved = true;
        }
        for (int k = 0; k < end - start && !stack.isEmpty(); k++) {
            Slot slot = slots.get(reverse ? end - 1 - k : start + k);
            if (!slot.getItem().isEmpty() || !slot.mayPlace(stack)) continue;
            slot.set(stack.split(Math.min(stack.getCount(), slot.getMaxStackSize(stack))));
            moved = true;
            break;
        }
        return moved;
    }
}
