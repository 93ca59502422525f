package com.telbero.hyg;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.ByteBuffer;
import java.nio.FloatBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.WorldClient;
import net.minecraft.client.renderer.OpenGlHelper;
import net.minecraft.client.renderer.culling.ICamera;
import net.minecraft.util.math.AxisAlignedBB;
import net.minecraft.util.math.ChunkPos;
import net.minecraft.world.World;
import net.minecraft.world.chunk.Chunk;

import org.lwjgl.BufferUtils;
import org.lwjgl.opengl.ARBInstancedArrays;
import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL15;
import org.lwjgl.opengl.GL20;
import org.lwjgl.opengl.GL31;

/**
 * Shared engine for instanced vegetation renderers: shader loading, the template
 * VBO, the per-chunk instance cache, view-distance and frustum culling, the chunk
 * rebuild budget, uniform upload and the draw pass.
 *
 * The subclass supplies its shader program name, template and draw mode, builds
 * each chunk's per-instance buffer (its own placement/colour logic), declares its
 * per-instance vertex attributes, and resolves any extra custom uniforms.
 */
public abstract class AbstractVegetationRenderer {

    /** Matches a {@code #include "file.glsl"} directive. */
    private static final Pattern INCLUDE =
            Pattern.compile("^\\s*#include\\s+\"([^\"]+)\"\\s*$");

    /**
     * Every shader path and every #include target resolves under this classpath directory; an
     * include is not relative to the file that includes it.
     */
    private static final String SHADER_DIR = "assets/hyg/shaders/";

    // ---------------------------------------------------------------- subclass

    /** Whether this renderer is enabled. */
    public abstract boolean isEnabled();

    /** Shader asset name without extension, e.g. {@code "grass"} -> grass.vert/.frag. */
    protected abstract String getShaderName();

    /** GL primitive mode used to draw the template. */
    protected abstract int getDrawMode();

    /** Fill the template vertex data; return the number of vertices per element. */
    protected abstract int buildTemplate(List<float[]> outVerts);

    /** Number of template elements per instance. */
    protected abstract int getElementCount();

    /** Minimum element density reached at the end of the LOD range. */
    protected abstract float getMinDensity();

    /**
     * Vertical height of a placed plant, used to size a chunk's cull column above
     * the highest recorded ground y.
     */
    protected abstract float getMaxPlantHeight();

    /** How far instances on this chunk can hang BELOW their ground y, to extend
     *  the cull column downward.
     *  Defaults to 0 (plants only stand on the ground). */
    protected float getMaxHangDepth() { return 0.0F; }

    /** Resolve every non-common uniform location from the active {@link #programId}. */
    protected abstract void resolveLocations();

    /** Upload the subclass's custom uniforms each frame (no-ops when unresolved). */
    protected abstract void uploadCustomUniforms();

    /** Set the per-instance vertex attrib pointers for the VBO currently bound to
     *  {@link OpenGlHelper#field_176089_P}. Count/byte-layout is the subclass's own. */
    protected abstract void bindInstanceAttribs();

    /** Disable the per-instance attribs enabled by {@link #bindInstanceAttribs}. */
    protected abstract void unbindInstanceAttribs();

    /**
     * Build this chunk's instance buffer into {@code buf} and return the instance count.
     * <strong>Must record the y of every surface block it visits with
     * {@code chunk.includeY(..)}</strong> — the cull column derives only from the
     * included y range.
     */
    protected abstract int buildChunk(World world, Chunk chunk, FloatBuffer buf,
                                      VegetationChunk outChunk);

    /** Floats written per instance by {@link #buildChunk} (the per-instance
     *  stride), used to size the reusable scratch buffer. */
    protected abstract int getFloatsPerInstance();

    // ------------------------------------------------------------------- fields

    /** Starting capacity; {@link #rebuild} grows it on demand. */
    private static FloatBuffer scratch = BufferUtils.createFloatBuffer(64 * 1024);

    /**
     * -1 means no GL object exists yet; reload() checks for -1 before releasing each one.
     */
    protected int programId = -1;
    protected boolean isSupported = false;
    /**
     * Keeps init() from recompiling a broken shader every frame; only reload() clears it.
     */
    private boolean initFailed = false;
    private int vboTemplate = -1;
    private int elementCount = 1;
    private int vertsPerElement = 1;

