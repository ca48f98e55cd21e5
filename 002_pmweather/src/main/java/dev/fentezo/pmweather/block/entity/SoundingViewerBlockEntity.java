package dev.fentezo.pmweather.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

public class SoundingViewerBlockEntity extends BlockEntity {
    public boolean isConnected;
    public BlockPos connectedTo;

    public SoundingViewerBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.SOUNDING_VIEWER.get(), pos, state);
    }
}
