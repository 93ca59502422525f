/*
 * Records on a client-side 512x512 RGBA texture where entities have pressed the grass, addressed
 * by world block X and Z wrapped modulo 512. At the end of each client tick, while trampling is
 * enabled, a world is loaded and the func_147113_T check passes, decay lowers every active pixel's
 * strength. stamp then adds a disc of strength and a bend direction around each qualifying entity,
 * and flush uploads only the band of rows touched since the last upload. The active list and
 * isActive flags let decay and clear visit only pressed pixels, not all 262,144.
 */
package com.telbero.hyg;

import java.nio.ByteBuffer;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.entity.EntityPlayerSP;
import net.minecraft.client.renderer.GlStateManager;
import net.minecraft.client.renderer.texture.TextureUtil;
import net.minecraft.entity.Entity;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.common.eventhandler.SubscribeEvent;
import net.minecraftforge.fml.common.gameevent.TickEvent;
import net.minecraftforge.fml.relauncher.Side;

import org.lwjgl.BufferUtils;
import org.lwjgl.opengl.GL11;

@Mod.EventBusSubscriber(value = Side.CLIENT, modid = Reference.MOD_ID)
public class TrampleMap
{
    /**
     * Blocks 512 apart share a pixel, as stamp wraps with floorMod; the GL_REPEAT wrapping set in
     * init matches that.
     */
    public static final int MAP_SIZE = 512; // world consistent 512x512 trample map, min floor(pos.x, pos.z)

    private static final int PIXELS = MAP_SIZE * MAP_SIZE;

    private static int textureId = -1;
    /**
     * Direction bytes map -1..1 to 0..255; byte 3 holds the stamping entity's block Y.
     */
    private static final byte[] data = new byte[PIXELS * 4]; // pxel = strength, normal xz, (ey prevets intersecting trample patches)
    /**
     * active[0..activeCount) lists each pixel with non-zero strength once; decay removes entries
     * by moving the last one into the freed slot.
     */
    private static final int[] active = new int[PIXELS]; //active trample pixels
    private static final boolean[] isActive = new boolean[PIXELS];
    private static int activeCount = 0;
    /**
     * Inclusive band of rows changed since the last flush; min above max means nothing to upload.
     */
    private static int dirtyMinRow = MAP_SIZE, dirtyMaxRow = -1;
    private static ByteBuffer uploadBuf;
    /**
     * Carries the fractional part of the per-tick decrement, in thousandths, between ticks.
     */
    private static int fadeAccumulator = 0;