    /**
     * Keyed by the long from ChunkPos.func_77272_a(cx, cz); every lookup and removal must build
     * its key the same way.
     */
    protected final Map<Long, VegetationChunk> chunkCache = new HashMap<>(512);
    /**
     * Refilled from scratch on every render() call, so a chunk left out by the build budget is
     * simply queued again next frame.
     */
    private final List<VegetationChunk> buildQueue = new ArrayList<>();

    /** Location of the template attribute "aTemplate", bound to 0 before linking in {@link #init()}. */
    protected int attribTemplate = -1;

    // ---- common uniforms, -1 when absent from a given program ----
    private int uGameTime, uLightMap, uRenderDistance, uFogParams, uFogColor;
    private int uLightDir, uLightColor, uSkyColor, uWetness, uWindParams, uEyePos;
    private int uPlayerPos, uPixelScale, uLodParams, uElementCount, uChunkOffset;
    private int uChunkOrigin, uTrampleMap;

    /**
     * The next render() recompiles the program and rebuilds the template. Clearing initFailed lets
     * a shader that failed before be tried again.
     */
    public void reload() {
        if (vboTemplate != -1) { OpenGlHelper.func_176074_g(vboTemplate); vboTemplate = -1; }
        if (programId != -1)  { OpenGlHelper.func_153187_e(programId); programId = -1; }
        isSupported = false;
        initFailed = false;
        clear();
    }

    public void clear() {
        // Each chunk is disposed before the map is cleared so its instance buffer is released
        // rather than dropped with the entry.
        for (VegetationChunk c : chunkCache.values()) c.dispose();
        chunkCache.clear();
        buildQueue.clear();
    }

    public void onChunkUnload(int cx, int cz) {
        VegetationChunk c = chunkCache.remove(ChunkPos.func_77272_a(cx, cz));
        // An uncached chunk is a no-op.
        if (c != null) c.dispose();
    }

    public void markChunkDirty(int cx, int cz) {
        VegetationChunk c = chunkCache.get(ChunkPos.func_77272_a(cx, cz));
        // Only chunks already cached are flagged; a chunk first seen later is built from scratch
        // anyway.
        if (c != null) c.dirty = true;
    }

    // ------------------------------------------------------------------- init

