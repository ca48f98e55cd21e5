/*
 * Overrides three color lookups in ColorTables with colors from gradient tables that are loaded
 * once, when the class initializes. Each handler runs at the head of its target, and setting a
 * return value cancels the original method. If a table is empty, the handler returns without
 * setting anything, so the original lookup runs. Low reflectivity values and warm or out-of-range
 * IR values are blended toward a default color or black with lerpColor instead of jumping straight
 * to the table color.
 */
package dev.fentezo.pmweather.cm1.mixin;

import dev.fentezo.pmweather.cm1.CustomColorTable;
import dev.fentezo.pmweather.util.ColorTables;

import java.awt.Color;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(value = ColorTables.class, remap = false)
public class ColorTablesMixin {

    /**
     * These static tables are shared by the handlers below, and each handler checks isEmpty before
     * use, so an empty table leaves the original method in charge.
     */
    private static final CustomColorTable RADAR_TABLE = CustomColorTable.loadFromResource("/assets/pmweathercm1/colortables/metlgx_des.ct");
    private static final CustomColorTable VELOCITY_TABLE = CustomColorTable.loadFromResource("/assets/pmweathercm1/colortables/gr3v2vel.ct");
    private static final CustomColorTable IR_TABLE = CustomColorTable.loadFromResource("/assets/pmweathercm1/colortables/satellite_ir.ct");

    /**
     * Blends each channel linearly, rounds to the nearest integer and forces alpha to 255. For
     * example, t = 0 gives c1, t = 1 gives c2, and t = 0.5 between (0,0,0) and (200,100,50) gives
     * (100,50,25).
     */
    private static Color lerpColor(float t, Color c1, Color c2) {
        int r = Math.round(c1.getRed() + t * (c2.getRed() - c1.getRed()));
        int g = Math.round(c1.getGreen() + t * (c2.getGreen() - c1.getGreen()));
        int b = Math.round(c1.getBlue() + t * (c2.getBlue() - c1.getBlue()));
        return new Color(r, g, b, 255);
    }

    @Inject(method = "getReflectivity", at = @At("HEAD"), cancellable = true)
    private static void onGetReflectivity(float value, Color defaultColor, CallbackInfoReturnable<Color> cir) {
        // Below 1.5 the caller's default color is returned and the table is never consulted, even
        // when it is empty.
        if (value < 1.5f) {
            cir.setReturnValue(defaultColor);
            return;
        }

        if (!RADAR_TABLE.isEmpty()) {
            float norm = (value + 30f) / 120f; // -30 to 90
            Color c = RADAR_TABLE.getColor(norm);
            if (value < 15.0f) {
                // Between 1.5 and 15 the table color fades in from the default: a value of 8.25
                // gives t = 0.5, an even mix, and values from 15 up use the table color unchanged.
                float t = (value - 1.5f) / 13.5f;
                c = lerpColor(t, defaultColor, c);
            }
            cir.setReturnValue(c);
        }
    }

    @Inject(method = "getVelocity", at = @At("HEAD"), cancellable = true)
    private static void onGetVelocity(float value, CallbackInfoReturnable<Color> cir) {
        if (!VELOCITY_TABLE.isEmpty()) {
            // Maps -90 to 0 and 90 to 1, so a value of 0 reads the middle of the table; values
            // outside that span are passed to getColor without clamping.
            float norm = (value + 90f) / 180f; // -90 to 90
            cir.setReturnValue(VELOCITY_TABLE.getColor(norm));
        }
    }

    @Inject(method = "getIR", at = @At("HEAD"), cancellable = true)
    private static void onGetIR(float value, CallbackInfoReturnable<Color> cir) {
        if (!IR_TABLE.isEmpty()) {
            if (value >= -95f && value <= 20f) {
                float norm = (value + 90f) / 120f;
                // Values from -95 to -90 give a negative norm that this clamp raises to 0, so that
                // whole range shares the table's first color.
                norm = Math.max(0f, Math.min(1f, norm));
                Color c = IR_TABLE.getColor(norm);
                if (value > 0.0f) {
                    // Above 0 the color fades toward black: a value of 10 gives t = 0.5, and a
                    // value of 20 gives t = 0, pure black.
                    float t = Math.max(0.0f, Math.min(1.0f, (20.0f - value) / 20.0f));
                    c = lerpColor(t, Color.BLACK, c);
                }
                cir.setReturnValue(c);
            } else if (value < 100f) {
                cir.setReturnValue(Color.BLACK);
            } else {
                // From 100 up, the value is rescaled to dbz (100 gives 10, 150 gives 30), divided
                // by 95, raised to the 0.55 power and inverted, so higher values read lower in the
                // table; at 312.5 and above the position is 0. Below dbz 30 the result is blended
                // up from black.
                float dbz = 10f + (value - 100f) / 2.5f;
                float norm = (float) Math.pow(dbz / 95f, 0.55f);
                norm = 1.0f - Math.max(0f, Math.min(1f, norm));
                Color c = IR_TABLE.getColor(norm);
                if (dbz < 30.0f) {
                    float t = (dbz - 10.0f) / 20.0f;
                    c = lerpColor(t, Color.BLACK, c);
                }
                cir.setReturnValue(c);
            }
        }
    }
}
