/*
 * Draws every enabled vegetation renderer once per world render pass, from renderFromHook or, if
 * that did not run, from the RenderWorldLastEvent fallback, with renderedThisPass linking the two.
 * renderAll sets depth and cull state, puts the trample map on texture unit 2 and the pixel grass
 * atlas on unit 3, runs each enabled renderer with an optional frustum, then resets those units
 * and restores state. Chunk unloads, dirty-chunk marks, reloads and clears are forwarded to every
 * renderer in RENDERERS, and clear also resets TrampleMap.
 */
package com.telbero.hyg;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.GlStateManager;
import net.minecraft.client.renderer.OpenGlHelper;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.client.renderer.culling.ICamera;
import net.minecraft.entity.Entity;
import net.minecraftforge.client.event.RenderWorldLastEvent;
import net.minecraftforge.event.world.ChunkEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.common.eventhandler.SubscribeEvent;
import net.minecraftforge.fml.relauncher.Side;

import org.lwjgl.opengl.GL11;

@Mod.EventBusSubscriber(value = Side.CLIENT, modid = Reference.MOD_ID)
public final class VegetationPipeline
{
    public static final GrassRenderer GRASS = new GrassRenderer();
    public static final CattailRenderer CATTAILS = new CattailRenderer();
    public static final VineRenderer VINES = new VineRenderer();

    private static final AbstractVegetationRenderer[] RENDERERS = {GRASS, CATTAILS, VINES};
    private static boolean renderedThisPass = false;

    private VegetationPipeline()
    {
    }

    //hook-driven draw e.g. call once per world-render pass
    public static void renderFromHook(float partialTicks)
    {
        // Must run before RenderWorldLastEvent in the same pass, because that handler resets the
        // flag.
        renderedThisPass = true;
        renderAll(partialTicks);
    }

    //fallback if the render hook did not draw this pass
    @SubscribeEvent
    public static void onRenderWorldLast(RenderWorldLastEvent event)
    {
        // Draws only when the hook did not, then clears the flag so the next pass starts without a
        // hook draw recorded.
        if (!renderedThisPass) renderAll(event.getPartialTicks());
        renderedThisPass = false;
    }

    @SubscribeEvent
    public static void onChunkUnload(ChunkEvent.Unload event)
    {
        // Worlds failing the field_72995_K check are ignored.
        if (!event.getWorld().field_72995_K) return;
        int cx = event.getChunk().field_76635_g, cz = event.getChunk().field_76647_h;
        for (AbstractVegetationRenderer r : RENDERERS) r.onChunkUnload(cx, cz);
    }

    //class order: grass, cattails, vines (manually define in RENDERERS)
    public static void reload()
    {
        for (AbstractVegetationRenderer r : RENDERERS) r.reload();
    }

    public static void markChunkDirty(int cx, int cz)
    {
        for (AbstractVegetationRenderer r : RENDERERS) r.markChunkDirty(cx, cz);
    }

    public static void clear()
    {
        for (AbstractVegetationRenderer r : RENDERERS) r.clear();
        // TrampleMap.clear only zeroes strengths; its tick handler uploads them on the next flush.
        TrampleMap.clear();
    }

    private static void renderAll(float pt)
    {
        Minecraft mc = Minecraft.func_71410_x();
        Entity view = mc.func_175606_aa();
        // Leaves before any GL state is touched when there is no view entity or world, or no
        // renderer reports enabled.
        if (view == null || mc.field_71441_e == null) return;
        boolean any = false;
        for (AbstractVegetationRenderer r : RENDERERS) any |= r.isEnabled();
        if (!any) return;

        // Paired with func_76319_b at the end; any return added after this point must close it
        // too.
        mc.field_71424_I.func_76320_a("hyg_vegetation");

        // Captured before the frustum is built, since the frustum reads FrameEnv.camX/Y/Z.
        FrameEnv.capture(mc, view, pt);
        ICamera frustum = null;
        // With culling off, renderers get a null frustum.
        if (GrassConfig.grass.enableFrustumCulling)
        {
            frustum = new Frustum();
            frustum.func_78547_a(FrameEnv.camX, FrameEnv.camY, FrameEnv.camZ);
        }

        // Saved because depth writes are forced on below and restored afterwards.
        boolean depthMask = GL11.glGetBoolean(GL11.GL_DEPTH_WRITEMASK);
        GlStateManager.func_179129_p(); //cull face off
        GlStateManager.func_179084_k(); //blend off
        GlStateManager.func_179126_j(); //depth test on
        GlStateManager.func_179143_c(GL11.GL_LEQUAL); //depth func LEQUAL
        GlStateManager.func_179132_a(true); //depth write on

        mc.field_71460_t.func_180436_i(); //lightmap texture (unit 1)

        // Fetching the ids here makes the first frame create both textures lazily.
        OpenGlHelper.func_77473_a(OpenGlHelper.field_77478_a + 2);
        GlStateManager.func_179144_i(TrampleMap.getTextureId()); //trample (unit 2)
        OpenGlHelper.func_77473_a(OpenGlHelper.field_77478_a + 3);
        GlStateManager.func_179144_i(PixelGrassAtlas.getTextureId()); //pixel grass atlas (unit 3)

        // Unit 0 is active again before the renderers run.
        OpenGlHelper.func_77473_a(OpenGlHelper.field_77478_a);

        for (AbstractVegetationRenderer r : RENDERERS)
            if (r.isEnabled()) r.render(frustum);

        // Units 3 and 2 are reset to texture 0 before returning to unit 0.
        OpenGlHelper.func_77473_a(OpenGlHelper.field_77478_a + 3);
        GlStateManager.func_179144_i(0);
        OpenGlHelper.func_77473_a(OpenGlHelper.field_77478_a + 2);
        GlStateManager.func_179144_i(0);
        OpenGlHelper.func_77473_a(OpenGlHelper.field_77478_a);

        mc.field_71460_t.func_175072_h();
        GlStateManager.func_179089_o(); //restore cull
        GlStateManager.func_179132_a(depthMask);
        GlStateManager.func_179131_c(1, 1, 1, 1);

        mc.field_71424_I.func_76319_b();
    }
}