    private void init() {
        // Does nothing after a success or a failure, so render() can call it every frame.
        if (programId != -1 || initFailed) return;

        String name = getShaderName();
        int vert = createShader(SHADER_DIR + name + ".vert", GL20.GL_VERTEX_SHADER, "HYG_VERTEX");
        int frag = createShader(SHADER_DIR + name + ".frag", GL20.GL_FRAGMENT_SHADER, "HYG_FRAGMENT");
        // If either stage failed, release whichever one did compile so neither shader object
        // leaks.
        if (vert == 0 || frag == 0) {
            if (vert != 0) OpenGlHelper.func_153180_a(vert);
            if (frag != 0) OpenGlHelper.func_153180_a(frag);
            initFailed = true;
            return;
        }

        programId = OpenGlHelper.func_153183_d();
        OpenGlHelper.func_153178_b(programId, vert);
        OpenGlHelper.func_153178_b(programId, frag);
        // The template attribute aTemplate is bound to location 0 before linking.
        GL20.glBindAttribLocation(programId, 0, "aTemplate");
        // The link must come after the attribute binding; a binding made later only takes effect
        // at the next link.
        OpenGlHelper.func_153179_f(programId);
        OpenGlHelper.func_153180_a(vert);
        OpenGlHelper.func_153180_a(frag);

        // On a link failure the program is dropped and initFailed blocks further attempts until
        // reload().
        if (GL20.glGetProgrami(programId, GL20.GL_LINK_STATUS) == GL11.GL_FALSE) {
            HygLog.error("Shader link error (" + name + "): "
                    + GL20.glGetProgramInfoLog(programId, 32768));
            OpenGlHelper.func_153187_e(programId);
            programId = -1;
            initFailed = true;
            return;
        }

        attribTemplate = GL20.glGetAttribLocation(programId, "aTemplate");

        // Each location is -1 when the program has no such active uniform; uploadCommonUniforms
        // skips those.
        uGameTime = loc("GameTime");
        uLightMap = loc("LightMap");
        uRenderDistance = loc("RenderDistance");
        uFogParams = loc("FogParams");
        uFogColor = loc("FogColor");
        uLightDir = loc("LightDir");
        uLightColor = loc("LightColor");
        uSkyColor = loc("SkyColor");
        uWetness = loc("Wetness");
        uWindParams = loc("WindParams");
        uEyePos = loc("EyePos");
        uPlayerPos = loc("PlayerPos");
        uPixelScale = loc("PixelScale");
        uLodParams = loc("LodParams");
        uElementCount = loc("ElementCount");
        uChunkOffset = loc("ChunkOffset");
        uChunkOrigin = loc("ChunkOrigin");
        uTrampleMap = loc("TrampleMap");
        // Runs while programId holds the linked program, so the subclass's loc()/attrib() calls
        // query that program.
        resolveLocations();

        // --- Template VBO: aTemplate = 4 floats per vertex ---
        List<float[]> verts = new ArrayList<>();
        // The template must hold elementCount * vertsPerElement vertices, grouped element by
        // element, because the draw uses only the first N elements. Example: 16 elements of 6
        // vertices gives 96 entries, and drawing 5 elements uses the first 30. Each entry needs at
        // least 4 floats; only the first 4 are read.
        vertsPerElement = buildTemplate(verts);
        elementCount = getElementCount();

        // 4 floats per vertex, e.g. 96 vertices -> 384 floats.
        FloatBuffer data = BufferUtils.createFloatBuffer(verts.size() * 4);
        for (float[] v : verts) data.put(v, 0, 4);
        data.flip();
        vboTemplate = OpenGlHelper.func_176073_e();
        OpenGlHelper.func_176072_g(OpenGlHelper.field_176089_P, vboTemplate);
        GL15.glBufferData(GL15.GL_ARRAY_BUFFER, data, GL15.GL_STATIC_DRAW);
        OpenGlHelper.func_176072_g(OpenGlHelper.field_176089_P, 0);

        // Set only after the template has been uploaded; a failed init leaves it false.
        isSupported = true;
    }

    protected final int loc(String uniform) {
        return GL20.glGetUniformLocation(programId, uniform);
    }

    protected final int attrib(String name) {
        return GL20.glGetAttribLocation(programId, name);
    }

    // ----------------------------------------------------------------- render

