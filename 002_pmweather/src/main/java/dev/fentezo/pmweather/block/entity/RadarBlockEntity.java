/*
 * Keeps, for each radar block, the list of live storms near it, refreshed once a second from the
 * weather handler of the block's side and dimension. RadarBlock's ticker calls the static tick
 * every game tick. tick counts the calls, checks for a radome within two blocks and filters the
 * handler's storms by horizontal distance.
 */
package dev.fentezo.pmweather.block.entity;

import dev.fentezo.pmweather.block.ModBlocks;
import dev.fentezo.pmweather.event.GameBusClientEvents;
import dev.fentezo.pmweather.event.GameBusEvents;
import dev.fentezo.pmweather.weather.Storm;
import dev.fentezo.pmweather.weather.WeatherHandler;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

public class RadarBlockEntity extends BlockEntity {
    /**
     * Counts ticks since the entity was created; it is not saved, so it restarts at 0 when the
     * entity is recreated.
     */
    public int tickCount;
    public boolean hasRangeUpgrade;
    /**
     * Replaced with a new list on each refresh rather than cleared.
     */
    public List<Storm> storms = new ArrayList<>();

    public RadarBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.RADAR.get(), pos, state);
    }

    // Once a second: a radome within two blocks quadruples the range; storms in range are kept for the display.
    public static void tick(Level level, BlockPos pos, BlockState state) {
        if (!(level.getBlockEntity(pos) instanceof RadarBlockEntity radar)) return;
        // The post-increment makes calls 0, 20, 40 and so on do the work, so the first tick
        // refreshes at once.
        if (radar.tickCount++ % 20 != 0) return;
        radar.hasRangeUpgrade = false;
        // Checks the 5 × 5 × 5 cube centred on the radar and stops at the first radome.
        for (BlockPos p : BlockPos.betweenClosed(pos.offset(-2, -2, -2), pos.offset(2, 2, 2))) {
            if (level.getBlockState(p).is(ModBlocks.RADOME.get())) {
                radar.hasRangeUpgrade = true;
                break;
            }
        }
        // The client uses its single handler and the server uses the handler for this dimension.
        // Either can be null, which leaves the list empty.
        WeatherHandler handler = level.isClientSide() ? GameBusClientEvents.weatherHandler : GameBusEvents.MANAGERS.get(level.dimension());
        List<Storm> found = new ArrayList<>();
        if (handler != null) {
            // 2048 blocks, or 8192 with a radome.
            double range = 2048.0 * (radar.hasRangeUpgrade ? 4.0 : 1.0);
            Vec3 center = pos.getCenter();
            for (Storm storm : handler.getStorms()) {
                double dx = storm.position.x - center.x;
                double dz = storm.position.z - center.z;
                // Adding the storm's width keeps storms whose edge is in range: with range 2048
                // and width 300, a centre 2300 blocks away is kept. Distances are compared squared
                // and ignore height.
                double reach = range + storm.width;
                if (!storm.dead && dx * dx + dz * dz <= reach * reach) found.add(storm);
            }
        }
        radar.storms = found;
    }
}
