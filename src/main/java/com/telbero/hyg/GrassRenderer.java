/*
 * Draws grass as instanced geometry. buildTemplate fills one shared triangle strip holding all
 * blades or tufts of a block, and buildChunk writes one 14-float instance per qualifying block.
 * Each instance holds the chunk-local position, the biome tint, then eight light values from
 * LightSampler, in the order bindInstanceAttribs declares at offsets 0, 3, 6 and 10. buildChunk
 * returns 0 until resolveLocations has filled the block set, which starts empty.
 */
package com.telbero.hyg;

import java.nio.FloatBuffer;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Set;

import net.minecraft.block.Block;
import net.minecraft.block.material.Material;
import net.minecraft.block.state.IBlockState;
import net.minecraft.init.Blocks;
import net.minecraft.util.ResourceLocation;
import net.minecraft.util.math.BlockPos;
import net.minecraft.world.World;
import net.minecraft.world.biome.BiomeColorHelper;
import net.minecraft.world.chunk.Chunk;
import net.minecraft.world.chunk.storage.ExtendedBlockStorage;
import net.minecraftforge.fml.common.registry.ForgeRegistries;

import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL20;

/**
 * Instanced grass. One unit blade (or pixel tuft) template is drawn per
 * grass block; the shader places and shapes it. Per-instance data: local
 * position, the block's biome grass colour, and corner block/sky light.
 */
public class GrassRenderer extends AbstractVegetationRenderer {

    /** aLocalPos (3), aColor (3), aLightBlock (4), aLightSky (4). */
    private static final int FLOATS = 14;

    /**
     * Read on every call, so the shader name, density floor, element count and template all follow
     * the current renderStyle.
     */
    private boolean pixel() {
        return GrassConfig.grass.renderStyle == 1;
    }

    @Override public boolean isEnabled() { return true; }

    @Override protected String getShaderName() { return pixel() ? "grass_pixel" : "grass_realistic"; }
    @Override protected int getDrawMode() { return GL11.GL_TRIANGLE_STRIP; }
    @Override protected int getFloatsPerInstance() { return FLOATS; }
    @Override protected float getMinDensity() { return pixel() ? 0.35f : 0.14f; }

    @Override
    protected float getMaxPlantHeight() {
        // The constant 0.3 is added on top of base plus variation, so the defaults give 0.5 + 0.9
        // + 0.3 = 1.7 blocks.
        return GrassConfig.grass.baseHeight + GrassConfig.grass.heightVariation + 0.3f;
    }

    @Override
    protected int getElementCount() {
        return pixel() ? GrassConfig.grass.pixelTuftsPerBlock : GrassConfig.grass.bladesPerBlock;
    }

    @Override
    protected int buildTemplate(List<float[]> out) {
        // Vertex totals scale with n: 16n in pixel style and 9n in realistic style, so 48 blades
        // give 432 vertices.
        int n = getElementCount();
        // Each vertex: element index, height t, width side, quad index.
        if (pixel()) {
            // Two crossed quads per tuft, each an 8-vertex strip (16 verts per tuft).
            for (int i = 0; i < n; i++) {
                for (int blade = 0; blade < 2; blade++) {
                    // Repeating the first vertex creates a zero-area triangle, so this quad does
                    // not connect visibly to the previous one in the shared strip.
                    out.add(new float[]{i, 0f, -1f, blade});
                    for (int r = 0; r < 3; r++) {
                        float t = r * 0.5f; // rows at t = 0, 0.5, 1
                        out.add(new float[]{i, t, -1f, blade});
                        out.add(new float[]{i, t, 1f, blade});
                    }
                    // Repeating the last top-right vertex bridges degenerately to the next quad,
                    // giving 1 + 6 + 1 = 8 vertices per quad.
                    out.add(new float[]{i, 1f, 1f, blade});
                }
            }
            return 16;
        } else {
            // Order: base, then rows alternating left/right, tip.
            for (int i = 0; i < n; i++) {
                // Duplicates the first row's left vertex. Together with the tip and its repeat,
                // this gives 1 + 6 + 1 + 1 = 9 vertices, and the repeats produce zero-area
                // triangles between neighbouring blades.
                out.add(new float[]{i, 0f, -1f, 0f});
                for (int s = 0; s < 3; s++) { // 3 edge rows (t = 0, 1/3, 2/3)
                    float t = s / 3f;
                    out.add(new float[]{i, t, -1f, 0f});
                    out.add(new float[]{i, t, 1f, 0f});
                }
                out.add(new float[]{i, 1f, 0f, 0f}); // zero-width tip triangle
                out.add(new float[]{i, 1f, 0f, 0f}); // degenerate join to next blade
            }
            return 9; // vertices per blade
        }
    }

