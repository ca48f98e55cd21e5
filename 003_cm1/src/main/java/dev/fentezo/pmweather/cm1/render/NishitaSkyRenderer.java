package dev.fentezo.pmweather.cm1.render;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.BufferUploader;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.Tesselator;
import com.mojang.blaze3d.vertex.VertexFormat;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.ShaderInstance;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;
import org.lwjgl.opengl.GL11;

/**
 * Manages the Nishita sky shader and renders it as a fullscreen background quad.
 */
public class NishitaSkyRenderer {

    /**
     * Stays null until setShader is called. render() returns false while it is null.
     */
    private static ShaderInstance nishitaShader;
    private static boolean enabled = true;

    private static final ResourceLocation MOON_TEXTURE =
        ResourceLocation.fromNamespaceAndPath("pmweathercm1", "textures/environment/moon_phases.png");

    /** Whether to use the Nishita sky renderer */
    public static boolean isEnabled() { return enabled; }
    public static void setEnabled( boolean value ) { enabled = value; }

    /** Get the shader instance */
    public static ShaderInstance getShader() { return nishitaShader; }
    public static void setShader( ShaderInstance shader ) { nishitaShader = shader; }

    /**
     * Calculate the sun direction vector from the current time of day,
     * tilted for latitude.
     */
    public static Vec3 calculateSunDir( float partialTick ) {
        Minecraft mc = Minecraft.getInstance();
        // With no level the sun points straight up.
        if (mc.level == null) return new Vec3( 0.0, 1.0, 0.0 );

        // getTimeOfDay returns 0..1 where 0 = sun straight overhead
        float sunAngle = mc.level.getTimeOfDay( partialTick );

        // Sun rises in +X (East), passes overhead, sets in -X (West)
        // Calculate unit direction vector on X-Y plane, then tilt around X axis
        // for a latitude (~25.5 deg).
        float radians = sunAngle * (float)(Math.PI * 2.0);
        // Time 0 gives (0, 1): the sun overhead. At 0.75 rawX = 1 (rising in +X), and at 0.25 rawX
        // = -1.
        double rawX = -Math.sin( radians );
        double rawY = Math.cos( radians );
        
        // Apply latitude tilt (25.56 degrees)
        double latRad = Math.toRadians( 25.56 );
        double cosLat = Math.cos( latRad );
        double sinLat = Math.sin( latRad );
        
        // The tilt rotates only Y into Z, so rawX² + rawY² stays 1. normalize() only absorbs
        // rounding.
        double tiltedY = rawY * cosLat;
        double tiltedZ = rawY * sinLat;

        return new Vec3( rawX, tiltedY, tiltedZ ).normalize();
    }

    /**
     * Returns the horizon fog color, or null outside the Overworld.
     */
    public static Vec3 getHorizonFogColor( float partialTick ) {
        Minecraft mc = Minecraft.getInstance();
        // Callers must handle null for other dimensions or when no level is loaded.
        if ( mc.level == null || mc.level.dimension() != Level.OVERWORLD ) return null;

        Vec3 sunDir = calculateSunDir( partialTick );
        float sunY = (float) sunDir.y;
        
        float overcast = mc.level.getRainLevel( partialTick );
        
        if ( sunY < -0.05f ) {
            // nightFactor ramps from 0 at sunY = -0.05 to 1 at sunY = -0.2.
            float nightFactor = Mth.clamp((-sunY - 0.05f) / 0.15f, 0f, 1f);
            // Nighttime base colors
            double r = Mth.lerp(nightFactor, 0.08, 0.05);
            double g = Mth.lerp(nightFactor, 0.12, 0.09);
            double b = Mth.lerp(nightFactor, 0.28, 0.22);
            return new Vec3( r, g, b );
        }

        // sunsetFactor is 1 at the horizon and 0 once |sunY| ≥ 0.25. At sunY 0.1 it is 0.6, giving
        // r ≈ 0.72.
        float sunsetFactor = Mth.clamp(1f - Math.abs(sunY) * 4f, 0f, 1f);
        // Daytime/Sunrise/Sunset colors
        double r = Mth.lerp(sunsetFactor, 0.38, 0.95);
        double g = Mth.lerp(sunsetFactor, 0.55, 0.5);
        double b = Mth.lerp(sunsetFactor, 0.85, 0.45);

        // Mix towards grey if overcast
        if (overcast > 0) {
            // At full rain each channel becomes 0.15·c + 0.05, so daytime red 0.38 drops to about
            // 0.107.
            r = Mth.lerp(overcast, r, r * 0.15 + 0.05);
            g = Mth.lerp(overcast, g, g * 0.15 + 0.05);
            b = Mth.lerp(overcast, b, b * 0.15 + 0.05);
        }

        return new Vec3( r, g, b );
    }

    /**
     * Returns the sun lighting color for directional lighting,
     * or null outside the Overworld.
     */
    public static Vec3 getSunLightingColor( float partialTick ) {
        Minecraft mc = Minecraft.getInstance();
        if ( mc.level == null || mc.level.dimension() != Level.OVERWORLD ) return null;

        Vec3 sunDir = calculateSunDir( partialTick );
        float sunY = (float) sunDir.y;

        // Night returns a fixed colour, and rain does not tint sun lighting.
        if (sunY < -0.05f) return new Vec3(0.4, 0.55, 0.85); // Nighttime ambient base (moonlight)

        // The factor reaches 0 once |sunY| ≥ about 0.286. Channels may exceed 1.0, up to 1.45 red
        // at the horizon.
        float sunsetFactor = Mth.clamp(1f - Math.abs(sunY) * 3.5f, 0f, 1f);
        
        // Sunlight colors (warmer near the horizon)
        double r = Mth.lerp(sunsetFactor, 1.15, 1.45);
        double g = Mth.lerp(sunsetFactor, 1.10, 0.65);
        double b = Mth.lerp(sunsetFactor, 1.00, 0.25);
        
        return new Vec3( r, g, b );
    }