    public void render(ICamera frustum) {
        init();
        if (!isSupported) return;

        Minecraft mc = Minecraft.func_71410_x();
        WorldClient world = mc.field_71441_e;

        float renderDist = GrassConfig.grass.renderDistance;
        // Density starts tapering before the render distance ends.
        float lodEnd = renderDist * 0.9F;
        // Example: renderDistance 64 and lodBias 1 give lodEnd 57.6 and lodStart max(6, 7.68) =
        // 7.68. With renderDistance 20, lodEnd is 18 and lodStart is 6. The 0.95 cap keeps
        // lodStart below lodEnd so the smoothstep range is never empty.
        float lodStart = Math.min(Math.max(6.0F, renderDist * 0.12F * GrassConfig.grass.lodBias), lodEnd * 0.95F);
        float minDensity = getMinDensity();
        double eyeWX = FrameEnv.camX + FrameEnv.eyeX;
        double eyeWY = FrameEnv.camY + FrameEnv.eyeY;
        double eyeWZ = FrameEnv.camZ + FrameEnv.eyeZ;
        // Floor before the shift so negative positions land in the correct chunk: x = -0.5 floors
        // to -1 and lands in chunk -1.
        int pX = (int) Math.floor(eyeWX) >> 4;
        int pZ = (int) Math.floor(eyeWZ) >> 4;
        int radius = (int) Math.ceil(renderDist / 16.0F);
        // Example: renderDistance 64 gives radius 4 and disposal 7. Chunks between those rings
        // keep their buffers, so pacing near the edge does not rebuild them.
        int disposal = radius + 3;
        // Dispose cached chunks a little beyond the render distance (keeps GPU memory + chunk map tidy)
        Iterator<Map.Entry<Long, VegetationChunk>> it = chunkCache.entrySet().iterator();
        // Entries are removed through the iterator; removing through the map while iterating would
        // throw ConcurrentModificationException.
        while (it.hasNext()) {
            VegetationChunk c = it.next().getValue();
            // The disposal test uses a square in chunk units, while visibility below uses a
            // circular distance.
            if (Math.abs(c.chunkX - pX) > disposal || Math.abs(c.chunkZ - pZ) > disposal) {
                c.dispose();
                it.remove();
            }
        }

        // Cull column extended down by this subclass's hang depth — instances may hang below their ground y.
        List<VegetationChunk> visible = new ArrayList<>();
        buildQueue.clear();
        float hang = getMaxHangDepth();
        float plantH = getMaxPlantHeight();
        for (int x = -radius; x <= radius; x++) {
            for (int z = -radius; z <= radius; z++) {
                int cx = pX + x, cz = pZ + z;
                // Horizontal distance eye->chunk, compared squared against the squared radius.
                double minX = cx << 4, minZ = cz << 4;
                // Distance from the eye to the nearest edge of the chunk's 16-wide footprint, 0
                // when the eye is inside it on that axis. Example: minX 32 and eye x 50 give 50 -
                // 48 = 2.
                double hdx = Math.max(0.0, Math.max(minX - eyeWX, eyeWX - (minX + 16)));
                double hdz = Math.max(0.0, Math.max(minZ - eyeWZ, eyeWZ - (minZ + 16)));
                // Compared squared so rejected chunks never pay for a sqrt.
                if (hdx * hdx + hdz * hdz > renderDist * renderDist) continue;

                long key = ChunkPos.func_77272_a(cx, cz);
                VegetationChunk c = chunkCache.get(key);
                if (c == null) {
                    // Only allocate for chunks that are actually loaded — prevents phantom cache entries
                    if (world.func_72863_F().func_186026_b(cx, cz) == null) continue;
                    c = new VegetationChunk(cx, cz);
                    chunkCache.put(key, c);
                }

                // The real 3D cull column derived from the column already built.
                //  Before its first build, cover the full world height so an unbuilt chunk is never
                // wrongly culled.
                double minY = c.built ? c.minY - hang : 0;
                double maxY = c.built ? c.maxY + plantH : 256;
                double vdy = Math.max(0.0, Math.max(minY - eyeWY, eyeWY - maxY));
                c.nearDist = (float) Math.sqrt(hdx * hdx + hdz * hdz + vdy * vdy); // Near 3D distance (build priority + skip decision)
                // Adding the vertical gap can drop a chunk far above or below the eye even when
                // its horizontal distance passes.
                if (c.nearDist > renderDist) continue;

                // Queued before the frustum test, so chunks behind the camera still get built.
                if ((!c.built || c.dirty) && isReadyToBuild(world, cx, cz)) buildQueue.add(c);
                // Frustum: only a chunk we KNOW is empty can be skipped.
                if (c.built && c.instanceCount == 0 && !c.dirty) continue;
                // A null frustum disables frustum culling.
                if (frustum != null && !frustum.func_78546_a(
                        new AxisAlignedBB(minX, minY, minZ, minX + 16, maxY, minZ + 16))) continue;
                visible.add(c);
            }
        }

        // Nearest chunks rebuild first.
        if (!buildQueue.isEmpty()) {
            // Nearest first. A budget of 0 or less rebuilds nothing this frame.
            buildQueue.sort((a, b) -> Float.compare(a.nearDist, b.nearDist));
            int budget = GrassConfig.performance.chunkBuildsPerFrame;
            for (int i = 0; i < buildQueue.size() && i < budget; i++)
                rebuild(world, buildQueue.get(i));
        }

        // ------------------------------------- GL state for the draw pass
        OpenGlHelper.func_153161_d(programId);
        // Uniforms are set after the program is bound, because glUniform writes to the current
        // program.
        uploadCommonUniforms(renderDist, lodStart, lodEnd, minDensity);
        uploadCustomUniforms();
        OpenGlHelper.func_176072_g(OpenGlHelper.field_176089_P, vboTemplate);
        GL20.glEnableVertexAttribArray(attribTemplate);
        GL20.glVertexAttribPointer(attribTemplate, 4, GL11.GL_FLOAT, false,
                4 * Float.BYTES, 0L);
        // The template attrib advances per vertex, not per instance.
        ARBInstancedArrays.glVertexAttribDivisorARB(attribTemplate, 0);

        int mode = getDrawMode();
        for (VegetationChunk c : visible) {
            if (!c.built || c.instanceCount == 0) continue;
            // Instance-side LOD: draw fewer elements with distance. nearDist = 3D
            // eye->chunk, so this works vertically too. Keeps a margin above the
            // LOD density so the shader can fade out the spare elements.
            float keep = lodKeep(c.nearDist, lodStart, lodEnd, minDensity) * 1.12F;
            int elements = Math.min(elementCount, (int) Math.ceil(keep * elementCount) + 1);
            if (elements <= 0) continue;

            // Chunk-local offset relative to the camera for precision; ChunkOrigin
            // passes the wrapped world-XZ origin of the chunk.
            if (uChunkOffset >= 0) {
                GL20.glUniform3f(uChunkOffset,
                        (float) ((c.chunkX << 4) - FrameEnv.camX),
                        (float) -FrameEnv.camY,
                        (float) ((c.chunkZ << 4) - FrameEnv.camZ));
            }
            if (uChunkOrigin >= 0) {
                GL20.glUniform2f(uChunkOrigin, FrameEnv.wrap(c.chunkX << 4), FrameEnv.wrap(c.chunkZ << 4));
            }

            OpenGlHelper.func_176072_g(OpenGlHelper.field_176089_P, c.vboId);
            // Must follow binding c.vboId, because each attribute pointer captures the array
            // buffer bound at the time it is set.
            bindInstanceAttribs();
            // The vertex count covers only the first `elements` elements of the template for every
            // instance.
            GL31.glDrawArraysInstanced(mode, 0,
                    elements * vertsPerElement, c.instanceCount);
        }

        // Reset to default (0) divisors and disable vertex arrays to prevent leaking state into other batches
        unbindInstanceAttribs();
        GL20.glDisableVertexAttribArray(attribTemplate);
        OpenGlHelper.func_176072_g(OpenGlHelper.field_176089_P, 0);
        OpenGlHelper.func_153161_d(0);
    }

