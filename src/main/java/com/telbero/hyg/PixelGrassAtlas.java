/*
 * Builds a 64x16 grass-blade atlas of eight 8-pixel-wide tiles on first request and keeps its GL
 * texture id until dispose releases it. create draws seeded random blades into float luminance and
 * alpha arrays through put, then gives empty pixels a neutral luminance. It uploads levels 0 to 3,
 * each made by 2x2 averaging of the level before. Before each smaller level is uploaded,
 * preserveCoverage rescales each tile's alpha so the share of pixels above 0.5 tracks what
 * tileCoverage measured on level 0. upload packs luminance into RGB and alpha into A.
 */
package com.telbero.hyg;

import java.nio.ByteBuffer;
import java.util.Random;

import net.minecraft.client.renderer.GlStateManager;
import net.minecraft.client.renderer.texture.TextureUtil;

import org.lwjgl.BufferUtils;
import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL12;

public final class PixelGrassAtlas
{
    /**
     * Arrays are row-major with index y*W + x; tile t owns columns t*8 to t*8+7 of every row.
     */
    public static final int TILES = 8, TILE_W = 8, H = 16, W = TILES * TILE_W;
    /**
     * TILE_W >> 3 = 1, so the last level leaves exactly one column per tile.
     */
    private static final int MAX_LEVEL = 3; //64x16 -> 8x2

    /**
     * -1 means no texture exists; dispose resets it to -1 so the next getTextureId builds a new
     * one.
     */
    private static int textureId = -1;
    private PixelGrassAtlas() {}

    public static int getTextureId()
    {
        if (textureId == -1) create();
        return textureId;
    }

    public static void dispose()
    {
        if (textureId != -1)
        {
            TextureUtil.func_147942_a(textureId);
            textureId = -1;
        }
    }

