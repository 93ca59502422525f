/*
 * Draws instanced cattail geometry over swamp water near the viewer with a GLSL program, keeping
 * one instance buffer per chunk in a cache keyed by chunk position. init builds the program, a
 * shared template buffer of (cattail index, vertex index) pairs and a VAO, and does this only when
 * OpenGL 3.3 is reported. onRenderWorld evicts distant chunks, sets uniforms and per-instance
 * attributes, then for each loaded and optionally visible chunk in a square around the viewer it
 * creates or periodically rebuilds a CattailChunk and draws it. reload and onChunkUnload release
 * cached buffers, and reload also makes the next render run init again.
 */
package com.telbero.hyg;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.ByteBuffer;
import java.nio.FloatBuffer;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.stream.Collectors;

import net.minecraft.block.material.Material;
import net.minecraft.block.state.IBlockState;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.GlStateManager;
import net.minecraft.client.renderer.OpenGlHelper;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.client.renderer.culling.ICamera;
import net.minecraft.entity.Entity;
import net.minecraft.util.math.AxisAlignedBB;
import net.minecraft.util.math.BlockPos;
import net.minecraft.util.math.ChunkPos;
import net.minecraft.world.biome.Biome;
import net.minecraft.world.chunk.Chunk;
import net.minecraftforge.client.event.RenderWorldLastEvent;
import net.minecraftforge.common.BiomeDictionary;
import net.minecraftforge.event.world.ChunkEvent;
import net.minecraftforge.fml.common.eventhandler.SubscribeEvent;

import org.lwjgl.BufferUtils;
import org.lwjgl.opengl.ARBInstancedArrays;
import org.lwjgl.opengl.ARBShaderObjects;
import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL15;
import org.lwjgl.opengl.GL20;
import org.lwjgl.opengl.GL30;
import org.lwjgl.opengl.GL31;
import org.lwjgl.opengl.GL33;
import org.lwjgl.opengl.GLContext;

/** An earlier version's cattail renderer, kept and superseded by {@link VegetationPipeline}: not on the event bus. */
public class CattailRenderHandler {

    /**
     * The value -1 marks the program as not built, and init returns early whenever it is not -1.
     * After a failed capability check it stays -1, so the check runs again on every frame.
     */
    private static int programId = -1;
    private static int vboTemplate = -1;
    private static int vaoId = -1;
    private static boolean isSupported = false;

    /**
     * Each entry owns a GPU buffer handle. Every path that removes an entry (reload, the eviction
     * loop and onChunkUnload) calls dispose first, so no handle is left behind.
     */
    private static final Map<Long, CattailChunk> chunkCache = new HashMap<>();

    /**
     * Releases the template buffer, the VAO, the program and all chunk buffers, and resets each
     * handle to -1. The next onRenderWorld then runs init again and reads the current config,
     * including cattailsPerBlock, which sets the template size.
     */
    public static void reload() {
        if (vboTemplate != -1) {
            OpenGlHelper.func_176074_g(vboTemplate);
            vboTemplate = -1;
        }
        if (vaoId != -1) {
            GL30.glDeleteVertexArrays(vaoId);
            vaoId = -1;
        }
        if (programId != -1) {
            OpenGlHelper.func_153187_e(programId);
            programId = -1;
        }
        isSupported = false;
        // dispose must run before clear; clearing alone would drop the handles without ever
        // passing them to dispose.
        chunkCache.values().forEach(CattailChunk::dispose);
        chunkCache.clear();
    }

