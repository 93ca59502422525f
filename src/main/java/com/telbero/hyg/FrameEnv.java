package com.telbero.hyg;

import java.nio.FloatBuffer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.WorldClient;
import net.minecraft.entity.Entity;
import net.minecraft.util.math.MathHelper;
import net.minecraft.util.math.Vec3d;
import net.minecraft.world.World;

import org.lwjgl.BufferUtils;
import org.lwjgl.opengl.GL11;

/**
 * Per-frame render environment shared by the foliage shaders: camera state and eye position, the
 * animation clock, and the current light / sky / wind / fog state.
 */
public final class FrameEnv {

    private FrameEnv() {}

    public static final int WORLD_WRAP = 4096;

    // ----- camera + eye position -----
    public static double camX, camY, camZ;
    public static float eyeX, eyeY, eyeZ;

    /** Player position relative to {@link #camX}/{@link #camY}/{@link #camZ}. */
    public static float playerX, playerY, playerZ;

    // ----- animation clock -----
    /** Seconds, accumulated from real-nanosecond deltas; stands still while the game is paused. */
    public static float time;

    /** Clip-space size of one screen pixel at unit distance, derived from the projection. */
    public static float pixelScale;

    // ----- sun / moon (weather-blended) -----
    public static float lightDirX, lightDirY, lightDirZ;
    public static float lightR, lightG, lightB;

    // ----- sky -----
    public static float skyR, skyG, skyB;
    /** 0..1 rain strength, 0 in dimensions without sky light. */
    public static float wetness;

    // ----- wind: direction in the horizontal plane + strength -----
    public static float windDirX, windDirZ;
    public static float windStrength;
    /** Gust drift speed (thunder may speed it up). */
    public static float gustSpeed;

    // ----- fog, mirrored from the GL fog state -----
    public static int fogMode;   // 0 = LINEAR, 1 = EXP, 2 = EXP2
    public static float fogStart, fogEnd, fogDensity;
    public static float fogR, fogG, fogB;

    /** Nanos of the last advance — delta clamped to 100ms so a long stall can't skip the animation. */
    private static long lastNanos = -1L;
    private static double animTime;

    /**
     * Snapshots everything from the current modelview / projection matrices and world state.
     */
    public static void capture(Minecraft mc, Entity view, float pt) {
        WorldClient world = mc.field_71441_e;

        // camera position, interpolated
        camX = view.field_70142_S + (view.field_70165_t - view.field_70142_S) * pt;
        camY = view.field_70137_T + (view.field_70163_u - view.field_70137_T) * pt;
        camZ = view.field_70136_U + (view.field_70161_v - view.field_70136_U) * pt;
        // This must run before captureWind, which reads time.
        advanceTime(mc);

        // eye position from the modelview: -(R^T * t)
        MAT.clear();
        GL11.glGetFloat(GL11.GL_MODELVIEW_MATRIX, MAT);
        float tx = MAT.get(12), ty = MAT.get(13), tz = MAT.get(14);
        // Column-major layout: translation is at 12..14 and rotation column j at 4j..4j+2. This
        // holds only while the modelview carries no scale.
        eyeX = -(MAT.get(0) * tx + MAT.get(1) * ty + MAT.get(2) * tz);
        eyeY = -(MAT.get(4) * tx + MAT.get(5) * ty + MAT.get(6) * tz);
        eyeZ = -(MAT.get(8) * tx + MAT.get(9) * ty + MAT.get(10) * tz);

        // pixel scale — proj[5] is the focal length
        MAT.clear();
        GL11.glGetFloat(GL11.GL_PROJECTION_MATRIX, MAT);
        // The clamps stop a degenerate projection, or a zero second factor, from dividing by zero.
        // Example: focal 1.732 with 1080 gives 2 / (1.732 × 1080) ≈ 0.00107.
        float focal = Math.max(MAT.get(5), 0.001f);
        pixelScale = 2f / (focal * Math.max(mc.field_71440_d, 1));

        // player position relative to the camera
        Entity focus = mc.field_71439_g != null ? mc.field_71439_g : view;
        playerX = (float) (focus.field_70142_S + (focus.field_70165_t - focus.field_70142_S) * pt - camX);
        playerY = (float) (focus.field_70137_T + (focus.field_70163_u - focus.field_70137_T) * pt - camY);
        playerZ = (float) (focus.field_70136_U + (focus.field_70161_v - focus.field_70136_U) * pt - camZ);

        captureLight(world, view, pt);
        captureWind(world, pt);
        captureFog();
    }

    private static void advanceTime(Minecraft mc) {
        long now = System.nanoTime();
        // The first call only records the clock, and paused frames skip the add.
        if (lastNanos >= 0 && !mc.func_147113_T()) {
            double dt = (now - lastNanos) / 1e9;
            animTime += Math.min(dt, 0.1); // clamp: a long pause stalls animations, doesn't skip them
            // Wrap well inside float precision (trig over large radians is where precision dies).
            if (animTime > 28800.0) animTime -= 28800.0;
        }
        // Updated even while paused, so resuming does not add the whole pause as one delta.
        lastNanos = now;
        time = (float) animTime;
    }

