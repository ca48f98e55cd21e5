/*
 * Defines the mod's server settings and keeps them in three forms: spec entries in VALUES, live
 * values by key in CURRENT, and typed static fields and lookup collections that apply derives from
 * CURRENT. Static setup defines every entry with its default, builds SPEC and runs apply once, so
 * getters and fields work before any file is loaded. onLoad copies the spec's values into CURRENT
 * on a load event. Each setter writes one key into CURRENT and, once loaded, into the spec. Both
 * then call apply to rebuild the derived fields.
 */
package dev.fentezo.pmweather.config;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.neoforged.fml.event.config.ModConfigEvent;
import net.neoforged.neoforge.common.ModConfigSpec;

public class ServerConfig {
    /**
     * Must be declared before the static block below, because static initialisers run in text
     * order and that block uses BUILDER, VALUES and CURRENT.
     */
    private static final ModConfigSpec.Builder BUILDER = new ModConfigSpec.Builder();
    /**
     * Insertion order matches definition order, so onLoad copies keys in that order.
     */
    private static final Map<String, ModConfigSpec.ConfigValue<?>> VALUES = new LinkedHashMap<>();
    /**
     * Live values by key, seeded with the defaults; the getters and apply read only this map.
     */
    private static final Map<String, Object> CURRENT = new HashMap<>();

    static {
        // Each helper adds one spec entry and its default under a key string, which the file, the
        // getters and the setters all use.
        bool("dodamage", true, "Whether damage should be done by weather");
        bool("dowildfires", true, "Whether the mod's custom fire system is used");
        bool("dotornadoes", true, "Whether tornadoes should be possible");
        bool("docyclones", true, "Whether cyclones should be possible");
        bool("dosqualls", true, "Whether squalls should be possible");
        bool("dodebarking", true, "Whether debarking will be applied to logs");
        bool("doseasons", true, "Whether seasons exist");
        bool("seasonalcrops", true, "Whether temperatures affect crop growth and death");
        integer("spawnrange", 1024, 256, 2048, "Range within which clouds and storms will spawn from players");
        integer("chanceinonesquall", 3, 1, 100, "1 in x chance that a spawning storm will spawn as a squall");
        integer("chanceinonecyclone", 20, 1, 100, "1 in x chance that a spawning storm will spawn as a cyclone");
        integer("chanceinonestage1", 2, 1, 100, "1 in x chance that a storm will progress to stage 1");
        integer("chanceinonestage2", 2, 1, 100, "1 in x chance that a storm will progress to stage 2");
        integer("chanceinonestage3", 3, 1, 100, "1 in x chance that a storm will progress to stage 3/tornado");
        dbl("stormspawnchanceperminute", 0.1, 0.0, 1.0, "Chance a storm will spawn each minute");
        bool("environmentsystem", true, "Whether spawn chance is affected by the game environment");
        dbl("riskcurve", 1.0, 0.5, 2.0, "Risk curve, higher is rarer");
        integer("maxstorms", 3, 1, 10, "Maximum number of active storms allowed to spawn");
        dbl("squallstrengthmultiplier", 1.0, 0.0, 2.0, "Multiplier of squall windspeeds");
        integer("snowaccumulationheight", 0, 0, 8, "Maximum precipitation accumulation, 0 = off");
        // Each entry is an id and a windspeed joined by '='; apply sorts the ids into block or tag
        // strengths.
        list("blockstrengths", List.of("minecraft:glass=60", "minecraft:leaves=80", "minecraft:logs=140"),
                "List of blocks and respective windspeed at which they get damaged");
        list("blacklistedblocks", List.of("minecraft:bedrock"), "List of blocks not allowed to be damaged");
        list("blacklistedblocktags", List.of(), "List of block tags not allowed to be damaged");
        list("playerplacedwhitelist", List.of(), "Block tags allowed to be damaged when blacklisted if placed by a player");
        dbl("stormsize", 256.0, 128.0, 512.0, "Size of storms");
        integer("maxtornadowidth", 300, 100, 1000, "Maximum width of tornadoes");
        bool("aimatplayer", false, "Whether storms will aim at the player when strengthening into a tornado");
        dbl("aimatplayeroffset", 256.0, 0.0, 1024.0, "Random range of blocks that storms will aim at around players");
        integer("maxblocksdamagedpertick", 15000, 5000, 40000, "Maximum number of blocks allowed to be damaged by a tornado per tick");
        bool("damageevery5thtick", true, "Whether damage should run every tick (off) or every 5th tick (on)");
        dbl("overcastpercent", 1.0, 0.0, 1.4, "Overcast modifier");
        dbl("rainstrength", 1.0, 0.0, 1.25, "Rain modifier");
        dbl("layer0height", 200.0, 150.0, 350.0, "Height of first cloud layer");
        dbl("layercheight", 2000.0, 1000.0, 3000.0, "Height of cirrus cloud layer");
        dbl("backgroundwindmultiplier", 1.0, 0.0, 4.0, "Multiplier of base windspeeds");
        list("validdimensions", List.of("minecraft:overworld"), "List of valid dimensions for spawning weather");
        integer("monthlength", 8, 1, 31, "Length of months for seasons");
        list("incinerateblocks", List.of("minecraft:grass_block"), "List of blocks to be incinerated in high temperatures from fires");
        bool("allownonlightningfiresources", false, "Whether sources other than lightning can start PMWeather fires");
        bool("largedataconversion", true, "Whether the server will perform one-time data conversion from the legacy global list system to the new per-chunk block data system");
        bool("requirewsr88d", false, "Whether radar blocks require a completed WSR-88D to be nearby for display");
    }

