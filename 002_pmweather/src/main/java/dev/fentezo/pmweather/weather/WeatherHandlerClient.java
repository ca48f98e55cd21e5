/*
 * Applies the server's weather commands to the client's own storm set and plays lightning locally.
 * A storm is built the first time its ID is seen, from its type and position, and is then filled
 * from the packet's NBT. tick runs the storms through the base handler and then ages the strikes,
 * while getPrecipitation sums the storms that are not visual-only at a point.
 */
package dev.fentezo.pmweather.weather;

import dev.fentezo.pmweather.PMWeather;
import dev.fentezo.pmweather.sound.ModSounds;
import dev.fentezo.pmweather.weather.storms.StormSpawnProperties;
import dev.fentezo.pmweather.weather.storms.StormTypes;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/** Client copy of the level's weather, kept in step by the server's "WeatherData" packets; also holds live lightning. */
public class WeatherHandlerClient extends WeatherHandler {
    public List<Lightning> lightnings = new CopyOnWriteArrayList<>();

    public WeatherHandlerClient(Level level) {
        super(level);
    }

    public void nbtSyncFromServer(CompoundTag nbt) {
        CompoundTag data = nbt.getCompound("data");
        switch (nbt.getString("command")) {
            case "syncStormNew", "syncStormUpdate" -> {
                Storm storm = lookupStormByID.get(data.getLong("ID"));
                boolean isNew = storm == null;
                // An update for an unknown ID is handled like a new storm, so it also creates the
                // storm.
                if (isNew) {
                    Vec3 pos = new Vec3(data.getDouble("positionX"), data.getDouble("positionY"), data.getDouble("positionZ"));
                    storm = StormTypes.valueOf(data.getString("stormType")).create(new StormSpawnProperties(this, level, pos, null));
                }
                storm.getNBTCache().setNewNBT(data);
                storm.nbtSyncFromServer();
                // The storm is listed only after its NBT has been applied, so it joins the set
                // already synced.
                if (isNew) addStorm(storm);
            }
            case "syncStormRemove" -> removeStorm(data.getLong("ID"));
            case "syncLightningNew" -> strike(new Vec3(data.getDouble("positionX"), data.getDouble("positionY"), data.getDouble("positionZ")));
            // Any other command is ignored.
            default -> { }
        }
    }

    public void strike(Vec3 pos) {
        lightnings.add(new Lightning(pos, level));
        // The volume is 64, and the pitch is random between 0.8 and 1.2.
        level.playLocalSound(pos.x, pos.y, pos.z, ModSounds.THUNDER_NEAR.value(), SoundSource.WEATHER, 64f, 0.8f + PMWeather.RANDOM.nextFloat() * 0.4f, true);
    }

    @Override
    public void tick() {
        super.tick();
        for (Lightning lightning : lightnings) {
            lightning.tick();
            if (lightning.dead) lightnings.remove(lightning);
        }
    }

    public float getPrecipitation(Vec3 pos) {
        float precipitation = 0f;
        for (Storm storm : storms) {
            if (!storm.visualOnly) precipitation += storm.getPrecipitation(pos);
        }
        // Overlapping storms add up but are capped, so 0.7 + 0.6 gives 1.0.
        return Math.min(1f, precipitation);
    }
}