    // --- Инициализация ---
    private static void init() {
        if (programId != -1)
            return;
        // The VAO and instanced drawing path below needs OpenGL 3.3, so without it nothing is
        // built and rendering is skipped.
        if (!GLContext.getCapabilities().OpenGL33) {
            isSupported = false;
            return;
        }
        isSupported = true;

        // 1. Шейдеры
        int vert = createShader("assets/hyg/shaders/cattail_instanced.vert", GL20.GL_VERTEX_SHADER);
        int frag = createShader("assets/hyg/shaders/cattail_instanced.frag", GL20.GL_FRAGMENT_SHADER);
        programId = OpenGlHelper.func_153183_d();
        OpenGlHelper.func_153178_b(programId, vert);
        OpenGlHelper.func_153178_b(programId, frag);
        // glBindAttribLocation takes effect only when the program is linked. Locations 0, 1 and 2
        // must match the attribute pointers set in init and in CattailChunk.render.
        GL20.glBindAttribLocation(programId, 0, "aTemplateData");
        GL20.glBindAttribLocation(programId, 1, "aBlockPos");
        GL20.glBindAttribLocation(programId, 2, "aLight");
        OpenGlHelper.func_153179_f(programId);
        OpenGlHelper.func_153180_a(vert);
        OpenGlHelper.func_153180_a(frag);

        // 2. Шаблон
        int cattails = GrassConfig.cattail.cattailsPerBlock;
        // Each of cattailsPerBlock cattails gets 48 vertices, and each vertex carries only its
        // cattail index and vertex index as two floats. For example, 3 cattails give 144 vertices,
        // which is 288 floats.
        FloatBuffer templateData = BufferUtils.createFloatBuffer(cattails * 48 * 2);
        for (int i = 0; i < cattails; i++) {
            float cattailId = i;
            for (int v = 0; v < 48; v++) {
                templateData.put(cattailId).put(v);
            }
        }
        // flip sets the limit to the written length, so glBufferData uploads exactly the filled
        // part of the buffer.
        templateData.flip();
        vboTemplate = OpenGlHelper.func_176073_e();
        OpenGlHelper.func_176072_g(OpenGlHelper.field_176089_P, vboTemplate);
        GL15.glBufferData(GL15.GL_ARRAY_BUFFER, templateData, GL15.GL_STATIC_DRAW);
        OpenGlHelper.func_176072_g(OpenGlHelper.field_176089_P, 0);

        // 3. VAO
        vaoId = GL30.glGenVertexArrays();
        GL30.glBindVertexArray(vaoId);
        OpenGlHelper.func_176072_g(OpenGlHelper.field_176089_P, vboTemplate);
        GL20.glEnableVertexAttribArray(0);
        GL20.glVertexAttribPointer(0, 2, GL11.GL_FLOAT, false, 0, 0L);
        GL33.glVertexAttribDivisor(0, 0);
        GL30.glBindVertexArray(0);
        OpenGlHelper.func_176072_g(OpenGlHelper.field_176089_P, 0);
    }

