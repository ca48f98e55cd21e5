/*
 * Builds a colour gradient from a line-oriented, tag-style colour table read from a file or a
 * classpath resource. Each line containing "colors" sets the pending RGB(A) colour, each line
 * containing "position" sets the pending position, and a "</Object>" line adds them as one control
 * point. After loading, the points are sorted by position. getColor then linearly interpolates
 * RGBA between the two points around a normalized value. Load errors are logged rather than
 * thrown.
 */
package dev.fentezo.pmweather.cm1;

import dev.fentezo.pmweather.PMWeather;

import java.awt.Color;
import java.io.BufferedReader;
import java.io.FileReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class CustomColorTable {
    /**
     * Points are ordered by position only; Collections.sort is stable, so points at equal
     * positions keep file order.
     */
    public static class ControlPoint implements Comparable<ControlPoint> {
        public float position;
        public Color color;

        public ControlPoint(float position, Color color) {
            this.position = position;
            this.color = color;
        }

        @Override
        public int compareTo(ControlPoint o) {
            return Float.compare(this.position, o.position);
        }
    }

    /**
     * Sorted ascending by position once a load completes.
     */
    private final List<ControlPoint> points = new ArrayList<>();

    public boolean isEmpty() {
        return points.isEmpty();
    }

    /**
     * Never throws; on any parse or I/O error it logs and returns the table with whatever points
     * were added before the error.
     */
    public static CustomColorTable load(String filePath) {
        CustomColorTable table = new CustomColorTable();
        try (BufferedReader reader = new BufferedReader(new FileReader(filePath))) {
            String line;
            Color curColor = null;
            Float curPos = null;
            Color lastColor = Color.BLACK;
            while ((line = reader.readLine()) != null) {
                line = line.trim();
                if (line.contains("colors")) {
                    // Tags are stripped, leaving the text content; "<colors>255 128 0</colors>"
                    // becomes "255 128 0", which gives RGB 255,128,0 with alpha 255.
                    String colorsStr = line.replaceAll("<[^>]*>", "").trim();
                    String[] parts = colorsStr.split("\\s+");
                    // Fewer than three numbers leave the pending colour unchanged. Values outside
                    // 0..255 make Color throw, which ends the load.
                    if (parts.length >= 3) {
                        int r = Integer.parseInt(parts[0]);
                        int g = Integer.parseInt(parts[1]);
                        int b = Integer.parseInt(parts[2]);
                        int a = parts.length >= 4 ? Integer.parseInt(parts[3]) : 255;
                        curColor = new Color(r, g, b, a);
                    }
                } else if (line.contains("position")) {
                    String posStr = line.replaceAll("<[^>]*>", "").trim();
                    curPos = Float.parseFloat(posStr);
                } else if (line.contains("</Object>")) {
                    // An object with neither field is skipped. A missing position defaults to 0. A
                    // missing colour becomes black at position ≥ 0.99, otherwise the previous
                    // point's colour, which is black for the first point.
                    if (curPos != null || curColor != null) {
                        float posVal = curPos != null ? curPos : 0f;
                        Color colVal = curColor != null ? curColor : (posVal >= 0.99f ? Color.BLACK : lastColor);
                        table.points.add(new ControlPoint(posVal, colVal));
                        lastColor = colVal;
                        // The pending values are cleared so the next object starts empty.
                        curColor = null;
                        curPos = null;
                    }
                }
            }
            Collections.sort(table.points);
        } catch (Exception e) {
            PMWeather.LOGGER.error("Failed to load colortable " + filePath, e);
        }
        return table;
    }

    /**
     * Same parsing as load, but from a classpath resource. A missing resource yields a null
     * stream, which makes InputStreamReader throw a NullPointerException; that is logged and an
     * empty table is returned.
     */
    public static CustomColorTable loadFromResource(String resourcePath) {
        CustomColorTable table = new CustomColorTable();
        try (InputStream is = CustomColorTable.class.getResourceAsStream(resourcePath);
             BufferedReader reader = new BufferedReader(new InputStreamReader(is))) {
            String line;
            Color curColor = null;
            Float curPos = null;
            Color lastColor = Color.BLACK;
            while ((line = reader.readLine()) != null) {
                line = line.trim();
                if (line.contains("colors")) {
                    String colorsStr = line.replaceAll("<[^>]*>", "").trim();
                    String[] parts = colorsStr.split("\\s+");
                    if (parts.length >= 3) {
                        int r = Integer.parseInt(parts[0]);
                        int g = Integer.parseInt(parts[1]);
                        int b = Integer.parseInt(parts[2]);
                        int a = parts.length >= 4 ? Integer.parseInt(parts[3]) : 255;
                        curColor = new Color(r, g, b, a);
                    }
                } else if (line.contains("position")) {
                    String posStr = line.replaceAll("<[^>]*>", "").trim();
                    curPos = Float.parseFloat(posStr);
                } else if (line.contains("</Object>")) {
                    if (curPos != null || curColor != null) {
                        float posVal = curPos != null ? curPos : 0f;
                        Color colVal = curColor != null ? curColor : (posVal >= 0.99f ? Color.BLACK : lastColor);
                        table.points.add(new ControlPoint(posVal, colVal));
                        lastColor = colVal;
                        curColor = null;
                        curPos = null;
                    }
                }
            }
            Collections.sort(table.points);
        } catch (Exception e) {
            PMWeather.LOGGER.error("Failed to load colortable resource " + resourcePath, e);
        }
        return table;
    }

    public Color getColor(float norm) {
        if (points.isEmpty()) return Color.BLACK;
        // A linear scan finds the last point at or below norm and the first point at or above it.
        norm = Math.max(0f, Math.min(1f, norm));
        ControlPoint lower = null;
        ControlPoint upper = null;
        for (ControlPoint p : points) {
            if (p.position <= norm) lower = p;
            if (p.position >= norm && upper == null) upper = p;
        }
        // Values below the first point or above the last one take the colour of the nearest end
        // point.
        if (lower == null) return upper != null ? upper.color : Color.BLACK;
        if (upper == null) return lower.color;
        if (lower == upper) return lower.color;

        // For example, with red (255,0,0) at 0.2, blue (0,0,255) at 0.6 and norm 0.3: t = 0.25, so
        // the result is (191,0,64).
        float t = (norm - lower.position) / (upper.position - lower.position);
        int r = Math.round(lower.color.getRed() + t * (upper.color.getRed() - lower.color.getRed()));
        int g = Math.round(lower.color.getGreen() + t * (upper.color.getGreen() - lower.color.getGreen()));
        int b = Math.round(lower.color.getBlue() + t * (upper.color.getBlue() - lower.color.getBlue()));
        int a = Math.round(lower.color.getAlpha() + t * (upper.color.getAlpha() - lower.color.getAlpha()));
        return new Color(r, g, b, a);
    }
}