    /**
     * Render the sky using the Nishita shader.
     * 
     * @param modelViewMatrix The model-view matrix
     * @param projectionMatrix The projection matrix
     * @param partialTick Partial tick for smooth rendering
     * @param camera The client camera
     * @return true if the sky was rendered
     */
    public static boolean render(
        Matrix4f modelViewMatrix,
        Matrix4f projectionMatrix,
        float partialTick,
        Camera camera
    ) {
        // Returning false signals that the sky was not drawn.
        if ( nishitaShader == null || !enabled ) return false;

        Minecraft mc = Minecraft.getInstance();
        if ( mc.level == null || mc.player == null ) return false;

        // Only render in the Overworld
        if ( mc.level.dimension() != Level.OVERWORLD ) return false;

        // Build the inverse projection-modelview matrix for ray reconstruction
        // Strip translation so the sky doesn't move with the player
        Matrix4f rotOnlyModelView = new Matrix4f( modelViewMatrix );
        // m30..m32 hold the translation in JOML's column-major layout. Zeroing them keeps only the
        // camera rotation.
        rotOnlyModelView.m30( 0.0f );
        rotOnlyModelView.m31( 0.0f );
        rotOnlyModelView.m32( 0.0f );

        Matrix4f projModelView = new Matrix4f( projectionMatrix ).mul( rotOnlyModelView );
        // Maps clip-space positions back to view directions for the sky rays.
        Matrix4f invProjModelView = new Matrix4f( projModelView ).invert();

        // Calculate sun direction and angle
        Vec3 sunDir = calculateSunDir( partialTick );
        float sunAngle = mc.level.getTimeOfDay( partialTick );

        // Set shader uniforms
        if (nishitaShader.safeGetUniform( "uInvProjModelView" ) != null) {
            nishitaShader.safeGetUniform( "uInvProjModelView" ).set( invProjModelView );
        }
        if (nishitaShader.safeGetUniform( "uSunDir" ) != null) {
            nishitaShader.safeGetUniform( "uSunDir" ).set(
                (float) sunDir.x, (float) sunDir.y, (float) sunDir.z
            );
        }
        if (nishitaShader.safeGetUniform( "uCamPos" ) != null) {
            Vec3 pos = camera.getPosition();
            nishitaShader.safeGetUniform( "uCamPos" ).set(
                (float) pos.x, (float) pos.y, (float) pos.z
            );
        }
        if (nishitaShader.safeGetUniform( "uSunAngle" ) != null) {
            nishitaShader.safeGetUniform( "uSunAngle" ).set( sunAngle );
        }

        if (nishitaShader.safeGetUniform( "uGameTime" ) != null) {
            // Wrap the game time to one day (24000 ticks) to keep float precision.
            float gameTime = (mc.level.getGameTime() % Level.TICKS_PER_DAY) + partialTick;
            nishitaShader.safeGetUniform( "uGameTime" ).set( gameTime );
        }
        if (nishitaShader.safeGetUniform( "uMieTurbidity" ) != null) {
            nishitaShader.safeGetUniform( "uMieTurbidity" ).set( 1.5f );
        }
        if (nishitaShader.safeGetUniform( "uOvercast" ) != null) {
            float rain = mc.level.getRainLevel( partialTick );
            nishitaShader.safeGetUniform( "uOvercast" ).set( rain );
        }
        if (nishitaShader.safeGetUniform( "uMoonPhase" ) != null) {
            nishitaShader.safeGetUniform( "uMoonPhase" ).set( mc.level.getMoonPhase() );
        }

        // Bind moon texture to slot 0
        RenderSystem.setShaderTexture( 0, MOON_TEXTURE );

        // Render fullscreen quad
        RenderSystem.depthMask( false );
        // The quad sits at depth 1.0 and LEQUAL lets it pass only where nothing nearer has been
        // drawn. Depth writes are off so the sky never occludes later geometry.
        RenderSystem.enableDepthTest();
        RenderSystem.depthFunc( GL11.GL_LEQUAL );
        RenderSystem.setShader( () -> nishitaShader );

        Tesselator tesselator = Tesselator.getInstance();
        BufferBuilder bufferBuilder = tesselator.begin(
            VertexFormat.Mode.QUADS,
            DefaultVertexFormat.POSITION
        );

        // Fullscreen quad at z=1 (clip space)
        bufferBuilder.addVertex( -1.0f, -1.0f, 1.0f );
        bufferBuilder.addVertex(  1.0f, -1.0f, 1.0f );
        bufferBuilder.addVertex(  1.0f,  1.0f, 1.0f );
        bufferBuilder.addVertex( -1.0f,  1.0f, 1.0f );

        // Four vertices are always added, so building the buffer has data to draw.
        BufferUploader.drawWithShader( bufferBuilder.buildOrThrow() );

        // Only depth writes are restored. Depth test and the LEQUAL function stay as set above.
        RenderSystem.depthMask( true );

        return true;
    }

}