    /** A chunk is built only when it and its four direct neighbours are loaded. */
    private static boolean isReadyToBuild(World world, int cx, int cz) {
        return world.func_72863_F().func_186026_b(cx, cz) != null
                && world.func_72863_F().func_186026_b(cx + 1, cz) != null
                && world.func_72863_F().func_186026_b(cx - 1, cz) != null
                && world.func_72863_F().func_186026_b(cx, cz + 1) != null
                && world.func_72863_F().func_186026_b(cx, cz - 1) != null;
    }

    /**
     * Rebuild one chunk's instance buffer; a chunk that is no longer loaded is
     * marked built with no instances.
     */
    private void rebuild(World world, VegetationChunk c) {
        Chunk chunk = world.func_72863_F().func_186026_b(c.chunkX, c.chunkZ);
        // Flags are set before the null check, so a chunk that is no longer loaded counts as built
        // and empty and is skipped until it is marked dirty again.
        c.dirty = false;
        c.built = true;
        if (chunk == null) { c.instanceCount = 0; return; }

        // Room for at least 4096 instances at the subclass stride, e.g. 8 floats -> 32768 floats.
        // scratch is static and shared by every renderer; it only ever grows.
        int needed = 4096 * getFloatsPerInstance();
        if (scratch.capacity() < needed) scratch = BufferUtils.createFloatBuffer(needed);
        scratch.clear();
        c.minY = 255;   // buildChunk tightens these from the y of each
        c.maxY = 0;     // block it actually records
        int count = buildChunk(world, chunk, scratch, c);
        scratch.flip();
        // With a count of 0, upload() keeps no buffer and vboId returns to -1.
        c.upload(scratch, count);
    }

