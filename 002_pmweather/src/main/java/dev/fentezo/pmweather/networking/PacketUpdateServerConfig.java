/*
 * Carries server configuration changes from a client to the server as one NBT compound, and
 * applies them on the server. A caller builds the packet from a map through mapToNBT, write puts
 * the compound on the wire, and the buffer constructor reads it back on the server. handle then
 * checks the sender's permission level, copies each known key into ServerConfig, saves the spec
 * and broadcasts the same compound to all clients as a sync packet. The set of keys handled in
 * handle is fixed, so a new setting needs a matching branch there.
 */
package dev.fentezo.pmweather.networking;

import dev.fentezo.pmweather.PMWeather;
import dev.fentezo.pmweather.config.ServerConfig;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.PacketDistributor;

/**
 * Client-to-server packet for updating server configuration.
 *
 * The server validates operator status before applying changes.
 */
public record PacketUpdateServerConfig(CompoundTag configData) {

	/**
	 * Constructor from configuration map
	 */
	public PacketUpdateServerConfig(Map<String,Object> configMap) {
		// Goes through mapToNBT, so entries whose value type it does not handle never reach the
		// packet.
		this(mapToNBT(configMap));
	}

	/**
	 * Constructor for network deserialization
	 */
	public PacketUpdateServerConfig(FriendlyByteBuf buf) {
		// Reads the single compound that write emits; the two must stay in step or the stream is
		// misread.
		this(buf.readNbt());
	}

	/**
	 * Converts configuration map to NBT format for network transmission
	 */
	public static CompoundTag mapToNBT(Map<String, Object> configMap) {
		// Only four value kinds are encoded. For example {dodamage=true, maxstorms=5,
		// riskcurve=0.5, validdimensions=[minecraft:overworld]} becomes a boolean, an int, a
		// double and a string list; a Long 5L, a Float, a String or a null value matches no branch
		// and is left out without error.
		CompoundTag tag = new CompoundTag();
		
		for (Map.Entry<String, Object> entry : configMap.entrySet()) {
			String key = entry.getKey();
			Object value = entry.getValue();
			
			if (value instanceof Boolean) {
				tag.putBoolean(key, (Boolean) value);
			} else if (value instanceof Integer) {
				tag.putInt(key, (Integer) value);
			} else if (value instanceof Double) {
				tag.putDouble(key, (Double) value);
			} else if (value instanceof List) {
				ListTag listTag = new ListTag();
				// Every element is stored through toString, so the list arrives as strings
				// whatever the source type; handle reads these lists back with Tag.TAG_STRING,
				// which this encoding matches.
				for (Object item : (List<?>) value) {
					listTag.add(StringTag.valueOf(item.toString()));
				}
				tag.put(key, listTag);
			}
		}
		
		return tag;
	}

	/**
	 * Writes the packet to the network buffer
	 */
	public void write(FriendlyByteBuf buf) {
		// The whole configuration travels as one NBT compound, so its size grows with the number
		// and length of list entries.
		buf.writeNbt(configData);
	}

