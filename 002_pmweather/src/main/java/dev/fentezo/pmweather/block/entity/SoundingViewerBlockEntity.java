/*
 * Stores whether a sounding viewer is linked and to which platform position, and saves both in the
 * block entity's NBT.
 */
package dev.fentezo.pmweather.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

public class SoundingViewerBlockEntity extends BlockEntity {
    public boolean isConnected;
    public BlockPos connectedTo;

    public SoundingViewerBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.SOUNDING_VIEWER.get(), pos, state);
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        tag.putBoolean("isConnected", isConnected);
        // The position is packed into one long and left out when there is no link, so loading
        // restores null.
        if (connectedTo != null) tag.putLong("connectedTo", connectedTo.asLong());
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        this.isConnected = tag.getBoolean("isConnected");
        // A missing key gives null rather than 0, 0, 0, which keeps "no link" apart from a link to
        // the origin.
        this.connectedTo = tag.contains("connectedTo") ? BlockPos.of(tag.getLong("connectedTo")) : null;
    }
}
