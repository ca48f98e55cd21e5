/*
 * Runs the level's storms on the server, mirrors them to players and saves them. tick broadcasts
 * every storm's state on even game ticks, and removeStorm tells clients of each removal, including
 * dead storms dropped by the base tick. Lightning goes only to players near the strike. Each
 * message is a CompoundTag holding the command string that the client handler switches on, plus a
 * data tag. save and load write and read the storm list as compressed NBT.
 */
package dev.fentezo.pmweather.weather;

import dev.fentezo.pmweather.networking.ModNetworking;
import dev.fentezo.pmweather.util.CachedNBTTagCompound;
import dev.fentezo.pmweather.weather.storms.StormSpawnProperties;
import dev.fentezo.pmweather.weather.storms.StormTypes;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtAccounter;
import net.minecraft.nbt.NbtIo;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.storage.LevelResource;
import net.minecraft.world.phys.Vec3;

/**
 * Server side of a level's weather: keeps the clients in step ("WeatherData" packets: new, updated every 2 ticks,
 * removed storms and lightning strikes) and saves the storms to {@code data/pmweather_<dimension>.dat} in the world.
 */
public class WeatherHandlerServer extends WeatherHandler {
    public WeatherHandlerServer(ServerLevel level) {
        super(level);
    }

    @Override
    public void tick() {
        super.tick();
        if (level.getGameTime() % 2 == 0) {
            for (Storm storm : storms) send(stormPacket("syncStormUpdate", storm), null);
        }
    }

    @Override
    public void removeStorm(long id) {
        // The storm is looked up before super removes it, so the removal message can still be
        // built; an unknown ID sends nothing.
        Storm storm = lookupStormByID.get(id);
        super.removeStorm(id);
        if (storm != null) syncStormRemove(storm);
    }

    public void syncStormNew(Storm storm) {
        syncStormNew(storm, null);
    }

    /**
     * A null target broadcasts to every player in this level, as send shows.
     */
    public void syncStormNew(Storm storm, ServerPlayer target) {
        send(stormPacket("syncStormNew", storm), target);
    }

    public void syncStormRemove(Storm storm) {
        CompoundTag data = new CompoundTag();
        data.putLong("ID", storm.ID);
        send(packet("syncStormRemove", data), null);
    }

    public void syncLightningNew(Vec3 pos) {
        CompoundTag data = new CompoundTag();
        data.putDouble("positionX", pos.x);
        data.putDouble("positionY", pos.y);
        data.putDouble("positionZ", pos.z);
        // The strike is not broadcast; it goes through serverSendToClientNear with a range of
        // 4096.0 around the strike.
        ModNetworking.serverSendToClientNear(packet("syncLightningNew", data), pos, 4096.0, (ServerLevel) level);
    }

    private CompoundTag stormPacket(String command, Storm storm) {
        // The storm refreshes its NBT cache first, and the copy keeps the packet apart from later
        // writes to that cache.
        storm.nbtSyncForClient();
        return packet(command, storm.getNBTCache().getNewNBT().copy());
    }

    private static CompoundTag packet(String command, CompoundTag data) {
        CompoundTag tag = new CompoundTag();
        tag.putString("packetCommand", "WeatherData");
        tag.putString("command", command);
        tag.put("data", data);
        return tag;
    }

    private void send(CompoundTag tag, ServerPlayer target) {
        // A null target means one send for each player currently in this level.
        if (target != null) ModNetworking.serverSendToClient(tag, target);
        else for (ServerPlayer player : ((ServerLevel) level).players()) ModNetworking.serverSendToClient(tag, player);
    }

    private Path saveFile() {
        ResourceLocation id = level.dimension().location();
        // For example, minecraft:overworld gives pmweather_minecraft_overworld.dat, and slashes in
        // the path become underscores so the name stays a single file.
        String name = "pmweather_" + id.getNamespace() + "_" + id.getPath().replace('/', '_') + ".dat";
        return ((ServerLevel) level).getServer().getWorldPath(LevelResource.ROOT).resolve("data").resolve(name);
    }

    public void save() throws IOException {
        ListTag list = new ListTag();
        for (Storm storm : storms) {
            CachedNBTTagCompound data = new CachedNBTTagCompound();
            // Each storm writes into a fresh cache, whose NBT becomes one list entry.
            storm.addData(data);
            list.add(data.getNewNBT());
        }
        CompoundTag tag = new CompoundTag();
        tag.put("storms", list);
        Path file = saveFile();
        // The data folder may not exist yet in a new world.
        Files.createDirectories(file.getParent());
        NbtIo.writeCompressed(tag, file);
    }

    public void load() throws IOException {
        Path file = saveFile();
        // With no file, nothing is loaded and no error is raised.
        if (!Files.exists(file)) return;
        // A missing storms key, or one of another element type, yields an empty list.
        ListTag list = NbtIo.readCompressed(file, NbtAccounter.unlimitedHeap()).getList("storms", Tag.TAG_COMPOUND);
        for (int i = 0; i < list.size(); i++) {
            CompoundTag tag = list.getCompound(i);
            Vec3 pos = new Vec3(tag.getDouble("positionX"), tag.getDouble("positionY"), tag.getDouble("positionZ"));
            // The storm is rebuilt from its saved type and position. A stormType that names no
            // enum constant makes valueOf throw IllegalArgumentException, which ends the load.
            Storm storm = StormTypes.valueOf(tag.getString("stormType")).create(new StormSpawnProperties(this, level, pos, null));
            CachedNBTTagCompound data = new CachedNBTTagCompound();
            data.setNewNBT(tag);
            storm.readData(data);
            // If a storm with the same ID is already present, it is kept and the saved one is
            // dropped.
            addStorm(storm);
        }
    }
}