    /**
     * Returns at once after the first call; allocates uploadBuf for the whole map, which flush
     * reuses for any band.
     */
    private static void init()
    {
        if (textureId != -1) return;

        textureId = TextureUtil.func_110996_a();
        uploadBuf = BufferUtils.createByteBuffer(data.length);
        for (int i = 0; i < PIXELS; i++)
        {
            data[i * 4 + 1] = (byte) 128; //x nomral = 0 (flat)
            data[i * 4 + 2] = (byte) 128; //z noral = 0 (flat)
        }
        uploadBuf.put(data).flip();

        GlStateManager.func_179144_i(textureId);
        GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_WRAP_S, GL11.GL_REPEAT);
        GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_WRAP_T, GL11.GL_REPEAT);
        GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_MIN_FILTER, GL11.GL_NEAREST);
        GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_MAG_FILTER, GL11.GL_NEAREST);
        GL11.glTexImage2D(GL11.GL_TEXTURE_2D, 0, GL11.GL_RGBA8, MAP_SIZE, MAP_SIZE, 0,
                GL11.GL_RGBA, GL11.GL_UNSIGNED_BYTE, uploadBuf);
        GlStateManager.func_179144_i(0);
    }

    public static int getTextureId()
    {
        init();
        return textureId;
    }

    public static void clear()
    {
        // Only strength is zeroed; stamp gives leftover direction bytes zero weight and skips the
        // height check when strength is 0. Rows are marked, but the upload waits for the next
        // flush.
        for (int i = 0; i < activeCount; i++)
        {
            int p = active[i];
            isActive[p] = false;
            data[p * 4] = 0;
            markRow(p / MAP_SIZE);
        }
        activeCount = 0;
    }

    @SubscribeEvent
    public static void onClientTick(TickEvent.ClientTickEvent event)
    {
        if (event.phase != TickEvent.Phase.END) return;
        Minecraft mc = Minecraft.func_71410_x();
        if (mc.field_71441_e == null || mc.func_147113_T()) return;

        if (!GrassConfig.trample.enableTrampling) //cleanup when disabling and not iterate all mobs
        {
            if (activeCount > 0) clear();
            // Still flushes so rows just cleared reach the texture; flush returns early if init
            // never ran.
            flush();
            return;
        }

        init();
        // Decay runs before stamping, so pixels under an entity are refreshed this tick rather
        // than fading.
        decay();

        EntityPlayerSP player = mc.field_71439_g;
        // Range is compared squared against func_70068_e; with no player, no range filter applies.
        double range = GrassConfig.performance.trampleEntityRange;
        double rangeSq = range * range;
        float baseRadius = GrassConfig.trample.trampleRadius;

        List<Entity> entities = mc.field_71441_e.field_72996_f;
        for (int e = 0, size = entities.size(); e < size; e++)
        {
            Entity entity = entities.get(e);
            if (!entity.field_70122_E) continue;
            if (player != null && entity.func_70068_e(player) > rangeSq) continue;

            double mx = entity.field_70165_t - entity.field_70142_S,
                   mz = entity.field_70161_v - entity.field_70136_U;
            // A horizontal step above 0.01 counts as moving, and its unit direction is passed to
            // stamp.
            double speed = Math.sqrt(mx * mx + mz * mz);
            boolean moving = speed > 0.01;
            // Entities that are not moving stamp, without a direction, only when the low five bits
            // of field_70173_aa are zero.
            if (!moving && (entity.field_70173_aa & 31) != 0) continue;
            stamp(entity, baseRadius, moving ? mx / speed : 0, moving ? mz / speed : 0, moving);
        }

        flush();
    }

    private static void decay() //trample heal module (extremly unoptimized atm)
    {
        // Each tick adds 255000/recoveryTicks + 1 thousandths, e.g. 10 s gives 200 ticks and 1276
        // per tick, so dec is 1 with 276 carried; a full 255 fades in about 200 ticks.
        int recoveryTicks = Math.max(1, GrassConfig.trample.recoveryTimeSeconds * 20);
        fadeAccumulator += (255 * 1000) / recoveryTicks + 1;
        int dec = fadeAccumulator / 1000;
        // Less than one whole point leaves the map and rows untouched.
        if (dec <= 0) return;
        fadeAccumulator %= 1000;

        // Walking backwards means the entry swapped into slot i has already been visited this
        // tick.
        for (int i = activeCount - 1; i >= 0; i--)
        {
            int p = active[i];
            int v = (data[p * 4] & 0xFF) - dec;
            if (v <= 0)
            {
                v = 0;
                isActive[p] = false;
                active[i] = active[--activeCount];
            }
            data[p * 4] = (byte) v;
            // Every active pixel's row is marked each tick, so flush uploads the whole band
            // between the lowest and highest active rows.
            markRow(p / MAP_SIZE);
        }
    }

    private static void stamp(Entity entity, float baseRadius, double dirX, double dirZ, boolean moving)
    {
        // Radius scales with field_70130_N / 0.6, clamped to 0.4-3x; at ratio 1 a trampleRadius of
        // 1.0 gives r = 1, a 3x3 block window.
        float radius = baseRadius * Math.max(0.4f, Math.min(3f, entity.field_70130_N / 0.6f));
        int r = (int) Math.ceil(radius);
        // Clamped to 0..255 to fit one byte; the 0.01 lifts positions just under a whole block
        // onto it.
        int ey = Math.max(0, Math.min(255, (int) Math.floor(entity.field_70163_u + 0.01)));
        int bx = (int) Math.floor(entity.field_70165_t), bz = (int) Math.floor(entity.field_70161_v);
        for (int ox = -r; ox <= r; ox++)
            for (int oz = -r; oz <= r; oz++)
            {
                double cx = (bx + ox + 0.5) - entity.field_70165_t,
                       cz = (bz + oz + 0.5) - entity.field_70161_v;
                double d = Math.sqrt(cx * cx + cz * cz);
                // Intensity falls linearly to 0 at radius + 0.5, e.g. radius 1 and d 0.75 give
                // 0.5, adding 191 while moving.
                if (d > radius + 0.5) continue;
                float intensity = (float) Math.max(0, 1 - d / (radius + 0.5));
                int add = (int) (intensity * (moving ? 382 : 200)); //moving entities press harder than standing ones
                if (add <= 0) continue;

                // floorMod keeps negative coordinates in 0..511, e.g. -1 maps to 511.
                int mapX = Math.floorMod(bx + ox, MAP_SIZE), mapZ = Math.floorMod(bz + oz, MAP_SIZE);
                int p = mapZ * MAP_SIZE + mapX, idx = p * 4;
                int cur = data[idx] & 0xFF, curY = data[idx + 3] & 0xFF;

                if (cur > 0 && Math.abs(curY - ey) > 1) cur = 0; //steppin on differnt height values? add clears curent trace
                // Strength saturates at 255.
                int result = Math.min(255, cur + add);

                // radial center bend + seconday directional push so movement leaves patch
                double rx = d > 0.001 ? cx / d : 0, rz = d > 0.001 ? cz / d : 0;
                // Mixes the outward unit vector (weight 0.7) with the movement direction (weight
                // 1.2); a standing entity gets only the radial part.
                double nx = rx * 0.7 + dirX * 1.2, nz = rz * 0.7 + dirZ * 1.2;
                //weighted average so small steps and tiny additions and turns from old, nor intensity
                double oldX = ((data[idx + 1] & 0xFF) / 127.5 - 1) * cur,
                       oldZ = ((data[idx + 2] & 0xFF) / 127.5 - 1) * cur;
                // New direction is weighted by add and the stored one by the old strength, then
                // renormalised, so with cur 0 the new direction is taken as is.
                nx = nx * add + oldX;
                nz = nz * add + oldZ;
                double nl = Math.sqrt(nx * nx + nz * nz);
                // A near-zero sum, as at the exact centre under a standing entity, stores the flat
                // value 128.
                if (nl > 1e-4)
                {
                    nx /= nl;
                    nz /= nl;
                }
                else
                {
                    nx = 0;
                    nz = 0;
                }

                data[idx] = (byte) result;
                // round((n*0.5+0.5)*255) turns 0 into 128 and 1 into 255.
                data[idx + 1] = (byte) Math.round((nx * 0.5 + 0.5) * 255);
                data[idx + 2] = (byte) Math.round((nz * 0.5 + 0.5) * 255);
                data[idx + 3] = (byte) ey;

                // Keeps each pixel in the list once, however many stamps hit it.
                if (!isActive[p])
                {
                    isActive[p] = true;
                    active[activeCount++] = p;
                }
                markRow(mapZ);
            }
    }

    /**
     * Only widens the band; flush resets it.
     */
    private static void markRow(int row)
    {
        if (row < dirtyMinRow) dirtyMinRow = row;
        if (row > dirtyMaxRow) dirtyMaxRow = row;
    }

    private static void flush() //upload to gpu
    {
        // Nothing is uploaded before init has created the texture or when no row changed.
        if (dirtyMaxRow < dirtyMinRow || textureId == -1) return;
        int rows = dirtyMaxRow - dirtyMinRow + 1;
        uploadBuf.clear();
        // Copies the contiguous rows between the bounds, e.g. dirty rows 10 and 12 upload 3*512*4
        // = 6144 bytes, including unchanged row 11; rows 0 and 511 upload almost the whole map.
        uploadBuf.put(data, dirtyMinRow * MAP_SIZE * 4, rows * MAP_SIZE * 4).flip();
        GlStateManager.func_179144_i(textureId);
        GL11.glTexSubImage2D(GL11.GL_TEXTURE_2D, 0, 0, dirtyMinRow, MAP_SIZE, rows,
                GL11.GL_RGBA, GL11.GL_UNSIGNED_BYTE, uploadBuf);
        GlStateManager.func_179144_i(0);
        // Back to the empty band, min above max.
        dirtyMinRow = MAP_SIZE;
        dirtyMaxRow = -1;
    }
}
