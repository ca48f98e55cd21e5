/*
 * Snaps grid coordinates to a polar lattice of 5-degree wedges and 3-cell rings, and holds a
 * static updating flag and an atomic counter.
 */
package dev.fentezo.pmweather.cm1;

import java.util.concurrent.atomic.AtomicLong;

public class RadarStateHelper {
    public static boolean isUpdating = false;
    public static final AtomicLong logCounter = new AtomicLong(0);

    public static int[] quantizeCoords(int x, int y, int resolution) {
        // Points outside the radar range or near the center are left unchanged
        double dist = Math.sqrt(x * x + y * y);
        if (dist > resolution) {
            return new int[]{x, y};
        }
        
        // Cells within 1.5 of the centre, and cells beyond the radar circle, are returned
        // unchanged.
        if (dist < 1.5) {
            return new int[]{x, y};
        }
        
        double phi = Math.atan2(y, x);
        double deltaPhi = Math.toRadians(5.0); // 5 degrees angular wedge
        double phiQuantized = Math.round(phi / deltaPhi) * deltaPhi;
        
        double deltaR = 3.0; // 3 cells radial spacing
        // For example, (4, 3) has dist 5 and phi 36.87°, which snap to r = 6 and 35°, giving (5,
        // 3).
        double rQuantized = Math.round(dist / deltaR) * deltaR;
        
        int newX = (int) Math.round(rQuantized * Math.cos(phiQuantized));
        int newY = (int) Math.round(rQuantized * Math.sin(phiQuantized));
        
        // Clamp back into radar bounds
        newX = Math.max(-resolution, Math.min(resolution, newX));
        // Rounding the radius up can push a point past ±resolution, so each axis is clamped back
        // into range.
        newY = Math.max(-resolution, Math.min(resolution, newY));
        
        return new int[]{newX, newY};
    }
}
