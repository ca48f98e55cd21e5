package dev.fentezo.pmweather.cm1;

import dev.fentezo.pmweather.PMWeather;
import dev.fentezo.pmweather.config.ServerConfig;
import dev.fentezo.pmweather.seasons.SeasonHandler;
import dev.fentezo.pmweather.weather.Sounding;
import dev.fentezo.pmweather.weather.WeatherHandlerServer;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.Vec3;

/**
 * Chooses a .pmw simulation for a storm spawn. The storm type is drawn from a monthly table, and
 * the CAPE category comes from a live sounding at the spawn column. All members are static and
 * hold no state.
 */
public class ScenarioSelector {

    // ── CAPE Categories ──────────────────────────────────────────────────────
    public static final String CAT_LOW  = "low_cape";   // CAPE risk < 0.20
    public static final String CAT_MED  = "medium_cape"; // CAPE risk 0.20–0.44
    public static final String CAT_HIGH = "high_cape";  // CAPE risk ≥ 0.44

    // ── Storm Type Tags (match .pmw tag strings) ─────────────────────────────
    public static final String TYPE_PULSE = "pulse";
    public static final String TYPE_SUP   = "supercell";
    public static final String TYPE_SQL   = "squall";
    public static final String TYPE_MCS   = "mcs";

    // ── Monthly storm probabilities [Pulse%, SUP%, SQL%, MCS%] ──────────────
    // Index 0 = January … 11 = December
    private static final int[][] MONTHLY_PROBS = {
        //  Pulse  SUP  SQL  MCS
        {   20,    25,   40,  15 },  // Jan
        {   20,    25,   40,  15 },  // Feb
        {   20,    30,   35,  15 },  // Mar
        {   15,    35,   30,  20 },  // Apr
        {   10,    45,   25,  20 },  // May
        {   15,    40,   20,  25 },  // Jun
        {   20,    35,   20,  25 },  // Jul
        {   20,    35,   20,  25 },  // Aug
        {   15,    35,   25,  25 },  // Sep
        {   15,    30,   35,  20 },  // Oct
        {   20,    25,   40,  15 },  // Nov
        {   20,    25,   40,  15 },  // Dec
    };

    // ── .pmw header layout ───────────────────────────────────────────────────
    private static final int TAGS_LEN_OFFSET = 48;
    /**
     * Tags start right after the 2-byte length field at 48, so the fixed header read is exactly 50
     * bytes.
     */
    private static final int TAGS_DATA_OFFSET = 50;

    // ─────────────────────────────────────────────────────────────────────────
    // PUBLIC API
    // ─────────────────────────────────────────────────────────────────────────

    /**
     * Determine CAPE category from the live weather state at the given location.
     * Uses Sounding.getRisk(0):
     *   risk < 0.20  → low_cape
     *   risk < 0.44  → medium_cape
     *   risk ≥ 0.44  → high_cape
     */
    public static String getCapeCategory(WeatherHandlerServer weatherHandler,
                                          Vec3 spawnPos, ServerLevel level) {
        try {
            Vec3 sfcPos = level.getHeightmapPos(
                    Heightmap.Types.WORLD_SURFACE_WG,
                    new BlockPos((int) spawnPos.x, 0, (int) spawnPos.z)
            ).getCenter();
            Sounding sounding = new Sounding(weatherHandler, sfcPos,
                    level, 250, 16000);
            float risk = sounding.getRisk(0);
            if (risk < 0.20f)  return CAT_LOW;
            if (risk < 0.44f)  return CAT_MED;
            return CAT_HIGH;
        } catch (Exception e) {
            // Any sampling failure falls back to medium, so this method never throws and never
            // returns null.
            PMWeather.LOGGER.warn("[PMWeather-CM1] CAPE sampling failed, defaulting to medium_cape: {}", e.getMessage());
            return CAT_MED;
        }
    }

    /**
     * Pick a storm type using monthly climatological probabilities.
     * Uses the in-game month from SeasonHandler when seasons are enabled,
     * otherwise defaults to May.
     */
    public static String pickStormType(ServerLevel level) {
        int month;
        if (ServerConfig.doSeasons) {
            // SeasonHandler.getMonth() is 1-12; subtract 1 for 0-indexed array
            int rawMonth = SeasonHandler.getMonth(level);
            // The clamp keeps odd month values inside the table, e.g. 0 maps to January and 13
            // maps to December.
            month = Math.max(0, Math.min(11, rawMonth - 1));
        } else {
            // Seasons disabled — default to May
            month = 4; // May
        }
        int[] probs = MONTHLY_PROBS[month];
        // The roll is 0–99 and is tested against running sums of the row; each row sums to 100, so
        // MCS takes the remainder. For May: below 10 is pulse, below 55 is supercell, below 80 is
        // squall, otherwise mcs.
        int roll = PMWeather.RANDOM.nextInt(100);
        String chosen;
        if      (roll < probs[0])                           chosen = TYPE_PULSE;
        else if (roll < probs[0] + probs[1])                chosen = TYPE_SUP;
        else if (roll < probs[0] + probs[1] + probs[2])     chosen = TYPE_SQL;
        else                                                chosen = TYPE_MCS;
        // Logs the month as 1–12, with 5 standing for the May default when seasons are off.
        PMWeather.LOGGER.info("[PMWeather-CM1] pickStormType: rawMonth={} probs={}|{}|{}|{} roll={} → {}",
                ServerConfig.doSeasons ? SeasonHandler.getMonth(level) : 5,
                probs[0], probs[1], probs[2], probs[3], roll, chosen);
        return chosen;
    }

