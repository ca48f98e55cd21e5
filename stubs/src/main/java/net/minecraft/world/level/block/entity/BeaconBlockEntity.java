// Stand-in for Minecraft 1.21.1 (Mojang names): only the members this project calls.
package net.minecraft.world.level.block.entity;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;

public class BeaconBlockEntity extends BlockEntity {
    public BeaconBlockEntity(BlockPos pos, BlockState state) {
        super(BlockEntityType.BEACON, pos, state);
    }

    public List<BeaconBeamSection> getBeamSections() {
        // Built on each call, one fixed-colour section at most; the game builds them while
        // ticking.
        return level != null && level.canSeeSky(worldPosition.above()) ? List.of(new BeaconBeamSection(0xFFFFFF)) : List.of();
    }

    public static class BeaconBeamSection {
        private final int color;

        public BeaconBeamSection(int color) {
            this.color = color;
        }

        public int getColor() {
            return color;
        }
    }
}