	/**
	 * Handles the packet on the server side with operator validation
	 */
	public static void handle(PacketUpdateServerConfig msg, Supplier<NetworkEvent.Context> ctx) {
		NetworkEvent.Context context = ctx.get();
		// The work is queued onto the server's main thread instead of running on the network
		// thread, so config writes and the broadcast happen in order with game logic.
		context.enqueueWork(() -> {
			// Server-side validation - check if player has operator permissions
			ServerPlayer player = context.getSender();
			// Permission level 2 or higher is required; a packet with no sending player also fails
			// this test and takes the warning branch.
			if (player != null && player.hasPermissions(2)) {
				
				try {
					// Logged before any value changes, so the log records the attempt even if a
					// later step throws.
					PMWeather.LOGGER.info("Updating server config from player: {}", player.getName().getString());
					
					// Update each configuration value
					if (msg.configData().contains("dodamage")) {
						// Each key is applied only when present, so a client may send a partial
						// update and absent keys keep their current values. contains checks
						// presence, not type: a key stored as another NBT type reads back through
						// the getter's default, such as false or 0.
						ServerConfig.setBooleanValue("dodamage", msg.configData().getBoolean("dodamage"));
					}
					
					if (msg.configData().contains("dowildfires")) {
						ServerConfig.setBooleanValue("dowildfires", msg.configData().getBoolean("dowildfires"));
					}
					
					if (msg.configData().contains("dotornadoes")) {
						ServerConfig.setBooleanValue("dotornadoes", msg.configData().getBoolean("dotornadoes"));
					}
					
					if (msg.configData().contains("docyclones")) {
						ServerConfig.setBooleanValue("docyclones", msg.configData().getBoolean("docyclones"));
					}
					
					if (msg.configData().contains("dosqualls")) {
						ServerConfig.setBooleanValue("dosqualls", msg.configData().getBoolean("dosqualls"));
					}
					
					if (msg.configData().contains("dodebarking")) {
						ServerConfig.setBooleanValue("dodebarking", msg.configData().getBoolean("dodebarking"));
					}
					
					if (msg.configData().contains("doseasons")) {
						ServerConfig.setBooleanValue("doseasons", msg.configData().getBoolean("doseasons"));
					}
					
					if (msg.configData().contains("seasonalcrops")) {
						ServerConfig.setBooleanValue("seasonalcrops", msg.configData().getBoolean("seasonalcrops"));
					}
					
					if (msg.configData().contains("allownonlightningfiresources")) {
						ServerConfig.setBooleanValue("allownonlightningfiresources", msg.configData().getBoolean("allownonlightningfiresources"));
					}
					
					if (msg.configData().contains("requirewsr88d")) {
						ServerConfig.setBooleanValue("requirewsr88d", msg.configData().getBoolean("requirewsr88d"));
					}
					
					if (msg.configData().contains("environmentsystem")) {
						ServerConfig.setBooleanValue("environmentsystem", msg.configData().getBoolean("environmentsystem"));
					}
					
					if (msg.configData().contains("aimatplayer")) {
						ServerConfig.setBooleanValue("aimatplayer", msg.configData().getBoolean("aimatplayer"));
					}
					
					if (msg.configData().contains("damageevery5thtick")) {
						ServerConfig.setBooleanValue("damageevery5thtick", msg.configData().getBoolean("damageevery5thtick"));
					}
					
					if (msg.configData().contains("largedataconversion")) {
						ServerConfig.setBooleanValue("largedataconversion", msg.configData().getBoolean("largedataconversion"));
					}
					
					if (msg.configData().contains("spawnrange")) {
						// Integer settings follow the same present-then-set pattern, read with
						// getInt.
						ServerConfig.setIntValue("spawnrange", msg.configData().getInt("spawnrange"));
					}
					
					if (msg.configData().contains("chanceinonesquall")) {
						ServerConfig.setIntValue("chanceinonesquall", msg.configData().getInt("chanceinonesquall"));
					}
					
					if (msg.configData().contains("chanceinonecyclone")) {
						ServerConfig.setIntValue("chanceinonecyclone", msg.configData().getInt("chanceinonecyclone"));
					}
					
					if (msg.configData().contains("chanceinonestage1")) {
						ServerConfig.setIntValue("chanceinonestage1", msg.configData().getInt("chanceinonestage1"));
					}
					
					if (msg.configData().contains("chanceinonestage2")) {
						ServerConfig.setIntValue("chanceinonestage2", msg.configData().getInt("chanceinonestage2"));
					}
					
					if (msg.configData().contains("chanceinonestage3")) {
						ServerConfig.setIntValue("chanceinonestage3", msg.configData().getInt("chanceinonestage3"));
					}
					
					if (msg.configData().contains("maxstorms")) {
						ServerConfig.setIntValue("maxstorms", msg.configData().getInt("maxstorms"));
					}
					
					if (msg.configData().contains("snowaccumulationheight")) {
						ServerConfig.setIntValue("snowaccumulationheight", msg.configData().getInt("snowaccumulationheight"));
					}
					
					if (msg.configData().contains("maxtornadowidth")) {
						ServerConfig.setIntValue("maxtornadowidth", msg.configData().getInt("maxtornadowidth"));
					}
					
					if (msg.configData().contains("maxblocksdamagedpertick")) {
						ServerConfig.setIntValue("maxblocksdamagedpertick", msg.configData().getInt("maxblocksdamagedpertick"));
					}
					
					if (msg.configData().contains("monthlength")) {
						ServerConfig.setIntValue("monthlength", msg.configData().getInt("monthlength"));
					}
					
					if (msg.configData().contains("riskcurve")) {
						// Double settings are read with getDouble; an int sent under one of these
						// keys is still a numeric tag and reads back as its double value.
						ServerConfig.setDoubleValue("riskcurve", msg.configData().getDouble("riskcurve"));
					}
					
					if (msg.configData().contains("squallstrengthmultiplier")) {
						ServerConfig.setDoubleValue("squallstrengthmultiplier", msg.configData().getDouble("squallstrengthmultiplier"));
					}
					
					if (msg.configData().contains("stormspawnchanceperminute")) {
						ServerConfig.setDoubleValue("stormspawnchanceperminute", msg.configData().getDouble("stormspawnchanceperminute"));
					}
					
					if (msg.configData().contains("stormsize")) {
						ServerConfig.setDoubleValue("stormsize", msg.configData().getDouble("stormsize"));
					}
					
					if (msg.configData().contains("overcastpercent")) {
						ServerConfig.setDoubleValue("overcastpercent", msg.configData().getDouble("overcastpercent"));
					}
					
					if (msg.configData().contains("rainstrength")) {
						ServerConfig.setDoubleValue("rainstrength", msg.configData().getDouble("rainstrength"));
					}
					
					if (msg.configData().contains("layer0height")) {
						ServerConfig.setDoubleValue("layer0height", msg.configData().getDouble("layer0height"));
					}
					
					if (msg.configData().contains("layercheight")) {
						ServerConfig.setDoubleValue("layercheight", msg.configData().getDouble("layercheight"));
					}
					
					if (msg.configData().contains("aimatplayeroffset")) {
						ServerConfig.setDoubleValue("aimatplayeroffset", msg.configData().getDouble("aimatplayeroffset"));
					}
					
					if (msg.configData().contains("backgroundwindmultiplier")) {
						ServerConfig.setDoubleValue("backgroundwindmultiplier", msg.configData().getDouble("backgroundwindmultiplier"));
					}
					
					// Handle list-type configurations
					if (msg.configData().contains("blockstrengths")) {
						// getList with Tag.TAG_STRING yields an empty list when the stored list
						// holds another element type, so such a payload replaces the setting with
						// an empty list. The new list replaces the old one as a whole; entries are
						// not merged.
						ListTag strengthsList = msg.configData().getList("blockstrengths", Tag.TAG_STRING);
						List<String> stringList = new ArrayList<>();
						strengthsList.forEach(tag -> stringList.add(tag.getAsString()));
						ServerConfig.setListValue("blockstrengths", stringList);
					}
					
					if (msg.configData().contains("blacklistedblocks")) {
						// Same conversion as the block strengths list: NBT strings are copied into
						// a fresh Java list handed to the setter.
						ListTag blocksList = msg.configData().getList("blacklistedblocks", Tag.TAG_STRING);
						List<String> stringList = new ArrayList<>();
						blocksList.forEach(tag -> stringList.add(tag.getAsString()));
						ServerConfig.setListValue("blacklistedblocks", stringList);
					}
					
					if (msg.configData().contains("blacklistedblocktags")) {
						ListTag tagsList = msg.configData().getList("blacklistedblocktags", Tag.TAG_STRING);
						List<String> stringList = new ArrayList<>();
						tagsList.forEach(tag -> stringList.add(tag.getAsString()));
						ServerConfig.setListValue("blacklistedblocktags", stringList);
					}
					
					if (msg.configData().contains("playerplacedwhitelist")) {
						ListTag whitelistList = msg.configData().getList("playerplacedwhitelist", Tag.TAG_STRING);
						List<String> stringList = new ArrayList<>();
						whitelistList.forEach(tag -> stringList.add(tag.getAsString()));
						ServerConfig.setListValue("playerplacedwhitelist", stringList);
					}
					
					if (msg.configData().contains("incinerateblocks")) {
						// The fresh ArrayList means ServerConfig never holds a reference to the
						// packet's ListTag.
						ListTag incinerateList = msg.configData().getList("incinerateblocks", Tag.TAG_STRING);
						List<String> stringList = new ArrayList<>();
						incinerateList.forEach(tag -> stringList.add(tag.getAsString()));
						ServerConfig.setListValue("incinerateblocks", stringList);
					}
					
					if (msg.configData().contains("validdimensions")) {
						ListTag dimensionsList = msg.configData().getList("validdimensions", Tag.TAG_STRING);
						List<String> stringList = new ArrayList<>();
						dimensionsList.forEach(tag -> stringList.add(tag.getAsString()));
						ServerConfig.setListValue("validdimensions", stringList);
					}
					
					// Save the configuration to file
					ServerConfig.SPEC.save();
					
					// Reached only after every setter and the save returned without throwing.
					// After this log, msg.configData is sent unchanged to every connected client.
					// Clients therefore receive exactly the keys this player sent, including any
					// key that no branch above reads, not values re-read from ServerConfig.
					PMWeather.LOGGER.info("Server config updated and saved successfully by {}", 
						player.getName().getString());
					
					// Send the updated config to all clients
					ModNetworking.INSTANCE.send(
						PacketDistributor.ALL.noArg(),
						new PacketSyncServerConfigToClient(msg.configData())
					);
					
				} catch (Exception e) {
					// Any exception from a setter, the save or the send skips the remaining steps
					// and is logged with its stack trace; values already set in this block are not
					// restored here.
					PMWeather.LOGGER.error("Failed to update server config from player {}: {}", 
						player.getName().getString(), e.getMessage(), e);
				}
			} else {
				// The literal text null is logged when the packet has no sending player.
				PMWeather.LOGGER.warn("Player {} attempted to update server config without proper permissions", 
					player != null ? player.getName().getString() : "null");
			}
		});
		// Marks the packet handled right away, before the queued work has run.
		context.setPacketHandled(true);
	}
}
