/*
 * Checks scenario rules one at a time: loading a .pmw file and reading its dBZ and wind grids,
 * picking a scenario file by its tags, mapping reflectivity and velocity to radar colours, and
 * building a lightning bolt's channel. The first two tests write their files through Pmw into the
 * shared simulations directory and remove them in finally blocks.
 */
package dev.fentezo.pmweather.cm1;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.fentezo.pmweather.cm1.lightning.LightningChannelGenerator;
import dev.fentezo.pmweather.util.ColorTables;
import dev.fentezo.pmweather.weather.Lightning;

import java.awt.Color;
import java.io.EOFException;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;

import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.Test;

class Cm1RulesTest {
    /**
     * Vectors count as equal within a distance of 1e-6, which absorbs float rounding from blending
     * and turning; the message prints both.
     */
    static void near(Vec3 expected, Vec3 actual) {
        assertTrue(expected.distanceTo(actual) < 1e-6, expected + " " + actual);
    }

    @Test
    void scenarioGridsLoadInFileOrderAreSampledAtTheNearestCellClampedToTheDomainAndOtherVersionsOrCutFilesAreRefused() throws Exception {
        Pmw pmw = new Pmw(); // wind grids 3 x 2 x 1, dbz 6 x 4
        pmw.nx = 6;
        pmw.ny = 4;
        pmw.nz = 2;
        pmw.frames = 2;
        pmw.maxWind = 127; // wind bytes read as m/s
        pmw.precip = (f, x, y, z) -> 1;
        pmw.dbz = (f, x, y, z) -> 200 + x + 10 * y + f;
        pmw.windU = (f, x, y, z) -> 10 * x + 40 * y + 2 * f;
        pmw.windV = (f, x, y, z) -> -5;
        pmw.windW = (f, x, y, z) -> x == 2 ? 9 : 0;
        Path file = pmw.write("rules_grids");
        try {
            Cm1Data data = Cm1Loader.load(file.toFile());
            // 236 is the far corner cell of frame 1, x 5 and y 3: 200 + 5 + 10 * 3 + 1.
            assertEquals(236f, Cm1Helper.sampleGrid(data.frames[1].dbz, 6, 4, 1, 1, 1, 0, false));
            // beyond the far x edge, at y 0, halfway between the frames, heading 90: (u, -v) turned a quarter
            near(new Vec3(-5, 9, 21), Cm1Helper.getWindVector(data, 0, 0.5f, 2, 0.2f, -1, 90));
            // Frame 1 at cell x 1, y 1 gives u = 10 + 40 + 2 = 52, w is 0 away from column 2, and
            // v = -5 appears negated as +5 in z, so at heading 0 the vector reads (u, w, -v).
            near(new Vec3(52, 0, 5), Cm1Helper.getWindVector(data, 1, 0, 0.4f, 0.8f, 0, 0));
            // Index 2 is past the last of the file's two frames, and the lookup returns Vec3.ZERO
            // instead of failing.
            assertEquals(Vec3.ZERO, Cm1Helper.getWindVector(data, 2, 0, 0, 0, 0, 0));

            byte[] bytes = Files.readAllBytes(file);
            // Dropping the final byte leaves the last wind grid one byte short, which the loader
            // reports as EOFException.
            Files.write(file, Arrays.copyOf(bytes, bytes.length - 1));
            assertThrows(EOFException.class, () -> Cm1Loader.load(file.toFile()));
            // Byte 6 is the low byte of the little-endian version short after the six-byte magic,
            // so the full-length file now claims version 3.
            bytes[6] = 3;
            Files.write(file, bytes);
            assertEquals("Unsupported file version: 3 (only V2 is supported)", assertThrows(IOException.class, () -> Cm1Loader.load(file.toFile())).getMessage());
        } finally {
            Files.delete(file);
        }
    }