    /**
     * Built after every entry is defined; an entry defined later would not be part of the spec.
     */
    public static final ModConfigSpec SPEC = BUILDER.build();

    public static boolean doDamage, doTornadoes, doCyclones, doSeasons, environmentSystem, damageEvery5thTick;
    public static int spawnRange, chanceInOneCyclone, maxStorms, maxTornadoWidth, monthLength;
    public static double stormSpawnChancePerMinute, squallStrengthMultiplier, stormSize, overcastPercent, backgroundWindMultiplier;
    /**
     * apply clears and refills these final collections in place, so the same instances are kept
     * across reloads.
     */
    public static final Map<Block, Integer> blockStrengths = new HashMap<>();
    public static final Map<TagKey<Block>, Integer> blockTagStrengths = new HashMap<>();
    public static final List<Block> blacklistedBlocks = new ArrayList<>();
    public static final List<TagKey<Block>> blacklistedBlockTags = new ArrayList<>();
    public static final List<ResourceKey<Level>> validDimensions = new ArrayList<>();

    static {
        // Runs after the collections above are created; placed any earlier, apply would find them
        // still null.
        apply();
    }

    private static void bool(String key, boolean def, String comment) {
        VALUES.put(key, BUILDER.comment(comment).define(key, def));
        CURRENT.put(key, def);
    }

    private static void integer(String key, int def, int min, int max, String comment) {
        VALUES.put(key, BUILDER.comment(comment).defineInRange(key, def, min, max));
        CURRENT.put(key, def);
    }

    private static void dbl(String key, double def, double min, double max, String comment) {
        VALUES.put(key, BUILDER.comment(comment).defineInRange(key, def, min, max));
        CURRENT.put(key, def);
    }

    private static void list(String key, List<String> def, String comment) {
        // Accepts an empty list and only String elements.
        VALUES.put(key, BUILDER.comment(comment).defineListAllowEmpty(key, def, o -> o instanceof String));
        // Stores a copy, so later changes in CURRENT never touch the default list.
        CURRENT.put(key, new ArrayList<>(def));
    }

    public static void onLoad(ModConfigEvent event) {
        // Skips unloading and any other spec.
        if (event instanceof ModConfigEvent.Unloading || event.getConfig().getSpec() != SPEC) return;
        // List values are copied, so CURRENT does not share the spec's list.
        VALUES.forEach((key, value) -> CURRENT.put(key, value.get() instanceof List<?> l ? new ArrayList<>(l) : value.get()));
        apply();
    }

    public static boolean getBooleanValue(String key) {
        // For an unknown key, CURRENT returns null and unboxing throws NullPointerException; a key
        // holding another type throws ClassCastException.
        return (Boolean) CURRENT.get(key);
    }

    public static int getIntValue(String key) {
        return (Integer) CURRENT.get(key);
    }

    public static double getDoubleValue(String key) {
        return (Double) CURRENT.get(key);
    }