    // --- ГЛАВНЫЙ ЦИКЛ РЕНДЕРА ---
    @SubscribeEvent
    public static void onRenderWorld(RenderWorldLastEvent event) {
        if (!OpenGlHelper.func_176075_f() || !GrassConfig.cattail.enableCattails)
            return;

        Minecraft mc = Minecraft.func_71410_x();
        Entity view = mc.func_175606_aa();
        if (view == null)
            return;

        // init runs lazily here, inside rendering, where a GL context is current.
        init();
        if (!isSupported)
            return;

        // Настройки проекции
        ICamera camera = new Frustum();
        // Interpolates the position as a + (b - a) * partialTicks. For example, 10 and 11 with
        // 0.25 give 10.25. The translation below by the negated result lets instance data stay in
        // world coordinates.
        double camX = view.field_70142_S + (view.field_70165_t - view.field_70142_S) * event.getPartialTicks();
        double camY = view.field_70137_T + (view.field_70163_u - view.field_70137_T) * event.getPartialTicks();
        double camZ = view.field_70136_U + (view.field_70161_v - view.field_70136_U) * event.getPartialTicks();
        camera.func_78547_a(camX, camY, camZ);

        // Shifting right by 4 floors toward negative infinity, so block -1 maps to chunk -1, not
        // 0.
        int pX = view.func_180425_c().func_177958_n() >> 4;
        int pZ = view.func_180425_c().func_177952_p() >> 4;
        // The radius is rounded up to whole chunks. For example, renderDistance 40 gives ceil(2.5)
        // = 3, which covers a 7x7 grid. Chunks up to 4 beyond that stay cached, so crossing a
        // chunk border does not rebuild them at once.
        final int RENDER_RADIUS = (int) Math.ceil(GrassConfig.grass.renderDistance / 16.0f);
        final int DISPOSAL_RADIUS = RENDER_RADIUS + 4;

        // Removal goes through the iterator so the map can be changed while it is being walked.
        // Distance is measured separately on each axis.
        Iterator<Map.Entry<Long, CattailChunk>> it = chunkCache.entrySet().iterator();
        while (it.hasNext()) {
            CattailChunk cc = it.next().getValue();
            if (Math.abs(cc.chunkX - pX) > DISPOSAL_RADIUS || Math.abs(cc.chunkZ - pZ) > DISPOSAL_RADIUS) {
                cc.dispose();
                it.remove();
            }
        }

        // --- НАЧАЛО OPENGL ---
        GlStateManager.func_179094_E();
        GlStateManager.func_179137_b(-camX, -camY, -camZ);

        GlStateManager.func_179129_p();
        GlStateManager.func_179147_l();
        GlStateManager.func_179141_d();
        // Alpha test passes only fragments above 0.1, and depth testing with GL_LEQUAL keeps
        // geometry drawn at equal depth.
        GlStateManager.func_179092_a(GL11.GL_GREATER, 0.1F);
        GlStateManager.func_179126_j();
        GlStateManager.func_179143_c(GL11.GL_LEQUAL);
        GlStateManager.func_179132_a(true);
        GlStateManager.func_187401_a(GlStateManager.SourceFactor.SRC_ALPHA,
                GlStateManager.DestFactor.ONE_MINUS_SRC_ALPHA);

        GlStateManager.func_179090_x();
        OpenGlHelper.func_77473_a(OpenGlHelper.field_77476_b);
        GlStateManager.func_179098_w();
        OpenGlHelper.func_77473_a(OpenGlHelper.field_77478_a);

        OpenGlHelper.func_153161_d(programId);

        // Юниформы
        int timeLoc = ARBShaderObjects.glGetUniformLocationARB(programId, "GameTime");
        // GameTime is in seconds and wraps every 1000 seconds: millis mod 1,000,000 divided by
        // 1000 stays in [0, 1000). This keeps the value small enough for float precision.
        ARBShaderObjects.glUniform1fARB(timeLoc, (System.currentTimeMillis() % 1000000L) / 1000.0f);
        int lightMapLoc = ARBShaderObjects.glGetUniformLocationARB(programId, "LightMap");
        // The LightMap sampler reads texture unit 1.
        ARBShaderObjects.glUniform1iARB(lightMapLoc, 1);
        int baseHeightLoc = ARBShaderObjects.glGetUniformLocationARB(programId, "BaseHeight");
        ARBShaderObjects.glUniform1fARB(baseHeightLoc, GrassConfig.cattail.baseHeight);
        int headSizeLoc = ARBShaderObjects.glGetUniformLocationARB(programId, "HeadSize");
        ARBShaderObjects.glUniform1fARB(headSizeLoc, GrassConfig.cattail.headSize);

        int renderDistLoc = ARBShaderObjects.glGetUniformLocationARB(programId, "RenderDistance");
        ARBShaderObjects.glUniform1fARB(renderDistLoc, GrassConfig.grass.renderDistance);

        // A divisor of 1 advances attributes 1 and 2 once per instance, so every cattail spot
        // reuses the whole template.
        GL30.glBindVertexArray(vaoId);
        GL20.glEnableVertexAttribArray(1);
        ARBInstancedArrays.glVertexAttribDivisorARB(1, 1);
        GL20.glEnableVertexAttribArray(2);
        ARBInstancedArrays.glVertexAttribDivisorARB(2, 1);

        // --- ЦИКЛ ПО ЧАНКАМ ---
        long now = System.currentTimeMillis();

        for (int x = -RENDER_RADIUS; x <= RENDER_RADIUS; x++) {
            for (int z = -RENDER_RADIUS; z <= RENDER_RADIUS; z++) {
                int cx = pX + x;
                int cz = pZ + z;

                if (mc.field_71441_e.func_72863_F().func_186026_b(cx, cz) == null)
                    continue;

                if (GrassConfig.grass.enableFrustumCulling) {
                    // The culling box spans the chunk's full 16x16 footprint and heights 0 to 256.
                    AxisAlignedBB bb = new AxisAlignedBB(cx * 16, 0, cz * 16, cx * 16 + 16, 256, cz * 16 + 16);
                    if (!camera.func_78546_a(bb))
                        continue;
                }

                long key = ChunkPos.func_77272_a(cx, cz);
                CattailChunk cc = chunkCache.get(key);

                // Логика Лениво/Быстро для камыша
                if (cc == null) {
                    cc = new CattailChunk(cx, cz);
                    cc.rebuild(mc); // Сразу
                    chunkCache.put(key, cc);
                } else {
                    long age = now - cc.lastUpdate;
                    int dist = Math.max(Math.abs(x), Math.abs(z));

                    if (dist <= 2 && age > 500) { // Ближний камыш - 0.5с
                        cc.rebuild(mc);
                    } else if (dist > 2 && age > 5000) { // Дальний камыш - 5с
                        cc.rebuild(mc);
                    }
                }
                // A chunk that was not rebuilt this frame draws the data from its last rebuild.
                cc.render();
            }
        }
        // --- КОНЕЦ ЦИКЛА ---

        GL20.glDisableVertexAttribArray(1);
        GL20.glDisableVertexAttribArray(2);
        ARBInstancedArrays.glVertexAttribDivisorARB(1, 0);
        ARBInstancedArrays.glVertexAttribDivisorARB(2, 0);
        GL30.glBindVertexArray(0);
        OpenGlHelper.func_176072_g(OpenGlHelper.field_176089_P, 0);
        OpenGlHelper.func_153161_d(0);

        OpenGlHelper.func_77473_a(OpenGlHelper.field_77476_b);
        GlStateManager.func_179090_x();
        OpenGlHelper.func_77473_a(OpenGlHelper.field_77478_a);
        GlStateManager.func_179098_w();
        GlStateManager.func_179084_k();
        GlStateManager.func_179141_d();
        GlStateManager.func_179131_c(1F, 1F, 1F, 1F);
        GlStateManager.func_179089_o();
        GlStateManager.func_179132_a(true);

        GlStateManager.func_179121_F();
    }