    private static void captureLight(World world, Entity view, float pt) {
        // Angle 0 puts the sun straight up, with sunX 0 and sunY 1.
        float sunAngle = world.func_72826_c(pt) * (float) (Math.PI * 2);
        float sunX = -MathHelper.func_76126_a(sunAngle);
        float sunY = MathHelper.func_76134_b(sunAngle);

        // Weather attenuation: rain dims heavily, thunder more so.
        float rain = world.func_72867_j(pt);
        float thunder = world.func_72819_i(pt);
        // Full rain and thunder leave 1 - 0.7 - 0.2 = 0.1.
        float weather = clamp01(1f - rain * 0.7f - thunder * 0.2f);

        float daylight = smoothstep(-0.04f, 0.14f, sunY) * weather;
        // warm at the horizon, neutral white overhead
        float horizon = 1f - smoothstep(0.02f, 0.5f, sunY);
        float sunR = 1f, sunG = lerp(0.96f, 0.55f, horizon), sunB = lerp(0.9f, 0.28f, horizon);

        // Moon light: fades in below the horizon, scaled by the moon phase brightness and weather.
        float moonI = smoothstep(-0.04f, 0.14f, -sunY) * weather
                * (0.35f + 0.65f * world.func_130001_d()) * 0.3f;

        // Dimensions without sky light get neither sun nor moon.
        boolean hasSky = world.field_73011_w.func_191066_m();
        if (!hasSky) { daylight = 0f; moonI = 0f; }

        // The brighter of sun and moon is the light source.
        if (daylight >= moonI) {
            lightDirX = sunX; lightDirY = sunY;
            lightR = sunR * daylight; lightG = sunG * daylight; lightB = sunB * daylight;
        } else {
            // Moonlight: cool and dark.
            lightDirX = -sunX; lightDirY = -sunY;
            lightR = 0.55f * moonI; lightG = 0.65f * moonI; lightB = 0.95f * moonI;
        }

        // tilt the direction slightly along +Z, then normalize
        float len = (float) Math.sqrt(lightDirX * lightDirX + lightDirY * lightDirY + 0.04f);
        lightDirZ = 0.2f / len;
        lightDirX /= len;
        lightDirY /= len;

        // sky color at the viewer
        Vec3d sky = world.func_72833_a(view, pt);
        skyR = (float) sky.field_72450_a;
        skyG = (float) sky.field_72448_b;
        skyB = (float) sky.field_72449_c;
        wetness = hasSky ? rain : 0f;
    }

    private static void captureFog() {
        int mode = GL11.glGetInteger(GL11.GL_FOG_MODE);
        // Any mode other than EXP or EXP2 is reported as linear.
        fogMode = mode == GL11.GL_EXP ? 1 : mode == GL11.GL_EXP2 ? 2 : 0;
        fogStart = GL11.glGetFloat(GL11.GL_FOG_START);
        fogEnd = GL11.glGetFloat(GL11.GL_FOG_END);
        fogDensity = GL11.glGetFloat(GL11.GL_FOG_DENSITY);
        FOG_COLOR.clear();
        GL11.glGetFloat(GL11.GL_FOG_COLOR, FOG_COLOR);
        fogR = FOG_COLOR.get(0);
        fogG = FOG_COLOR.get(1);
        fogB = FOG_COLOR.get(2);
    }

    private static void captureWind(World world, float pt) {
        GrassConfig.WindSettings cfg = GrassConfig.wind;
        float t = time;
        // Slowly wandering heading.
        float dir = 0.6f + 0.45f * MathHelper.func_76126_a(t * 0.011f) + 0.2f * MathHelper.func_76126_a(t * 0.037f + 1.3f);
        windDirX = MathHelper.func_76134_b(dir);
        windDirZ = MathHelper.func_76126_a(dir);

        float s = cfg.strength * (0.85f + 0.15f * MathHelper.func_76126_a(t * 0.05f));
        if (cfg.weatherAffectsWind) {
            // Full rain and thunder scale the strength by 2.6.
            s *= 1f + world.func_72867_j(pt) * 0.7f + world.func_72819_i(pt) * 0.9f;
        }
        windStrength = s;
        // Full thunder makes gusts 1.8 times as fast.
        gustSpeed = cfg.gustSpeed * (1f + world.func_72819_i(pt) * 0.8f);
    }

    /** Wraps a world block coordinate into [0, {@link #WORLD_WRAP}). */
    public static float wrap(int blockCoord) {
        // floorMod keeps negative values in range, so -1 maps to 4095.
        return Math.floorMod(blockCoord, WORLD_WRAP);
    }

    // Shared static math helpers.

    static float clamp01(float v) {
        return v < 0f ? 0f : v > 1f ? 1f : v;
    }

    static float lerp(float a, float b, float t) {
        return a + (b - a) * t;
    }

    /**
     * e0 must differ from e1: equal edges divide by zero, and the resulting NaN passes through
     * clamp01 unchanged. Reversed edges give a falling curve.
     */
    static float smoothstep(float e0, float e1, float x) {
        float t = clamp01((x - e0) / (e1 - e0));
        return t * t * (3f - 2f * t);
    }

    /**
     * These are shared scratch buffers, so capture must run on the GL thread, one call at a time.
     */
    private static final FloatBuffer MAT = BufferUtils.createFloatBuffer(16);
    private static final FloatBuffer FOG_COLOR = BufferUtils.createFloatBuffer(16);
}