    @SuppressWarnings("unchecked")
    public static List<String> getListValue(String key) {
        // Returns a fresh copy that callers may change without touching CURRENT; the tests save
        // one and restore it later with setListValue.
        return new ArrayList<>((List<String>) CURRENT.get(key));
    }

    public static void setBooleanValue(String key, boolean value) {
        set(key, value);
    }

    public static void setIntValue(String key, int value) {
        set(key, value);
    }

    public static void setDoubleValue(String key, double value) {
        set(key, value);
    }

    public static void setListValue(String key, List<String> value) {
        set(key, new ArrayList<>(value));
    }

    @SuppressWarnings("unchecked")
    private static void set(String key, Object value) {
        ModConfigSpec.ConfigValue<Object> config = (ModConfigSpec.ConfigValue<Object>) VALUES.get(key);
        // Unknown keys are ignored without any error.
        if (config == null) return;
        CURRENT.put(key, value);
        // Only a loaded spec is written; before loading, only CURRENT changes.
        if (SPEC.isLoaded()) config.set(value);
        // Rebuilds every derived field on each single change.
        apply();
    }

    /**
     * Recomputes the typed fields from CURRENT; keys without a field here can be read only through
     * the getters.
     */
    private static void apply() {
        doDamage = getBooleanValue("dodamage");
        doTornadoes = getBooleanValue("dotornadoes");
        doCyclones = getBooleanValue("docyclones");
        doSeasons = getBooleanValue("doseasons");
        environmentSystem = getBooleanValue("environmentsystem");
        damageEvery5thTick = getBooleanValue("damageevery5thtick");
        spawnRange = getIntValue("spawnrange");
        chanceInOneCyclone = getIntValue("chanceinonecyclone");
        maxStorms = getIntValue("maxstorms");
        maxTornadoWidth = getIntValue("maxtornadowidth");
        monthLength = getIntValue("monthlength");
        stormSpawnChancePerMinute = getDoubleValue("stormspawnchanceperminute");
        squallStrengthMultiplier = getDoubleValue("squallstrengthmultiplier");
        stormSize = getDoubleValue("stormsize");
        overcastPercent = getDoubleValue("overcastpercent");
        backgroundWindMultiplier = getDoubleValue("backgroundwindmultiplier");

        // Cleared before refilling, so entries removed from the config disappear on reload.
        blockStrengths.clear();
        blockTagStrengths.clear();
        for (String entry : getListValue("blockstrengths")) {
            // For example, minecraft:glass=60 maps the glass block to 60. An id that names no
            // block, as minecraft:logs=140 would if no block has that id, becomes a tag key
            // instead. Entries without exactly one '=' or with an unparsable id are skipped.
            String[] parts = entry.split("=");
            ResourceLocation id = parts.length == 2 ? ResourceLocation.tryParse(parts[0].trim()) : null;
            if (id == null) continue;
            try {
                // A strength that is not a number throws, and the entry is dropped.
                int strength = Integer.parseInt(parts[1].trim());
                if (BuiltInRegistries.BLOCK.containsKey(id)) blockStrengths.put(BuiltInRegistries.BLOCK.get(id), strength);
                else blockTagStrengths.put(TagKey.create(Registries.BLOCK, id), strength);
            } catch (NumberFormatException ignored) {
            }
        }
        blacklistedBlocks.clear();
        for (String s : getListValue("blacklistedblocks")) {
            ResourceLocation id = ResourceLocation.tryParse(s);
            // Ids that parse but name no registered block are left out.
            if (id != null && BuiltInRegistries.BLOCK.containsKey(id)) blacklistedBlocks.add(BuiltInRegistries.BLOCK.get(id));
        }
        blacklistedBlockTags.clear();
        for (String s : getListValue("blacklistedblocktags")) {
            ResourceLocation id = ResourceLocation.tryParse(s);
            // Tag ids are kept without checking that the tag exists.
            if (id != null) blacklistedBlockTags.add(TagKey.create(Registries.BLOCK, id));
        }
        validDimensions.clear();
        for (String s : getListValue("validdimensions")) {
            ResourceLocation id = ResourceLocation.tryParse(s);
            // A dimension key is made for any parsable id, whether or not such a level exists.
            if (id != null) validDimensions.add(ResourceKey.create(Registries.DIMENSION, id));
        }
    }
}