    /**
     * Reads the resource through the class loader, joins its lines with newlines, encodes the text
     * as UTF-8 and passes it to the shader. Any exception, including a missing resource, is
     * printed and returns 0 instead of the handle. The log is printed only if it contains the
     * lowercase word "error".
     */
    private static int createShader(String resourcePath, int type) {
        int shader = OpenGlHelper.func_153195_b(type);
        try (InputStream is = CattailRenderHandler.class.getClassLoader().getResourceAsStream(resourcePath)) {
            if (is == null)
                throw new RuntimeException("Shader not found: " + resourcePath);
            String code = new BufferedReader(new InputStreamReader(is)).lines()
                    .collect(Collectors.joining("\n"));
            byte[] bytes = code.getBytes(StandardCharsets.UTF_8);
            // LWJGL native calls take direct buffers, so the bytes are copied into one.
            ByteBuffer buffer = ByteBuffer.allocateDirect(bytes.length);
            buffer.put(bytes);
            buffer.flip();
            OpenGlHelper.func_153169_a(shader, buffer);
            OpenGlHelper.func_153170_c(shader);
            String log = OpenGlHelper.func_153158_d(shader, 32768);
            if (log.length() > 0 && log.contains("error")) {
                System.err.println("Shader Error (" + resourcePath + "):\n" + log);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
        return shader;
    }

    @SubscribeEvent
    public static void onChunkUnload(ChunkEvent.Unload event) {
        // Returns unless field_72995_K is set on the event's world.
        if (!event.getWorld().field_72995_K)
            return;
        // Builds the same key as the render loop, so the cached entry for this chunk is found.
        long key = ChunkPos.func_77272_a(event.getChunk().field_76635_g, event.getChunk().field_76647_h);
        CattailChunk cc = chunkCache.remove(key);
        if (cc != null)
            cc.dispose();
    }

    /**
     * Holds one chunk's instance buffer, its instance count and the time of its last rebuild. Its
     * buffer is released only through dispose.
     */
    private static class CattailChunk {
        int chunkX, chunkZ;
        /**
         * Stays -1 until the first rebuild allocates a buffer.
         */
        int vboId = -1;
        int instanceCount = 0;
        long lastUpdate = 0;

        CattailChunk(int x, int z) {
            this.chunkX = x;
            this.chunkZ = z;
        }

        /**
         * Scans swamp columns for a block whose state passes func_185914_p or whose material is
         * field_151578_c or field_151577_b. A match counts only when stateAbove has material
         * field_151586_h and stateTwoAbove has field_151579_a. Each match adds 5 floats to the
         * buffer.
         */
        void rebuild(Minecraft mc) {
            if (vboId == -1)
                vboId = OpenGlHelper.func_176073_e();
            // lastUpdate is set before the null-chunk return, so a missing chunk is not retried
            // until its age passes the threshold again.
            lastUpdate = System.currentTimeMillis();

            // Holds up to 4096 instances of 5 floats, which is 20 bytes each.
            FloatBuffer buffer = BufferUtils.createFloatBuffer(4096 * 5);
            BlockPos.MutableBlockPos mPos = new BlockPos.MutableBlockPos();
            int count = 0;

            Chunk chunk = mc.field_71441_e.func_72863_F().func_186026_b(chunkX, chunkZ);
            if (chunk == null)
                return;

            // The scan height is func_76625_h plus 16, capped at 255.
            int maxY = chunk.func_76625_h() + 16;
            if (maxY > 255)
                maxY = 255;

            scan:
            for (int x = 0; x < 16; x++) {
                for (int z = 0; z < 16; z++) {
                    int wx = (chunkX * 16) + x;
                    int wz = (chunkZ * 16) + z;

                    // The biome is checked once per column, before any vertical scan.
                    Biome biome = mc.field_71441_e.func_180494_b(new BlockPos(wx, 0, wz));
                    if (!BiomeDictionary.hasType(biome, BiomeDictionary.Type.SWAMP))
                        continue;

                    for (int y = 0; y < maxY; y++) {
                        mPos.func_181079_c(wx, y, wz);
                        IBlockState state = chunk.func_186032_a(x, y, z);

                        boolean isReplaceable = state.func_185914_p()
                                || state.func_185904_a() == Material.field_151578_c
                                || state.func_185904_a() == Material.field_151577_b;

                        if (!isReplaceable)
                            continue;

                        IBlockState stateAbove = mc.field_71441_e.func_180495_p(mPos.func_177984_a());
                        IBlockState stateTwoAbove = mc.field_71441_e.func_180495_p(mPos.func_177981_b(2));

                        if (stateAbove.func_185904_a() == Material.field_151586_h
                                && stateTwoAbove.func_185904_a() == Material.field_151579_a) {

                            int combinedLight = mc.field_71441_e.func_175626_b(mPos.func_177981_b(2), 0);
                            // The upper 16 bits go to skyL and the lower 16 bits to blockL. For
                            // example, 0x00F000A0 gives skyL 240 and blockL 160.
                            float skyL = (combinedLight >> 16) & 0xffff;
                            float blockL = combinedLight & 0xffff;

                            // The layout matches render: 3 position floats at offset 0, then 2
                            // light floats at offset 12, with a stride of 20. The y value is one
                            // above the matched block.
                            buffer.put(wx);
                            buffer.put(y + 1.0f);
                            buffer.put(wz);
                            buffer.put(blockL);
                            buffer.put(skyL);

                            count++;
                            // The labelled break leaves all three loops at 4096 instances, so the
                            // buffer never overflows.
                            if (count >= 4096)
                                break scan;
                        }
                    }
                }
            }

            buffer.flip();
            instanceCount = count;

            // With zero matches nothing is uploaded, and render returns early because
            // instanceCount is 0.
            if (instanceCount > 0) {
                OpenGlHelper.func_176072_g(OpenGlHelper.field_176089_P, vboId);
                GL15.glBufferData(GL15.GL_ARRAY_BUFFER, buffer, GL15.GL_STATIC_DRAW);
                OpenGlHelper.func_176072_g(OpenGlHelper.field_176089_P, 0);
            }
        }

        /**
         * Expects the template VAO bound and attributes 1 and 2 enabled by onRenderWorld. The
         * pointer calls point the VAO at this chunk's buffer, then each instance draws 48 *
         * cattailsPerBlock template vertices.
         */
        void render() {
            if (instanceCount == 0)
                return;
            OpenGlHelper.func_176072_g(OpenGlHelper.field_176089_P, vboId);
            int stride = 20;
            GL20.glVertexAttribPointer(1, 3, GL11.GL_FLOAT, false, stride, 0L);
            GL20.glVertexAttribPointer(2, 2, GL11.GL_FLOAT, false, stride, 12L);
            GL31.glDrawArraysInstanced(GL11.GL_TRIANGLES, 0, 48 * GrassConfig.cattail.cattailsPerBlock, instanceCount);
        }

        /**
         * Resetting to -1 makes repeated calls do nothing and lets a later rebuild allocate a
         * fresh buffer.
         */
        void dispose() {
            if (vboId != -1) {
                OpenGlHelper.func_176074_g(vboId);
                vboId = -1;
            }
        }
    }
}