    private static void create()
    {
        float[] lum = new float[W * H], alpha = new float[W * H];
        // Fixed seed, so every build yields the same blade layout.
        Random rnd = new Random(0x48594721L);

        for (int tile = 0; tile < TILES; tile++) //base to max blades
        {
            // Tallest blade grows linearly with the tile index: tile 0 gives 6, tile 3 gives 6 +
            // round(18/7) = 9, tile 7 gives 12 pixels.
            int maxH = 6 + Math.round(tile * (H - 10) / (float) (TILES - 1));
            // Tiles 0-2 get 3 blades, 3-5 get 4, 6-7 get 5.
            int blades = 3 + (tile >= 3 ? 1 : 0) + (tile >= 6 ? 1 : 0);

            for (int b = 0; b < blades; b++)
            {
                // Base column lies in [1.2, 6.8), away from the tile edges.
                float baseX = 1.2f + rnd.nextFloat() * (TILE_W - 2.4f);
                // The first blade always reaches maxH; others take 55-100% of it, at least 3, e.g.
                // maxH 12 with a draw of 0 gives round(6.6) = 7.
                int h = (b == 0) ? maxH : Math.max(3, Math.round(maxH * (0.55f + 0.45f * rnd.nextFloat())));
                // Blades left of the tile centre lean further left and those right of it further
                // right, scaled by 1 to 3, plus a random offset of up to ±0.6.
                float drift = ((baseX - TILE_W / 2f) / (TILE_W / 2f)) * (1f + rnd.nextFloat() * 2f)
                        + (rnd.nextFloat() - 0.5f) * 1.2f; // growth * base curve
                boolean thick = rnd.nextFloat() < 0.5f;
                float shade = 0.90f + rnd.nextFloat() * 0.15f;

                for (int y = 0; y < h; y++)
                {
                    // f runs from 0 at the base to 1 at the tip; the max guards a one-pixel blade
                    // against division by zero.
                    float f = (float) y / Math.max(h - 1, 1);
                    // Offset grows with f squared, so the bend is strongest near the tip.
                    int x = Math.round(baseX + drift * f * f);
                    // A blade that curves out of its tile ends there instead of spilling into the
                    // neighbour tile.
                    if (x < 0 || x >= TILE_W) break;
                    // Luminance rises from about 0.48 at the base to 0.92 at the tip with ±0.04
                    // noise, scaled by a shade of 0.90 to 1.05.
                    float l = (0.48f + 0.44f * f + (rnd.nextFloat() - 0.5f) * 0.08f) * shade;
                    if (y == h - 1) l = Math.min(1f, l * 1.12f); // brighter tip
                    put(lum, alpha, tile, x, y, l);
                    // Thick blades get a 10% darker second pixel to the right on their lower 40%,
                    // only while that column is inside the tile.
                    if (thick && y < h * 0.4f && x + 1 < TILE_W)
                        put(lum, alpha, tile, x + 1, y, l * 0.9f);
                }
            }
        }

        // give transparent pixels a neutral luminance so filtering does not darken edges
        for (int i = 0; i < lum.length; i++)
            if (alpha[i] == 0f) lum[i] = 0.7f;

        textureId = TextureUtil.func_110996_a();
        GlStateManager.func_179144_i(textureId);
        GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_MAG_FILTER, GL11.GL_NEAREST);
        // Nearest sampling within a level keeps the pixel look, while the mip levels uploaded
        // below are blended.
        GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_MIN_FILTER, GL11.GL_NEAREST_MIPMAP_LINEAR);
        GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_WRAP_S, GL12.GL_CLAMP_TO_EDGE);
        GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_WRAP_T, GL12.GL_CLAMP_TO_EDGE);
        // Limiting levels to 0..MAX_LEVEL makes the texture complete with only the four uploaded
        // levels instead of a chain down to 1x1.
        GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL12.GL_TEXTURE_BASE_LEVEL, 0);
        GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL12.GL_TEXTURE_MAX_LEVEL, MAX_LEVEL);

        // keep each tile's alpha-tested coverage the same on every mip level
        float[] coverage = new float[TILES];
        // With scale 1 this is the share of a tile's 128 pixels that are opaque.
        for (int t = 0; t < TILES; t++) //coverage before cr
            coverage[t] = tileCoverage(alpha, W, H, t, TILE_W, 1.0f);

        // w, h, lum and alpha are replaced level by level, so each level is derived from the one
        // before.
        int w = W, h = H;
        for (int level = 0; level <= MAX_LEVEL; level++)
        {
            if (level > 0)
            {
                int nw = w / 2, nh = h / 2;
                float[] nl = new float[nw * nh], na = new float[nw * nh];
                for (int y = 0; y < nh; y++)
                    for (int x = 0; x < nw; x++)
                    {
                        float a = 0, l = 0, lw = 0;
                        for (int dy = 0; dy < 2; dy++)
                            for (int dx = 0; dx < 2; dx++)
                            {
                                // Uses the previous level's row stride, since w is updated only
                                // after this loop.
                                int i = (y * 2 + dy) * w + (x * 2 + dx);
                                a += alpha[i];
                                // Weighting by alpha plus 0.01 lets opaque texels dominate while
                                // an all-transparent block still avoids 0/0; one opaque 0.9 and
                                // three empty 0.7 give 0.930/1.04 ≈ 0.894.
                                l += lum[i] * (alpha[i] + 0.01f);
                                lw += alpha[i] + 0.01f;
                            }
                        // Plain 2x2 mean, e.g. one opaque texel of four gives 0.25.
                        na[y * nw + x] = a * 0.25f;
                        nl[y * nw + x] = l / lw;
                    }
                w = nw;
                h = nh;
                lum = nl;
                alpha = na;
                // Tile width halves per level (8, 4, 2, 1), so tile t still spans columns t*tw to
                // (t+1)*tw-1.
                int tw = TILE_W >> level; //coverage restoring in individual mips
                for (int t = 0; t < TILES; t++)
                    preserveCoverage(alpha, w, h, t, tw, coverage[t]);
            }
            upload(level, w, h, lum, alpha);
        }
        GlStateManager.func_179144_i(0);
    }

    private static void put(float[] lum, float[] alpha, int tile, int x, int y, float l)
    {
        // Callers keep x within 0..7 and y at most 11, below H, so the index stays inside the
        // arrays.
        int i = y * W + tile * TILE_W + x;
        lum[i] = l;
        alpha[i] = 1f;
    }

    /**
     * An alpha of exactly 0.5 at scale 1 does not count.
     */
    private static float tileCoverage(float[] alpha, int w, int h, int tile, int tw, float scale)
    {
        int n = 0;
        for (int y = 0; y < h; y++)
            for (int x = tile * tw; x < (tile + 1) * tw; x++)
                if (alpha[y * w + x] * scale > 0.5f) n++;
        return n / (float) (tw * h);
    }

    /**
     * Bisects one scale factor in [0.25, 8] for 12 rounds, about 0.002 wide at the end, then
     * multiplies the tile's alpha by it, capped at 1.
     */
    private static void preserveCoverage(float[] alpha, int w, int h, int tile, int tw, float target)
    {
        float lo = 0.25f, hi = 8f; //bisection
        for (int iter = 0; iter < 12; iter++)
        {
            float mid = (lo + hi) * 0.5f;
            // Coverage only grows with the scale, so this converges on the smallest scale reaching
            // target; an unreachable target ends near 8 and an empty tile near 0.25.
            if (tileCoverage(alpha, w, h, tile, tw, mid) < target) lo = mid;
            else hi = mid;
        }
        float s = (lo + hi) * 0.5f;
        for (int y = 0; y < h; y++)
            for (int x = tile * tw; x < (tile + 1) * tw; x++)
                alpha[y * w + x] = Math.min(1f, alpha[y * w + x] * s);
    }

    /**
     * Luminance is clamped to 0..1 and repeated in R, G and B, e.g. 0.9 becomes round(229.5) =
     * 230; the byte cast keeps the bit pattern of values above 127.
     */
    private static void upload(int level, int w, int h, float[] lum, float[] alpha)
    {
        ByteBuffer buf = BufferUtils.createByteBuffer(w * h * 4);
        for (int i = 0; i < w * h; i++)
        {
            byte l = (byte) Math.round(Math.min(1f, Math.max(0f, lum[i])) * 255f);
            buf.put(l).put(l).put(l).put((byte) Math.round(Math.min(1f, alpha[i]) * 255f));
        }
        // flip sets the limit to the written size and the position to 0 for the GL read.
        buf.flip();
        GL11.glTexImage2D(GL11.GL_TEXTURE_2D, level, GL11.GL_RGBA8, w, h, 0, GL11.GL_RGBA, GL11.GL_UNSIGNED_BYTE, buf);
    }
}