    private void uploadCommonUniforms(float renderDist, float lodStart, float lodEnd, float minDensity) {
        if (uGameTime >= 0)       GL20.glUniform1f(uGameTime, FrameEnv.time);
        // Sampler uniforms take texture unit indices, not texture ids.
        if (uLightMap >= 0)       GL20.glUniform1i(uLightMap, 1);   // texture unit 1 (MC lightmap)
        if (uTrampleMap >= 0)     GL20.glUniform1i(uTrampleMap, 2); // texture unit 2 (trample map)
        if (uRenderDistance >= 0) GL20.glUniform1f(uRenderDistance, renderDist);
        if (uFogParams >= 0)      GL20.glUniform4f(uFogParams, FrameEnv.fogStart, FrameEnv.fogEnd,
                                        FrameEnv.fogDensity, FrameEnv.fogMode);
        if (uFogColor >= 0)       GL20.glUniform3f(uFogColor, FrameEnv.fogR, FrameEnv.fogG, FrameEnv.fogB);
        if (uLightDir >= 0)       GL20.glUniform3f(uLightDir, FrameEnv.lightDirX, FrameEnv.lightDirY,
                                        FrameEnv.lightDirZ);
        if (uLightColor >= 0)     GL20.glUniform3f(uLightColor, FrameEnv.lightR, FrameEnv.lightG, FrameEnv.lightB);
        if (uSkyColor >= 0)       GL20.glUniform3f(uSkyColor, FrameEnv.skyR, FrameEnv.skyG, FrameEnv.skyB);
        if (uWetness >= 0)        GL20.glUniform1f(uWetness, FrameEnv.wetness);
        if (uWindParams >= 0)     GL20.glUniform4f(uWindParams, FrameEnv.windDirX, FrameEnv.windDirZ,
                                        FrameEnv.windStrength, FrameEnv.gustSpeed);
        if (uEyePos >= 0)         GL20.glUniform3f(uEyePos, FrameEnv.eyeX, FrameEnv.eyeY, FrameEnv.eyeZ);
        if (uPlayerPos >= 0)      GL20.glUniform3f(uPlayerPos, FrameEnv.playerX, FrameEnv.playerY, FrameEnv.playerZ);
        if (uPixelScale >= 0)     GL20.glUniform1f(uPixelScale, FrameEnv.pixelScale);
        if (uLodParams >= 0) GL20.glUniform3f(uLodParams, lodStart, lodEnd, minDensity);
        // Sent as a float uniform.
        if (uElementCount >= 0)   GL20.glUniform1f(uElementCount, elementCount);
    }

    /**
     * Fraction of elements to draw at this distance: 1 at the LOD start, easing
     * down to {@code minDensity} at the LOD end.
     */
    private static float lodKeep(float distance, float start, float end, float minDensity) {
        // t is 0 at or before start and 1 at or past end.
        float t = FrameEnv.smoothstep(start, end, distance);
        return FrameEnv.lerp(1.0F, minDensity, t);
    }

    /** Configures one per-instance vertex attribute; a no-op (returns) if the shader
     *  does not use it. */
    protected static void instanceAttrib(int loc, int size, int strideFloats, int offsetFloats) {
        // A location below 0 means the shader has no such attribute.
        if (loc < 0) return;
        GL20.glEnableVertexAttribArray(loc);
        GL20.glVertexAttribPointer(loc, size, GL11.GL_FLOAT, false,
                strideFloats * Float.BYTES, offsetFloats * Float.BYTES);
        // A divisor of 1 advances this attribute once per instance instead of once per vertex.
        ARBInstancedArrays.glVertexAttribDivisorARB(loc, 1);
    }

    /** Disables each location previously enabled by {@link #instanceAttrib}. */
    protected static void disableInstanceAttribs(int... locs) {
        for (int loc : locs) {
            if (loc < 0) continue;
            // The divisor is reset to 0 before disabling, so later per-vertex use of the same
            // location is not stepped per instance.
            ARBInstancedArrays.glVertexAttribDivisorARB(loc, 0);
            GL20.glDisableVertexAttribArray(loc);
        }
    }

    // ----------------------------------------------------------------- shaders

