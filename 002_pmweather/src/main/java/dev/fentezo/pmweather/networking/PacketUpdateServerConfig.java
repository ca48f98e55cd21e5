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
		this(mapToNBT(configMap));
	}

	/**
	 * Constructor for network deserialization
	 */
	public PacketUpdateServerConfig(FriendlyByteBuf buf) {
		this(buf.m_130260_());
	}

	/**
	 * Converts configuration map to NBT format for network transmission
	 */
	public static CompoundTag mapToNBT(Map<String, Object> configMap) {
		CompoundTag tag = new CompoundTag();
		
		for (Map.Entry<String, Object> entry : configMap.entrySet()) {
			String key = entry.getKey();
			Object value = entry.getValue();
			
			if (value instanceof Boolean) {
				tag.m_128379_(key, (Boolean) value);
			} else if (value instanceof Integer) {
				tag.m_128405_(key, (Integer) value);
			} else if (value instanceof Double) {
				tag.m_128347_(key, (Double) value);
			} else if (value instanceof List) {
				ListTag listTag = new ListTag();
				for (Object item : (List<?>) value) {
					listTag.add(StringTag.m_129297_(item.toString()));
				}
				tag.m_128365_(key, listTag);
			}
		}
		
		return tag;
	}

	/**
	 * Writes the packet to the network buffer
	 */
	public void write(FriendlyByteBuf buf) {
		buf.m_130079_(configData);
	}

	/**
	 * Handles the packet on the server side with operator validation
	 */
	public static void handle(PacketUpdateServerConfig msg, Supplier<NetworkEvent.Context> ctx) {
		NetworkEvent.Context context = ctx.get();
		context.enqueueWork(() -> {
			// Server-side validation - check if player has operator permissions
			ServerPlayer player = context.getSender();
			if (player != null && player.m_20310_(2)) {
				
				try {
					PMWeather.LOGGER.info("Updating server config from player: {}", player.m_7755_().getString());
					
					// Update each configuration value
					if (msg.configData().m_128441_("dodamage")) {
						ServerConfig.setBooleanValue("dodamage", msg.configData().m_128471_("dodamage"));
					}
					
					if (msg.configData().m_128441_("dowildfires")) {
						ServerConfig.setBooleanValue("dowildfires", msg.configData().m_128471_("dowildfires"));
					}
					
					if (msg.configData().m_128441_("dotornadoes")) {
						ServerConfig.setBooleanValue("dotornadoes", msg.configData().m_128471_("dotornadoes"));
					}
					
					if (msg.configData().m_128441_("docyclones")) {
						ServerConfig.setBooleanValue("docyclones", msg.configData().m_128471_("docyclones"));
					}
					
					if (msg.configData().m_128441_("dosqualls")) {
						ServerConfig.setBooleanValue("dosqualls", msg.configData().m_128471_("dosqualls"));
					}
					
					if (msg.configData().m_128441_("dodebarking")) {
						ServerConfig.setBooleanValue("dodebarking", msg.configData().m_128471_("dodebarking"));
					}
					
					if (msg.configData().m_128441_("doseasons")) {
						ServerConfig.setBooleanValue("doseasons", msg.configData().m_128471_("doseasons"));
					}
					
					if (msg.configData().m_128441_("seasonalcrops")) {
						ServerConfig.setBooleanValue("seasonalcrops", msg.configData().m_128471_("seasonalcrops"));
					}
					
					if (msg.configData().m_128441_("allownonlightningfiresources")) {
						ServerConfig.setBooleanValue("allownonlightningfiresources", msg.configData().m_128471_("allownonlightningfiresources"));
					}
					
					if (msg.configData().m_128441_("requirewsr88d")) {
						ServerConfig.setBooleanValue("requirewsr88d", msg.configData().m_128471_("requirewsr88d"));
					}
					
					if (msg.configData().m_128441_("environmentsystem")) {
						ServerConfig.setBooleanValue("environmentsystem", msg.configData().m_128471_("environmentsystem"));
					}
					
					if (msg.configData().m_128441_("aimatplayer")) {
						ServerConfig.setBooleanValue("aimatplayer", msg.configData().m_128471_("aimatplayer"));
					}
					
					if (msg.configData().m_128441_("damageevery5thtick")) {
						ServerConfig.setBooleanValue("damageevery5thtick", msg.configData().m_128471_("damageevery5thtick"));
					}
					
					if (msg.configData().m_128441_("largedataconversion")) {
						ServerConfig.setBooleanValue("largedataconversion", msg.configData().m_128471_("largedataconversion"));
					}
					
					if (msg.configData().m_128441_("spawnrange")) {
						ServerConfig.setIntValue("spawnrange", msg.configData().m_128451_("spawnrange"));
					}
					
					if (msg.configData().m_128441_("chanceinonesquall")) {
						ServerConfig.setIntValue("chanceinonesquall", msg.configData().m_128451_("chanceinonesquall"));
					}
					
					if (msg.configData().m_128441_("chanceinonecyclone")) {
						ServerConfig.setIntValue("chanceinonecyclone", msg.configData().m_128451_("chanceinonecyclone"));
					}
					
					if (msg.configData().m_128441_("chanceinonestage1")) {
						ServerConfig.setIntValue("chanceinonestage1", msg.configData().m_128451_("chanceinonestage1"));
					}
					
					if (msg.configData().m_128441_("chanceinonestage2")) {
						ServerConfig.setIntValue("chanceinonestage2", msg.configData().m_128451_("chanceinonestage2"));
					}
					
					if (msg.configData().m_128441_("chanceinonestage3")) {
						ServerConfig.setIntValue("chanceinonestage3", msg.configData().m_128451_("chanceinonestage3"));
					}
					
					if (msg.configData().m_128441_("maxstorms")) {
						ServerConfig.setIntValue("maxstorms", msg.configData().m_128451_("maxstorms"));
					}
					
					if (msg.configData().m_128441_("snowaccumulationheight")) {
						ServerConfig.setIntValue("snowaccumulationheight", msg.configData().m_128451_("snowaccumulationheight"));
					}
					
					if (msg.configData().m_128441_("maxtornadowidth")) {
						ServerConfig.setIntValue("maxtornadowidth", msg.configData().m_128451_("maxtornadowidth"));
					}
					
					if (msg.configData().m_128441_("maxblocksdamagedpertick")) {
						ServerConfig.setIntValue("maxblocksdamagedpertick", msg.configData().m_128451_("maxblocksdamagedpertick"));
					}
					
					if (msg.configData().m_128441_("monthlength")) {
						ServerConfig.setIntValue("monthlength", msg.configData().m_128451_("monthlength"));
					}
					
					if (msg.configData().m_128441_("riskcurve")) {
						ServerConfig.setDoubleValue("riskcurve", msg.configData().m_128459_("riskcurve"));
					}
					
					if (msg.configData().m_128441_("squallstrengthmultiplier")) {
						ServerConfig.setDoubleValue("squallstrengthmultiplier", msg.configData().m_128459_("squallstrengthmultiplier"));
					}
					
					if (msg.configData().m_128441_("stormspawnchanceperminute")) {
						ServerConfig.setDoubleValue("stormspawnchanceperminute", msg.configData().m_128459_("stormspawnchanceperminute"));
					}
					
					if (msg.configData().m_128441_("stormsize")) {
						ServerConfig.setDoubleValue("stormsize", msg.configData().m_128459_("stormsize"));
					}
					
					if (msg.configData().m_128441_("overcastpercent")) {
						ServerConfig.setDoubleValue("overcastpercent", msg.configData().m_128459_("overcastpercent"));
					}
					
					if (msg.configData().m_128441_("rainstrength")) {
						ServerConfig.setDoubleValue("rainstrength", msg.configData().m_128459_("rainstrength"));
					}
					
					if (msg.configData().m_128441_("layer0height")) {
						ServerConfig.setDoubleValue("layer0height", msg.configData().m_128459_("layer0height"));
					}
					
					if (msg.configData().m_128441_("layercheight")) {
						ServerConfig.setDoubleValue("layercheight", msg.configData().m_128459_("layercheight"));
					}
					
					if (msg.configData().m_128441_("aimatplayeroffset")) {
						ServerConfig.setDoubleValue("aimatplayeroffset", msg.configData().m_128459_("aimatplayeroffset"));
					}
					
					if (msg.configData().m_128441_("backgroundwindmultiplier")) {
						ServerConfig.setDoubleValue("backgroundwindmultiplier", msg.configData().m_128459_("backgroundwindmultiplier"));
					}
					
					// Handle list-type configurations
					if (msg.configData().m_128441_("blockstrengths")) {
						ListTag strengthsList = msg.configData().m_128437_("blockstrengths", 8); // 8 = String type
						List<String> stringList = new ArrayList<>();
						strengthsList.forEach(tag -> stringList.add(tag.m_7916_()));
						ServerConfig.setListValue("blockstrengths", stringList);
					}
					
					if (msg.configData().m_128441_("blacklistedblocks")) {
						ListTag blocksList = msg.configData().m_128437_("blacklistedblocks", 8);
						List<String> stringList = new ArrayList<>();
						blocksList.forEach(tag -> stringList.add(tag.m_7916_()));
						ServerConfig.setListValue("blacklistedblocks", stringList);
					}
					
					if (msg.configData().m_128441_("blacklistedblocktags")) {
						ListTag tagsList = msg.configData().m_128437_("blacklistedblocktags", 8);
						List<String> stringList = new ArrayList<>();
						tagsList.forEach(tag -> stringList.add(tag.m_7916_()));
						ServerConfig.setListValue("blacklistedblocktags", stringList);
					}
					
					if (msg.configData().m_128441_("playerplacedwhitelist")) {
						ListTag whitelistList = msg.configData().m_128437_("playerplacedwhitelist", 8);
						List<String> stringList = new ArrayList<>();
						whitelistList.forEach(tag -> stringList.add(tag.m_7916_()));
						ServerConfig.setListValue("playerplacedwhitelist", stringList);
					}
					
					if (msg.configData().m_128441_("incinerateblocks")) {
						ListTag incinerateList = msg.configData().m_128437_("incinerateblocks", 8);
						List<String> stringList = new ArrayList<>();
						incinerateList.forEach(tag -> stringList.add(tag.m_7916_()));
						ServerConfig.setListValue("incinerateblocks", stringList);
					}
					
					if (msg.configData().m_128441_("validdimensions")) {
						ListTag dimensionsList = msg.configData().m_128437_("validdimensions", 8);
						List<String> stringList = new ArrayList<>();
						dimensionsList.forEach(tag -> stringList.add(tag.m_7916_()));
						ServerConfig.setListValue("validdimensions", stringList);
					}
					
					// Save the configuration to file
					ServerConfig.SPEC.save();
					
					PMWeather.LOGGER.info("Server config updated and saved successfully by {}", 
						player.m_7755_().getString());
					
					// Send the updated config to all clients
					ModNetworking.INSTANCE.send(
						PacketDistributor.ALL.noArg(),
						new PacketSyncServerConfigToClient(msg.configData())
					);
					
				} catch (Exception e) {
					PMWeather.LOGGER.error("Failed to update server config from player {}: {}", 
						player.m_7755_().getString(), e.getMessage(), e);
				}
			} else {
				PMWeather.LOGGER.warn("Player {} attempted to update server config without proper permissions", 
					player != null ? player.m_7755_().getString() : "null");
			}
		});
		context.setPacketHandled(true);
	}
}