    private int aLocalPos, aColor, aLightBlock, aLightSky;
    private int uBaseHeight, uHeightVariation, uNoiseScale, uBladeCurvature,
            uBladeWidth, uColorVariation, uEnableAO, uInteraction, uSpecular,
            uTranslucency, uGrassAtlas, uBrightness;

    /**
     * Identity-keyed, so membership means the exact registered Block instance.
     */
    private Set<Block> grassBlocks = Collections.emptySet();

    @Override
    protected void resolveLocations() {
        aLocalPos = attrib("aLocalPos");
        aColor = attrib("aColor");
        aLightBlock = attrib("aLightBlock");
        aLightSky = attrib("aLightSky");
        uBaseHeight = loc("BaseHeight");
        uHeightVariation = loc("HeightVariation");
        uNoiseScale = loc("NoiseScale");
        uBladeCurvature = loc("BladeCurvature");
        uBladeWidth = loc("BladeWidth");
        uColorVariation = loc("ColorVariation");
        uEnableAO = loc("EnableAO");
        uInteraction = loc("Interaction");
        uSpecular = loc("SpecularStrength");
        uTranslucency = loc("Translucency");
        uGrassAtlas = loc("GrassAtlas");
        uBrightness = loc("Brightness");

        // Resolve the configured block names once; unknown names and air are skipped
        Set<Block> set = Collections.newSetFromMap(new IdentityHashMap<Block, Boolean>());
        for (String name : GrassConfig.grass.grassBlocks) {
            Block b = ForgeRegistries.BLOCKS.getValue(new ResourceLocation(name.trim()));
            // A name missing from the registry yields null or the registry's default (air), and
            // both checks drop it.
            if (b != null && b != Blocks.field_150350_a) {
                set.add(b);
            }
        }
        // Rebuilt from the current config list, so an edited grassBlocks takes effect only after
        // resolveLocations runs again.
        grassBlocks = set;
    }

    @Override
    protected void uploadCustomUniforms() {
        GrassConfig.GrassSettings g = GrassConfig.grass;
        // A negative location means the active shader lacks that uniform, so the upload is
        // skipped. This lets the pixel and realistic shaders declare different subsets.
        if (uBaseHeight >= 0) GL20.glUniform1f(uBaseHeight, g.baseHeight);
        if (uHeightVariation >= 0) GL20.glUniform1f(uHeightVariation, g.heightVariation);
        if (uNoiseScale >= 0) GL20.glUniform1f(uNoiseScale, g.noiseScale);
        if (uBladeCurvature >= 0) GL20.glUniform1f(uBladeCurvature, g.bladeCurvature);
        if (uBladeWidth >= 0) GL20.glUniform1f(uBladeWidth, g.bladeWidth);
        if (uColorVariation >= 0) GL20.glUniform1f(uColorVariation, g.colorVariation);
        if (uEnableAO >= 0) GL20.glUniform1f(uEnableAO, g.enableAO ? 1f : 0f);
        if (uInteraction >= 0) GL20.glUniform1f(uInteraction, g.playerInteraction ? 1f : 0f);
        if (uSpecular >= 0) GL20.glUniform1f(uSpecular, g.specularStrength);
        if (uTranslucency >= 0) GL20.glUniform1f(uTranslucency, g.translucency);
        // The atlas sampler reads texture unit 3, so the atlas has to be bound to that unit when
        // drawing.
        if (uGrassAtlas >= 0) GL20.glUniform1i(uGrassAtlas, 3);
        if (uBrightness >= 0) GL20.glUniform1f(uBrightness, g.brightness);
    }