    private static int createShader(String path, int type, String stageDefine) {
        // Returns 0 on any failure; init() treats 0 as failure.
        String src = loadSource(path, stageDefine, 0);
        if (src == null) return 0;
        int shader = OpenGlHelper.func_153195_b(type);
        byte[] bytes = src.getBytes(StandardCharsets.UTF_8);
        ByteBuffer buf = BufferUtils.createByteBuffer(bytes.length);
        buf.put(bytes).flip();
        OpenGlHelper.func_153169_a(shader, buf);
        OpenGlHelper.func_153170_c(shader);
        if (GL20.glGetShaderi(shader, GL20.GL_COMPILE_STATUS) == GL11.GL_FALSE) {
            HygLog.error("Shader compile error (" + path + "):\n"
                    + OpenGlHelper.func_153158_d(shader, 32768));
            OpenGlHelper.func_153180_a(shader);
            return 0;
        }
        return shader;
    }

    private static String loadSource(String path, String stageDefine, int depth) {
        // Nesting deeper than 4 levels fails the whole shader, which also stops include cycles.
        if (depth > 4) return null;
        try (InputStream is = AbstractVegetationRenderer.class.getClassLoader().getResourceAsStream(path)) {
            if (is == null) { HygLog.error("Shader not found: " + path); return null; }
            StringBuilder sb = new StringBuilder();
            BufferedReader r = new BufferedReader(new InputStreamReader(is, StandardCharsets.UTF_8));
            String line;
            while ((line = r.readLine()) != null) {
                Matcher m = INCLUDE.matcher(line);
                if (m.matches()) {
                    // Included files get no stage define, so the define is inserted only after the
                    // top-level #version line.
                    String inc = loadSource(SHADER_DIR + m.group(1), null, depth + 1);
                    // A missing or unreadable include fails the whole shader.
                    if (inc == null) return null;
                    sb.append(inc).append('\n');
                } else {
                    sb.append(line).append('\n');
                    // The define goes after #version because GLSL requires #version to come first.
                    if (stageDefine != null && line.startsWith("#version"))
                        sb.append("#define ").append(stageDefine).append('\n');
                }
            }
            return sb.toString();
        } catch (Exception e) {
            HygLog.error("Failed to read shader " + path + ": " + e);
            return null;
        }
    }

    // --------------------------------------------------------------- VegetationChunk

    public static final class VegetationChunk {
        public final int chunkX, chunkZ;
        int vboId = -1;
        int instanceCount = 0;
        boolean dirty = false;
        boolean built = false;

        // Y-range of the blocks recorded while building this chunk.
        // Used as the cull column — see render(). 255/0 after a build = nothing recorded.
        public int minY = 0;
        /**
         * These full-height defaults are not used for culling before the first build; render()
         * uses 0..256 until `built` is set.
         */
        public int maxY = 256;

        /**
         * Only meaningful for chunks reached by the current frame's scan.
         */
        float nearDist; // nearest 3D eye distance, refreshed every frame (build priority)

        VegetationChunk(int cx, int cz) {
            this.chunkX = cx;
            this.chunkZ = cz;
        }
        /**
         * Only ever widens the range.
         */
        public void includeY(int y) { // subclasses call this for EVERY visited surface block
            if (y < minY) minY = y;
            if (y > maxY) maxY = y;
        }
        void upload(FloatBuffer data, int count) {
            instanceCount = count;
            if (count == 0) {
                if (vboId != -1) { OpenGlHelper.func_176074_g(vboId); vboId = -1; }
                return;
            }
            // An existing buffer id is reused; glBufferData replaces both its contents and its
            // size.
            if (vboId == -1) vboId = OpenGlHelper.func_176073_e();
            OpenGlHelper.func_176072_g(OpenGlHelper.field_176089_P, vboId);
            GL15.glBufferData(GL15.GL_ARRAY_BUFFER, data, GL15.GL_STATIC_DRAW);
            OpenGlHelper.func_176072_g(OpenGlHelper.field_176089_P, 0);
        }

        /**
         * Afterwards the chunk reads as unbuilt and has no buffer.
         */
        void dispose() {
            if (vboId != -1) { OpenGlHelper.func_176074_g(vboId); vboId = -1; }
            instanceCount = 0;
            built = false;
            dirty = false;
        }
    }
}
