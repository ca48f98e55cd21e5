/*
 * Keeps a level's storms twice, in a list for iteration and in a map by ID for lookup, and
 * addStorm and removeStorm keep the two in step; tick advances every storm and drops those that
 * died.
 */
package dev.fentezo.pmweather.weather;

import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import net.minecraft.world.level.Level;

/** The storms of one level: ticks them and drops the dead ones. */
public class WeatherHandler {
    public List<Storm> storms = new CopyOnWriteArrayList<>();
    public HashMap<Long, Storm> lookupStormByID = new HashMap<>();
    protected final Level level;

    public WeatherHandler(Level level) {
        this.level = level;
    }

    public Level getWorld() {
        return level;
    }

    public List<Storm> getStorms() {
        return storms;
    }

    public void addStorm(Storm storm) {
        // A storm whose ID is already known is ignored, so one ID never maps to two storms.
        if (lookupStormByID.containsKey(storm.ID)) return;
        storms.add(storm);
        lookupStormByID.put(storm.ID, storm);
    }

    public void removeStorm(long id) {
        Storm storm = lookupStormByID.remove(id);
        if (storm != null) storms.remove(storm);
    }

    public void tick() {
        // The copy-on-write list iterates a snapshot, so removeStorm can run inside this loop.
        for (Storm storm : storms) {
            storm.tick();
            if (storm.dead) removeStorm(storm.ID);
        }
    }
}
