/*
 * Draws instanced grass blades over configured grass blocks in the loaded chunks around the
 * viewing entity. On each render event, onRenderWorld calls init() to build the shader program, a
 * template vertex buffer and a VAO once. It then evicts far cache entries, sets GL state and
 * uniforms, and walks a square of chunks. For each visible chunk it creates or refreshes a
 * GrassChunk instance buffer and draws it. The static GL ids, isSupported and chunkCache are
 * shared by every method. reload() clears the GL ids so init() rebuilds them, and onChunkUnload()
 * frees cached chunks as they unload.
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

import net.minecraft.block.Block;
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
import net.minecraft.world.biome.BiomeColorHelper;
import net.minecraft.world.chunk.Chunk;
import net.minecraftforge.client.event.RenderWorldLastEvent;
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

/** An earlier version's grass renderer, kept and superseded by {@link VegetationPipeline}: not on the event bus. */
public class GrassRenderHandler {

    /**
     * Holds -1 until init() links a program. It is the only guard init() checks, so reload() must
     * put it back to -1 to force a rebuild.
     */
    private static int programId = -1;
    private static int vboTemplate = -1;
    private static int vaoId = -1;
    /**
     * When OpenGL 3.3 is missing, programId stays -1, so init() repeats this capability check on
     * every frame and keeps this flag false.
     */
    private static boolean isSupported = false;

    // Cache to store chunk VBOs
    private static final Map<Long, GrassChunk> chunkCache = new HashMap<>();

    /**
     * Deletes each GL object that exists and resets its id to -1. It must run with the GL context
     * current. Cached GrassChunk buffers in chunkCache are left as they are.
     */
    public static void reload() {
        if (vboTemplate != -1) { OpenGlHelper.func_176074_g(vboTemplate); vboTemplate = -1; }
        if (vaoId != -1) { GL30.glDeleteVertexArrays(vaoId); vaoId = -1; }
        if (programId != -1) { OpenGlHelper.func_153187_e(programId); programId = -1; }
        // programId is reset, so init() runs again on the next render
        isSupported = false;
    }

    private static void init() {
        if (programId != -1) return;

        // Without OpenGL 3.3 nothing is created, and onRenderWorld returns right after init().
        if (!GLContext.getCapabilities().OpenGL33) {
            isSupported = false;
            return;
        }
        isSupported = true;

        // createShader returns 0 when the resource is missing or reading fails, and linking below
        // still goes ahead with that id.
        int vert = createShader("assets/hyg/shaders/grass_instanced.vert", GL20.GL_VERTEX_SHADER);
        int frag = createShader("assets/hyg/shaders/grass_instanced.frag", GL20.GL_FRAGMENT_SHADER);

        programId = OpenGlHelper.func_153183_d();
        OpenGlHelper.func_153178_b(programId, vert);
        OpenGlHelper.func_153178_b(programId, frag);

        // Attribute locations must match the shader
        GL20.glBindAttribLocation(programId, 0, "aTemplateData");
        // Attribute locations bound here only take effect at the next link, so all four bindings
        // must come before the link call that follows.
        GL20.glBindAttribLocation(programId, 1, "aBlockPos");
        GL20.glBindAttribLocation(programId, 2, "aLight");
        GL20.glBindAttribLocation(programId, 3, "aColor");

        OpenGlHelper.func_153179_f(programId);
        OpenGlHelper.func_153180_a(vert);
        OpenGlHelper.func_153180_a(frag);

        // Use user config for blade count
        int blades = GrassConfig.grass.bladesPerBlock;

        // 3 vertices per blade (Base1, Base2, Tip)
        FloatBuffer templateData = BufferUtils.createFloatBuffer(blades * 3 * 2);
        // Each blade adds three vertices of (bladeIndex, cornerIndex 0..2) and carries no
        // positions. For example, bladesPerBlock = 4 gives 12 vertices and 24 floats, matching the
        // capacity blades * 3 * 2.
        for (int i = 0; i < blades; i++) {
            float bladeId = i;
            // Base Vertex 1
            templateData.put(bladeId).put(0);
            // Base Vertex 2
            templateData.put(bladeId).put(1);
            // Tip Vertex
            templateData.put(bladeId).put(2);
        }
        // Resets the position to 0 so glBufferData uploads exactly the floats written.
        templateData.flip();

        vboTemplate = OpenGlHelper.func_176073_e();
        OpenGlHelper.func_176072_g(OpenGlHelper.field_176089_P, vboTemplate);
        GL15.glBufferData(GL15.GL_ARRAY_BUFFER, templateData, GL15.GL_STATIC_DRAW);
        OpenGlHelper.func_176072_g(OpenGlHelper.field_176089_P, 0);

        // The VAO records attribute 0 reading two floats per vertex from the template buffer.
        // Attributes 1 to 3 are pointed at each chunk's buffer later, in GrassChunk.render().
        vaoId = GL30.glGenVertexArrays();
        GL30.glBindVertexArray(vaoId);

        OpenGlHelper.func_176072_g(OpenGlHelper.field_176089_P, vboTemplate);
        GL20.glEnableVertexAttribArray(0);
        GL20.glVertexAttribPointer(0, 2, GL11.GL_FLOAT, false, 0, 0);

        // Divisor 0 makes attribute 0 advance per vertex, so every instance reuses the same blade
        // template.
        GL33.glVertexAttribDivisor(0, 0);

        GL30.glBindVertexArray(0);
        OpenGlHelper.func_176072_g(OpenGlHelper.field_176089_P, 0);
    }