    @Override
    protected void bindInstanceAttribs() {
        // These offsets must match the put order in buildChunk: position 0–2, colour 3–5, block
        // light 6–9 and sky light 10–13, with a stride of 14.
        instanceAttrib(aLocalPos, 3, FLOATS, 0);
        instanceAttrib(aColor, 3, FLOATS, 3);
        instanceAttrib(aLightBlock, 4, FLOATS, 6);
        instanceAttrib(aLightSky, 4, FLOATS, 10);
    }

    @Override
    protected void unbindInstanceAttribs() {
        disableInstanceAttribs(aLocalPos, aColor, aLightBlock, aLightSky);
    }

    @Override
    protected int buildChunk(World world, Chunk chunk, FloatBuffer out, VegetationChunk target) {
        if (grassBlocks.isEmpty()) return 0;

        // Shifting left by 4 multiplies by 16 to give the X/Z of the chunk's first column, so 3 <<
        // 4 = 48 and lx = 5 maps to wx = 53.
        int baseX = chunk.field_76635_g << 4;
        int baseZ = chunk.field_76647_h << 4;
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        // One sampler serves the whole chunk, so its scratch arrays are reused for every instance.
        LightSampler light = new LightSampler(world);
        int count = 0;

        ExtendedBlockStorage[] sections = chunk.func_76587_i();
        for (int s = 0; s < sections.length; s++) {
            ExtendedBlockStorage sec = sections[s];
            // Sections equal to Chunk.field_186036_a, or for which func_76663_a() is true, are
            // skipped without a block scan.
            if (sec == Chunk.field_186036_a || sec.func_76663_a()) continue;
            for (int ly = 0; ly < 16; ly++) {
                int y = (s << 4) + ly;
                // Because the block at y + 1 is read, the scan stops at y = 254, since y = 255
                // would need a block at height 256.
                if (y >= 255) break; // a grass block needs a free block above it
                for (int lz = 0; lz < 16; lz++) {
                    for (int lx = 0; lx < 16; lx++) {
                        if (!grassBlocks.contains(sec.func_177485_a(lx, ly, lz).func_177230_c())) continue;
                        // the block above must leave room for the grass
                        if (!canGrowAbove(chunk.func_186032_a(lx, y + 1, lz))) continue;
                        // Checked only after a block qualifies, so exactly 4096 instances fit, and
                        // the next qualifying block ends the scan and drops the rest of the chunk.
                        if (count >= 4096) return count; // cap per chunk

                        int wx = baseX + lx, wz = baseZ + lz;
                        pos.func_181079_c(wx, y, wz);
                        // Packed 0xRRGGBB, with each byte divided by 255 below; for example,
                        // 0x80FF00 gives 0.502, 1.0 and 0.0.
                        int tint = BiomeColorHelper.func_180286_a(world, pos);

                        out.put(lx).put(y + 1).put(lz);
                        out.put(((tint >> 16) & 0xFF) / 255f)
                           .put(((tint >> 8) & 0xFF) / 255f)
                           .put((tint & 0xFF) / 255f);
                        // Light is sampled at the layer y + 1 where the blades stand, appending
                        // eight floats that complete the 14.
                        light.sampleCorners(wx, y + 1, wz, out);
                        target.includeY(y + 1);
                        count++;
                    }
                }
            }
        }
        return count;
    }

    /**
     * True when grass may be drawn below the given block state: air, or a
     * non-opaque, non-solid block that is neither liquid nor one of the
     * excluded covering materials.
     */
    static boolean canGrowAbove(IBlockState above) {
        // Air returns true before any other test. The listed materials then return false even when
        // not opaque, and anything else must be neither opaque nor solid.
        Material m = above.func_185904_a();
        if (m == Material.field_151579_a) {
            return true;
        }
        if (m.func_76224_d() || m == Material.field_151597_y
                || m == Material.field_151596_z
                || m == Material.field_151593_r) {
            return false;
        }
        return !above.func_185914_p() && !m.func_76230_c();
    }
}