    @Test
    void autoPicksTypeAndCapeThenTypeOnlyThenAnyFileAndCutFilesHaveNoTags() throws Exception {
        ScenarioStormTest.emptySims();
        Pmw pmw = new Pmw();
        pmw.tags = "Supercell LOW_CAPE";
        File sup = pmw.write("rules_sup").toFile();
        pmw.tags = "squall high_cape";
        byte[] sql = Files.readAllBytes(pmw.write("rules_sql"));
        // The squall file's header is 50 + 16 = 66 bytes, so keeping 60 cuts it inside the tag
        // text.
        File cut = Files.write(Path.of("config/pmweather/simulations/rules_cut.pmw"), Arrays.copyOf(sql, 60)).toFile();
        try {
            // Tags come back lower-cased, and the cut file yields an empty string rather than an
            // exception.
            assertEquals(List.of("supercell low_cape", ""), List.of(ScenarioSelector.readTags(sup), ScenarioSelector.readTags(cut)));
            // Supercell with high_cape still gets rules_sup, because a type match outranks
            // rules_sql's matching CAPE tag; squall falls back to its own type-only match.
            assertEquals(List.of("rules_sup", "rules_sup", "rules_sql"), List.of(ScenarioSelector.pickScenario("supercell", "low_cape"),
                    ScenarioSelector.pickScenario("supercell", "high_cape"), ScenarioSelector.pickScenario("squall", "low_cape")));
            // No file is tagged pulse, so any file, the tagless cut one included, may be returned;
            // ten draws check each pick stays inside the directory.
            for (int i = 0; i < 10; i++)
                assertTrue(List.of("rules_sup", "rules_sql", "rules_cut").contains(ScenarioSelector.pickScenario("pulse", "low_cape")));
        } finally {
            ScenarioStormTest.emptySims();
        }
    }

    @Test
    void radarColoursInterpolateTheShippedTablesHoldTheirEndStopsAndWeakEchoesBlendIntoTheGround() {
        Color ground = new Color(40, 80, 20);
        // At 1 dBZ the ground colour comes back unchanged, 4.5 blends it toward the table, and 80
        // holds the top end stop at white.
        assertEquals(List.of(ground, new Color(45, 105, 72), new Color(27, 188, 96), new Color(21, 197, 85), new Color(102, 212, 0), Color.WHITE),
                List.of(ColorTables.getReflectivity(1, ground), ColorTables.getReflectivity(4.5f, ground), ColorTables.getReflectivity(14, ground),
                        ColorTables.getReflectivity(15, ground), ColorTables.getReflectivity(26, ground), ColorTables.getReflectivity(80, ground)));
        assertEquals(List.of(new Color(0, 255, 0), new Color(20, 100, 20), new Color(100, 100, 100), new Color(255, 0, 0)),
                List.of(ColorTables.getVelocity(-120), ColorTables.getVelocity(-7.2f), ColorTables.getVelocity(0), ColorTables.getVelocity(120)));
    }

    @Test
    void aBoltKeepsItsShapeEachFrameGrowsFromCloudToStrikeOver120MsAndIsGoneAtTheEndOfItsLife() {
        Lightning strike = new Lightning(new Vec3(100, 64, -50), null), other = new Lightning(strike.position, null);
        // Both bolts share position and age, so any difference between their channels comes from
        // the Lightning instance alone.
        strike.ticks = other.ticks = 3;
        List<Vec3> bolt = LightningChannelGenerator.generateBolt(strike, null).worldNodes;
        assertEquals(bolt, LightningChannelGenerator.generateBolt(strike, null).worldNodes);
        assertNotEquals(bolt, LightningChannelGenerator.generateBolt(other, null).worldNodes);
        // The channel has 56 nodes, starting at height 1200 in the cloud and ending exactly on the
        // strike position.
        assertEquals(List.of(56, 1200.0, strike.position), List.of(bolt.size(), bolt.getFirst().y, bolt.getLast()));
        strike.ticks = 1;
        // One tick in, only the first 23 nodes exist, a prefix of the finished channel, so the
        // bolt grows down from the cloud.
        assertEquals(bolt.subList(0, 23), LightningChannelGenerator.generateBolt(strike, null).worldNodes);
        // At the end of its lifetime the generator returns null.
        strike.ticks = strike.lifetime;
        assertNull(LightningChannelGenerator.generateBolt(strike, null));
    }
}