    // Helper to get the safe render radius based on user config
    private static int getRenderRadius() {
        int gameRadius = Minecraft.func_71410_x().field_71474_y.field_151451_c;
        return Math.min(64, gameRadius); // Hard cap at 64 chunks
    }

    @SubscribeEvent
    public static void onRenderWorld(RenderWorldLastEvent event) {
        // Requires VBO support
        if (!OpenGlHelper.func_176075_f()) return;

        Minecraft mc = Minecraft.func_71410_x();
        Entity view = mc.func_175606_aa();
        if (view == null) return;

        init();
        if (!isSupported) return;

        ICamera camera = new Frustum();
        // Interpolates between the previous and current tick positions. For example, previous x
        // 10, current x 11 and partialTicks 0.25 give camX = 10.25.
        double camX = view.field_70142_S + (view.field_70165_t - view.field_70142_S) * event.getPartialTicks();
        double camY = view.field_70137_T + (view.field_70163_u - view.field_70137_T) * event.getPartialTicks();
        double camZ = view.field_70136_U + (view.field_70161_v - view.field_70136_U) * event.getPartialTicks();
        camera.func_78547_a(camX, camY, camZ);

        // The shift floors the block coordinate to a chunk index, so blocks -1 to -16 fall in
        // chunk -1.
        int pX = view.func_180425_c().func_177958_n() >> 4;
        int pZ = view.func_180425_c().func_177952_p() >> 4;

        // Render radius in chunks from the configured block distance
        int RENDER_RADIUS = (int) Math.ceil(GrassConfig.grass.renderDistance / 16.0f);

        // Disposal radius slightly larger than the render radius
        int DISPOSAL_RADIUS = RENDER_RADIUS + 4;

        // Eviction uses a square (Chebyshev) distance. For example, renderDistance 100 gives
        // ceil(6.25) = 7 render chunks and a disposal radius of 11, so a chunk 12 chunks away on x
        // is freed. The 4-chunk margin keeps buffers alive just outside drawing range.
        Iterator<Map.Entry<Long, GrassChunk>> it = chunkCache.entrySet().iterator();
        while (it.hasNext()) {
            GrassChunk gc = it.next().getValue();
            if (Math.abs(gc.chunkX - pX) > DISPOSAL_RADIUS || Math.abs(gc.chunkZ - pZ) > DISPOSAL_RADIUS) {
                gc.dispose();
                it.remove();
            }
        }

        GlStateManager.func_179094_E();
        GlStateManager.func_179137_b(-camX, -camY, -camZ);

        GlStateManager.func_179129_p();  // Disable cull face
        GlStateManager.func_179147_l();  // Enable Blend
        GlStateManager.func_179141_d(); // Enable Alpha
        GlStateManager.func_179092_a(GL11.GL_GREATER, 0.1F); // Alpha Test > 0.1 (Cleaner edges)
        GlStateManager.func_179126_j();  // Enable DepthTest
        GlStateManager.func_179143_c(GL11.GL_LEQUAL); // Depth Func: Less or Equal
        GlStateManager.func_179132_a(true); // Write Depth Mask
        // Standard alpha blending
        GlStateManager.func_187401_a(GlStateManager.SourceFactor.SRC_ALPHA, GlStateManager.DestFactor.ONE_MINUS_SRC_ALPHA);

        GlStateManager.func_179090_x(); // Disable Texture2D

        OpenGlHelper.func_77473_a(OpenGlHelper.field_77476_b); // Activate Texture 1
        GlStateManager.func_179098_w(); // Enable Texture2D (for LightMap)
        // Switch back to active unit 0 before calling shader
        OpenGlHelper.func_77473_a(OpenGlHelper.field_77478_a);

        // Uniform uploads apply to the program currently in use, so they must follow this call.
        OpenGlHelper.func_153161_d(programId);

        int timeLoc = ARBShaderObjects.glGetUniformLocationARB(programId, "GameTime");
        // Taking the time modulo 1,000,000 ms keeps the seconds value below 1000, which preserves
        // millisecond precision in a float. The value wraps back to 0 every 1000 seconds.
        ARBShaderObjects.glUniform1fARB(timeLoc, (System.currentTimeMillis() % 1000000L) / 1000.0f);
        int lightMapLoc = ARBShaderObjects.glGetUniformLocationARB(programId, "LightMap");
        // The sampler gets unit index 1, the same unit made active and textured just above.
        ARBShaderObjects.glUniform1iARB(lightMapLoc, 1); // Texture Unit 1

        // Configured Uniforms
        int baseHeightLoc = ARBShaderObjects.glGetUniformLocationARB(programId, "BaseHeight");
        ARBShaderObjects.glUniform1fARB(baseHeightLoc, GrassConfig.grass.baseHeight);

        int heightVariationLoc = ARBShaderObjects.glGetUniformLocationARB(programId, "HeightVariation");
        ARBShaderObjects.glUniform1fARB(heightVariationLoc, GrassConfig.grass.heightVariation);

        int noiseScaleLoc = ARBShaderObjects.glGetUniformLocationARB(programId, "NoiseScale");
        ARBShaderObjects.glUniform1fARB(noiseScaleLoc, GrassConfig.grass.noiseScale);

        // Pass Render Distance
        int renderDistLoc = ARBShaderObjects.glGetUniformLocationARB(programId, "RenderDistance");
        ARBShaderObjects.glUniform1fARB(renderDistLoc, GrassConfig.grass.renderDistance);

        // With the VAO bound, attributes 1 to 3 get divisor 1, so they advance once per instance,
        // which is once per grass block.
        GL30.glBindVertexArray(vaoId);

        GL20.glEnableVertexAttribArray(1);
        ARBInstancedArrays.glVertexAttribDivisorARB(1, 1);
        GL20.glEnableVertexAttribArray(2);
        ARBInstancedArrays.glVertexAttribDivisorARB(2, 1);
        GL20.glEnableVertexAttribArray(3);
        ARBInstancedArrays.glVertexAttribDivisorARB(3, 1);

        // One timestamp per frame is used for every chunk's age check.
        long now = System.currentTimeMillis();

        // Visits (2R+1)² chunk slots. For example, R = 7 gives 225 slots, and only loaded chunks
        // are built or drawn.
        for (int x = -RENDER_RADIUS; x <= RENDER_RADIUS; x++) {
            for (int z = -RENDER_RADIUS; z <= RENDER_RADIUS; z++) {
                int cx = pX + x;
                int cz = pZ + z;

                if (mc.field_71441_e.func_72863_F().func_186026_b(cx, cz) != null) {
                    // ONLY Frustum Culling is allowed. Distance checking is done by chunk limits.
                    if (GrassConfig.grass.enableFrustumCulling) {
                        // The culling box spans the full height from 0 to 256, so only horizontal
                        // position decides visibility.
                        AxisAlignedBB bb = new AxisAlignedBB(cx * 16, 0, cz * 16, cx * 16 + 16, 256, cz * 16 + 16);
                        if (!camera.func_78546_a(bb)) continue;
                    }

                    // Uses the same packed-long key as onChunkUnload, so unload events find these
                    // entries.
                    long key = ChunkPos.func_77272_a(cx, cz);
                    GrassChunk gc = chunkCache.get(key);
                    // A chunk seen for the first time is built at once and drawn in the same
                    // frame.
                    if (gc == null) {
                        gc = new GrassChunk(cx, cz);
                        gc.rebuild(mc);
                        chunkCache.put(key, gc);
                    } else {
                        long age = now - gc.lastUpdate;
                        // Distance is in chunks and uses the larger axis offset. Chunks within 2
                        // rebuild once older than 500 ms, and others once older than 5000 ms. For
                        // example, offset (3, -1) gives dist 3, so it refreshes every 5 s.
                        int dist = Math.max(Math.abs(x), Math.abs(z));

                        if (dist <= 2) {
                            if (age > 500) gc.rebuild(mc);
                        } else if (dist > 2) {
                            if (age > 5000) gc.rebuild(mc);
                        }
                    }
                    // Called even for chunks with no instances, and render() returns early for
                    // those.
                    gc.render();
                }
            }
        }

        // Cleanup Attributes
        GL20.glDisableVertexAttribArray(1);
        GL20.glDisableVertexAttribArray(2);
        GL20.glDisableVertexAttribArray(3);

        // Divisor is VAO state, so it is reset to 0 while the VAO is still bound. This leaves the
        // VAO with per-vertex attributes.
        ARBInstancedArrays.glVertexAttribDivisorARB(1, 0);
        ARBInstancedArrays.glVertexAttribDivisorARB(2, 0);
        ARBInstancedArrays.glVertexAttribDivisorARB(3, 0);

        GL30.glBindVertexArray(0);
        OpenGlHelper.func_176072_g(OpenGlHelper.field_176089_P, 0);

        // Program 0 detaches the shader before fixed-function state is restored below.
        OpenGlHelper.func_153161_d(0);

        // Restore State
        OpenGlHelper.func_77473_a(OpenGlHelper.field_77476_b);
        GlStateManager.func_179090_x();
        OpenGlHelper.func_77473_a(OpenGlHelper.field_77478_a);
        GlStateManager.func_179098_w(); // Keep Texture ON for Unit 0

        GlStateManager.func_179084_k();
        GlStateManager.func_179141_d(); // Enable Alpha
        GlStateManager.func_179131_c(1f, 1f, 1f, 1f);
        GlStateManager.func_179089_o();
        GlStateManager.func_179132_a(true);

        // Pops the matrix pushed at the start of drawing, which undoes the camera offset.
        GlStateManager.func_179121_F();
    }

