/*
 * Exports at most one laser beam, the local player's, as static shader fields: an active flag,
 * origin, unit direction, length, power and RGB color. update checks the hands in
 * InteractionHand.values() order and uses the first active pointer it finds. When no pointer is
 * active, only the flag is cleared and the other fields keep their last values. The origin is
 * based on the render camera position, and reach comes from LaserPointerItem.getDistance instead
 * of a fixed power ratio.
 */
package dev.fentezo.pmweather.cm1.beacon;

import dev.fentezo.pmweather.cm1.item.LaserPointerItem;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;

public class LaserHandler {
    public static int laserActive = 0; // 0 = inactive, 1 = active
    public static final float[] laserOrigin = new float[3];
    public static final float[] laserDir = new float[3];
    public static float laserLength = 0;
    public static final float[] laserColor = new float[3];
    /**
     * Starts at 1000, then holds the power of the last active pointer; it is not reset when the
     * laser turns off.
     */
    public static float laserPower = 1000.0f;

    public static void update(Minecraft mc) {
        if (mc.level == null || mc.player == null) {
            laserActive = 0;
            return;
        }

        LocalPlayer player = mc.player;
        for (InteractionHand hand : InteractionHand.values()) {
            ItemStack stack = player.getItemInHand(hand);
            if (stack.getItem() instanceof LaserPointerItem && LaserPointerItem.isActive(stack)) {
                // Camera pos for origin calculation
                Vec3 eyePos = mc.gameRenderer.getMainCamera().getPosition();
                // The origin uses the camera position, which keeps the beam tied to the rendered
                // viewpoint, while the direction still comes from the player's view vector at
                // partial tick 1.0.
                Vec3 lookDir = player.getViewVector(1.0f).normalize();
                Vec3 up = new Vec3(0, 1, 0);
                Vec3 right = lookDir.cross(up);
                // When the view is nearly vertical, the cross product with world up has almost no
                // length, so world +X is used as right instead of normalizing a near-zero vector.
                if (right.lengthSqr() < 0.001) {
                    right = new Vec3(1, 0, 0);
                } else {
                    right = right.normalize();
                }
                Vec3 realUp = right.cross(lookDir).normalize();

                // Hand anchor: 0.24 below eye level; main hand side offset = 0.38, off hand = -0.38
                double sideOffset = (hand == InteractionHand.MAIN_HAND) ? 0.38 : -0.38;
                Vec3 handPos = eyePos.add(right.scale(sideOffset)).add(realUp.scale(-0.24)).add(lookDir.scale(0.42));

                float power = LaserPointerItem.getPower(stack);
                float maxDist = LaserPointerItem.getDistance(power);

                // Aiming from the eye rather than the hand makes the beam from the hand anchor
                // converge on the line of sight at maxDist.
                Vec3 targetPos = eyePos.add(lookDir.scale(maxDist));
                Vec3 beamDir = targetPos.subtract(handPos).normalize();
                float beamLen = (float) targetPos.distanceTo(handPos);

                float[] col = LaserPointerItem.getColor(stack);

                laserActive = 1;
                laserOrigin[0] = (float) handPos.x;
                laserOrigin[1] = (float) handPos.y;
                laserOrigin[2] = (float) handPos.z;

                laserDir[0] = (float) beamDir.x;
                laserDir[1] = (float) beamDir.y;
                laserDir[2] = (float) beamDir.z;

                laserLength = beamLen;
                laserPower = power;

                laserColor[0] = col[0];
                laserColor[1] = col[1];
                laserColor[2] = col[2];
                // Returning here means a second active pointer in a later hand is never exported.
                return;
            }
        }

        laserActive = 0;
    }
}