    /**
     * Read the tag string from a .pmw file header (length at byte 48, tags from byte 50).
     * Returns empty string if the file is unreadable or not a .pmw.
     */
    public static String readTags(File file) {
        try (InputStream in = new BufferedInputStream(
                new FileInputStream(file), 256)) {
            byte[] header = new byte[TAGS_DATA_OFFSET];
            // Fewer than 50 bytes from this read counts as not a .pmw.
            if (in.read(header) < TAGS_DATA_OFFSET) return "";
            String magic = new String(header, 0, 6);
            // The first six bytes must spell PMWSIM.
            if (!magic.equals("PMWSIM")) return "";
            // The length is little-endian, and masking makes it unsigned (0–65535), e.g. bytes
            // 0x10 0x80 give 32784 rather than a negative value.
            int tagsLen = ByteBuffer.wrap(header, TAGS_LEN_OFFSET, 2)
                    .order(ByteOrder.LITTLE_ENDIAN).getShort() & 0xFFFF;
            if (tagsLen == 0) return "";
            byte[] tagBytes = new byte[tagsLen];
            if (in.read(tagBytes) < tagsLen) return "";
            // Lowercased so the lowercase tag constants match regardless of case in the file.
            return new String(tagBytes, StandardCharsets.UTF_8).toLowerCase();
        } catch (Exception e) {
            // Any error yields an empty string, which matches no type, so such a file can only be
            // chosen by the last-resort pick.
            return "";
        }
    }

    /**
     * Pick a random simulation that matches the requested storm type AND CAPE
     * category. If no file matches both, prefer type-only match. If no type
     * match exists, fall back to any random file. Returns the scenario name
     * without the .pmw extension, or null if no files available.
     */
    public static String pickScenario(String stormType, String capeCategory) {
        // A relative path, resolved against the server's working directory.
        File simsDir = new File("config/pmweather/simulations");
        if (!simsDir.exists()) {
            PMWeather.LOGGER.warn("[PMWeather-CM1] Simulations directory not found");
            return null;
        }
        File[] allFiles = simsDir.listFiles((dir, name) -> name.endsWith(".pmw"));
        if (allFiles == null || allFiles.length == 0) {
            PMWeather.LOGGER.warn("[PMWeather-CM1] No .pmw files in simulations directory");
            return null;
        }

        List<String> exactMatch = new ArrayList<>();
        List<String> typeOnly   = new ArrayList<>();

        for (File f : allFiles) {
            String tags = readTags(f);
            // Drops the 4-character ".pmw" suffix, which the filter guarantees.
            String scenarioName = f.getName().substring(0, f.getName().length() - 4);
            // This is a substring test on the whole tag string, not a match on a separate tag.
            boolean hasType = tags.contains(stormType);
            boolean hasCape = tags.contains(capeCategory);
            if (hasType && hasCape) {
                exactMatch.add(scenarioName);
            } else if (hasType) {
                typeOnly.add(scenarioName);
            }
        }

        if (!exactMatch.isEmpty()) {
            PMWeather.LOGGER.info("[PMWeather-CM1] pickScenario type={} cape={}: {} exact matches",
                    stormType, capeCategory, exactMatch.size());
            return exactMatch.get(PMWeather.RANDOM.nextInt(exactMatch.size()));
        }
        if (!typeOnly.isEmpty()) {
            PMWeather.LOGGER.warn("[PMWeather-CM1] pickScenario type={} cape={}: no cape match, using type-only ({} candidates)",
                    stormType, capeCategory, typeOnly.size());
            return typeOnly.get(PMWeather.RANDOM.nextInt(typeOnly.size()));
        }
        // Last resort: random file from the whole library
        PMWeather.LOGGER.warn("[PMWeather-CM1] pickScenario type={}: no type match at all, picking random file", stormType);
        // Draws from every .pmw file, including ones whose header could not be read.
        String fname = allFiles[PMWeather.RANDOM.nextInt(allFiles.length)].getName();
        return fname.substring(0, fname.length() - 4);
    }

    /**
     * Master selector — call this at the spawn point.
     * Returns the scenario name (no .pmw extension) to load, or null if none available.
     */
    public static String selectScenario(WeatherHandlerServer weatherHandler,
                                         Vec3 spawnPos, ServerLevel level) {
        // The type and CAPE category are chosen independently; the CAPE category only narrows
        // files within the chosen type.
        String stormType   = pickStormType(level);
        String capeCategory = getCapeCategory(weatherHandler, spawnPos, level);
        String scenario    = pickScenario(stormType, capeCategory);
        PMWeather.LOGGER.info("[PMWeather-CM1] selectScenario → type={} cape={} → '{}'",
                stormType, capeCategory, scenario);
        return scenario;
    }
}