    /**
     * Reads the shader text, joins its lines with "\n" and uploads it as UTF-8. It then compiles
     * the shader and prints the log only when it contains "error". On any exception it prints the
     * stack trace and returns 0 instead of the shader id.
     */
    private static int createShader(String path, int type) {
        int shader = OpenGlHelper.func_153195_b(type);
        try (InputStream is = GrassRenderHandler.class.getClassLoader().getResourceAsStream(path)) {
            if (is == null) throw new RuntimeException("Shader not found");
            BufferedReader reader = new BufferedReader(new InputStreamReader(is));
            String code = reader.lines().collect(Collectors.joining("\n"));
            byte[] bytes = code.getBytes(StandardCharsets.UTF_8);
            // LWJGL passes a buffer address to GL, so the source must sit in a direct buffer.
            ByteBuffer buffer = ByteBuffer.allocateDirect(bytes.length);
            buffer.put(bytes);
            buffer.flip();
            OpenGlHelper.func_153169_a(shader, buffer);
            OpenGlHelper.func_153170_c(shader);
            String log = OpenGlHelper.func_153158_d(shader, 32768);
            if (log.length() > 0 && log.contains("error")) {
                System.err.println("Shader Error (" + path + "):\n" + log);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
        return shader;
    }

    @SubscribeEvent
    public static void onChunkUnload(ChunkEvent.Unload event) {
        // Acts only when event.getWorld().field_72995_K is true. The matching entry is removed and
        // its VBO freed even if the chunk is inside the render radius.
        if (event.getWorld().field_72995_K) {
            long key = ChunkPos.func_77272_a(event.getChunk().field_76635_g, event.getChunk().field_76647_h);
            GrassChunk gc = chunkCache.remove(key);
            if (gc != null) gc.dispose();
        }
    }

    /**
     * Per-chunk instance data, with 8 floats per exposed grass block. The buffer is rebuilt on a
     * timer by onRenderWorld and freed by eviction or unload.
     */
    private static class GrassChunk {
        int chunkX, chunkZ;
        /**
         * -1 means no GL buffer yet. dispose() sets it back, which makes a second dispose() a
         * no-op.
         */
        int vboId = -1;
        int instanceCount = 0;
        /**
         * Time in milliseconds of the last rebuild. It starts at 0, but new chunks are rebuilt
         * immediately anyway.
         */
        long lastUpdate = 0;

        GrassChunk(int x, int z) {
            this.chunkX = x;
            this.chunkZ = z;
        }

        void rebuild(Minecraft mc) {
            // The buffer id is allocated once and reused. lastUpdate is set before the chunk
            // lookup, so a missing chunk still counts as refreshed for the age checks.
            if (vboId == -1) vboId = OpenGlHelper.func_176073_e();
            this.lastUpdate = System.currentTimeMillis();

            // 16*16*16*8 = 32768 floats, which is exactly 4096 instances of 8 floats. The cap of
            // 4096 further down keeps writes within this capacity.
            FloatBuffer buffer = BufferUtils.createFloatBuffer(16 * 16 * 16 * 8);
            BlockPos.MutableBlockPos mPos = new BlockPos.MutableBlockPos();
            int count = 0;

            Chunk chunk = mc.field_71441_e.func_72863_F().func_186026_b(chunkX, chunkZ);
            if (chunk == null) return;

            // Only scan up to the top filled section of the chunk
            int maxY = chunk.func_76625_h() + 16;
            // The loop stops before y = 255, so no block at or above that height is scanned.
            if (maxY > 255) maxY = 255;

            scan:
            for (int x = 0; x < 16; x++) {
                for (int z = 0; z < 16; z++) {
                    int wx = (chunkX * 16) + x;
                    int wz = (chunkZ * 16) + z;

                    // Columns are scanned from the bottom up, so several stacked grass blocks in
                    // one column each produce an instance.
                    for (int y = 0; y < maxY; y++) {
                        mPos.func_181079_c(wx, y, wz);
                        IBlockState state = chunk.func_186032_a(x, y, z);
                        Block block = state.func_177230_c();

                        // Match blocks by registry name
                        String registryName = block.getRegistryName() != null ? block.getRegistryName().toString() : "";

                        // Each block is checked by a linear pass over the configured name list.
                        boolean isGrassBlock = false;
                        for (String name : GrassConfig.grass.grassBlocks) {
                            if (registryName.equals(name)) {
                                isGrassBlock = true;
                                break;
                            }
                        }

                        if (isGrassBlock) {
                            // A grass block is skipped when the state above it returns true for
                            // func_185914_p.
                            if (mc.field_71441_e.func_180495_p(mPos.func_177984_a()).func_185914_p()) {
                                continue;
                            }

                            int color = BiomeColorHelper.func_180286_a(mc.field_71441_e, mPos);
                            // Unpacks a 0xRRGGBB int. For example, 0x79C05A gives r = 121/255 ≈
                            // 0.475, g = 192/255 ≈ 0.753 and b = 90/255 ≈ 0.353.
                            float r = ((color >> 16) & 0xFF) / 255.0f;
                            float g = ((color >> 8) & 0xFF) / 255.0f;
                            float b = (color & 0xFF) / 255.0f;

                            // Light is sampled at the block above. The high 16 bits go to skyL and
                            // the low 16 bits to blockL, stored unscaled.
                            int combinedLight = mc.field_71441_e.func_175626_b(mPos.func_177984_a(), 0);
                            float skyL = combinedLight >> 16 & 0xFFFF;
                            float blockL = combinedLight & 0xFFFF;

                            // Records x, y + 1, z, then block light, sky light, r, g, b. y + 1
                            // puts the blade base on the top face. This order must match the byte
                            // offsets 0, 12 and 20 used in render().
                            buffer.put(wx); buffer.put(y + 1); buffer.put(wz);
                            buffer.put(blockL); buffer.put(skyL);
                            buffer.put(r); buffer.put(g); buffer.put(b);
                            count++;

                            // The labelled break exits all three loops at 4096 instances, so any
                            // remaining columns get no grass.
                            if (count >= 4096) break scan;
                        }
                    }
                }
            }
            buffer.flip();
            this.instanceCount = count;

            // An empty scan uploads nothing and leaves the old data in the buffer, but render()
            // skips the chunk because instanceCount is 0.
            if (instanceCount > 0) {
                OpenGlHelper.func_176072_g(OpenGlHelper.field_176089_P, vboId);
                GL15.glBufferData(GL15.GL_ARRAY_BUFFER, buffer, GL15.GL_STATIC_DRAW);
                OpenGlHelper.func_176072_g(OpenGlHelper.field_176089_P, 0);
            }
        }

        void render() {
            if (instanceCount == 0) return;

            // Attribute pointers capture the bound buffer, so binding vboId first makes attributes
            // 1 to 3 read this chunk's data. They are re-pointed on every call.
            OpenGlHelper.func_176072_g(OpenGlHelper.field_176089_P, vboId);

            // Stride: 3 floats (pos) + 2 floats (light) + 3 floats (color) = 8 floats = 32 bytes
            int stride = 32;

            // A stride of 32 bytes gives byte offsets 0, 12 and 20, which are float indices 0, 3
            // and 5 of each 8-float record.
            GL20.glVertexAttribPointer(1, 3, GL11.GL_FLOAT, false, stride, 0);   // aBlockPos
            GL20.glVertexAttribPointer(2, 2, GL11.GL_FLOAT, false, stride, 12);  // aLight
            GL20.glVertexAttribPointer(3, 3, GL11.GL_FLOAT, false, stride, 20);  // aColor

            // 3 vertices per blade, bladesPerBlock blades, as triangles
            GL31.glDrawArraysInstanced(GL11.GL_TRIANGLES, 0, GrassConfig.grass.bladesPerBlock * 3, instanceCount);
        }

        /**
         * Frees the instance buffer, and running it twice does nothing because of the -1 check.
         */
        void dispose() {
            if (vboId != -1) {
                OpenGlHelper.func_176074_g(vboId);
                vboId = -1;
            }
        }
    }
}
