/*
 * Holds every user setting as public static fields that Forge's @Config system maps to a config
 * file for mod id "hyg", with each nested settings object becoming its own category. Renderers
 * read these fields directly when they need them. For example, GrassRenderer reads
 * grass.renderStyle on each call that picks the shader, density floor or template shape. When the
 * config GUI reports a change for "hyg", the nested handler first syncs the edited values into
 * these fields and then calls VegetationPipeline.reload(), so the reload sees the new values.
 */
package com.telbero.hyg;

import net.minecraftforge.common.config.Config;
import net.minecraftforge.common.config.ConfigManager;
import net.minecraftforge.fml.client.event.ConfigChangedEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.common.eventhandler.SubscribeEvent;

/**
 * The mod id here must match the "hyg" checked in onConfigChanged and declared on MyMod, because
 * the sync below looks up this config by that id.
 */
@Config(modid = "hyg")
@Config.LangKey("hyg.config.title")
public class GrassConfig {

    /**
     * GrassRenderer reads this instance for the render style, element counts, heights and block
     * list, and for every shader uniform it uploads.
     */
    @Config.Comment("Grass rendering configuration")
    public static GrassSettings grass = new GrassSettings();

    @Config.Comment("Wind configuration (shared by all vegetation)")
    public static WindSettings wind = new WindSettings();

    @Config.Comment("Performance configuration")
    public static PerformanceSettings performance = new PerformanceSettings();

    @Config.Comment("Cattail rendering configuration (swamps and river shallows)")
    public static CattailSettings cattail = new CattailSettings();

    @Config.Comment("Entity trampling configuration")
    public static TrampleSettings trample = new TrampleSettings();

    @Config.Comment("Jungle vine rendering configuration")
    public static VineSettings vine = new VineSettings();

    // ==================== Grass Settings ====================
    public static class GrassSettings {
        /**
         * GrassRenderer treats exactly 1 as pixel style and anything else as realistic. The choice
         * switches the shader ("grass_pixel" or "grass_realistic"), the template shape, and the
         * minimum density (0.35 or 0.14).
         */
        @Config.Comment("Render style: 0 = realistic, 1 = pixel (Minecraft-style tufts)")
        @Config.RangeInt(min = 0, max = 1)
        @Config.LangKey("hyg.config.grass.renderStyle")
        public int renderStyle = 0;

        /**
         * Becomes the realistic template's blade count, and each blade adds 9 strip vertices, so
         * the default 48 gives 432 vertices per instance and the maximum 200 gives 1800.
         */
        @Config.Comment("Number of grass blades per block (realistic style)")
        @Config.RangeInt(min = 1, max = 200)
        @Config.LangKey("hyg.config.grass.bladesPerBlock")
        public int bladesPerBlock = 48;

        /**
         * Pixel-style counterpart of bladesPerBlock: each tuft is two crossed quads of 8 vertices,
         * so the default 6 gives 96 vertices per instance.
         */
        @Config.Comment("Number of pixel grass tufts per block (pixel style)")
        @Config.RangeInt(min = 1, max = 24)
        @Config.LangKey("hyg.config.grass.pixelTuftsPerBlock")
        public int pixelTuftsPerBlock = 6;

        /**
         * Sent as the BaseHeight uniform and also summed into GrassRenderer's maximum plant
         * height, baseHeight + heightVariation + 0.3, which is 0.5 + 0.9 + 0.3 = 1.7 with the
         * defaults.
         */
        @Config.Comment("Base height of the grass")
        @Config.RangeDouble(min = 0.1, max = 5.0)
        @Config.LangKey("hyg.config.grass.baseHeight")
        public float baseHeight = 0.5f;

        /**
         * Raising this raises the maximum plant height reported by GrassRenderer by the same
         * amount, besides being uploaded as the HeightVariation uniform.
         */
        @Config.Comment("Height variation based on noise")
        @Config.RangeDouble(min = 0.0, max = 5.0)
        @Config.LangKey("hyg.config.grass.heightVariation")
        public float heightVariation = 0.9f;

        /**
         * Passed unchanged to the NoiseScale uniform, and Forge rejects values below 1.0 for it.
         */
        @Config.Comment("Scale of the smooth height noise")
        @Config.RangeDouble(min = 1.0, max = 200.0)
        @Config.LangKey("hyg.config.grass.noiseScale")
        public float noiseScale = 15.0f;

        /**
         * Uploaded as the BladeWidth uniform whenever the active shader declares it, including in
         * pixel style.
         */
        @Config.Comment("Width of a single grass blade (realistic style)")
        @Config.RangeDouble(min = 0.01, max = 0.2)
        @Config.LangKey("hyg.config.grass.bladeWidth")
        public float bladeWidth = 0.045f;

        @Config.Comment("Maximum distance (in blocks) to render vegetation")
        @Config.RangeDouble(min = 16.0, max = 256.0)
        @Config.LangKey("hyg.config.grass.renderDistance")
        public float renderDistance = 80.0f;

        @Config.Comment("Level of detail bias: higher keeps full density further away (costs performance)")
        @Config.RangeDouble(min = 0.25, max = 4.0)
        @Config.LangKey("hyg.config.grass.lodBias")
        public float lodBias = 1.0f;

        @Config.Comment("Enable frustum culling")
        @Config.LangKey("hyg.config.grass.enableFrustumCulling")
        public boolean enableFrustumCulling = true;

        /**
         * When GrassRenderer resolves its shader locations, each entry is trimmed and looked up in
         * the Forge block registry. Names that resolve to nothing or to air are dropped, and
         * duplicates collapse into one set entry. If nothing remains, no grass is built in any
         * chunk.
         */
        @Config.Comment("List of block registry names that can have grass on them")
        @Config.LangKey("hyg.config.grass.grassBlocks")
        public String[] grassBlocks = new String[] {"minecraft:grass"};

        /**
         * Booleans such as this one reach the shader as the float 1.0 when true and 0.0 when
         * false, not as ints.
         */
        @Config.Comment("Enable ambient occlusion at the base of the grass")
        @Config.LangKey("hyg.config.grass.enableAO")
        public boolean enableAO = true;

        /**
         * Like the remaining float fields in this group, it goes straight to a same-purpose
         * uniform without scaling, so the range here is the range the shader sees.
         */
        @Config.Comment("How much blades lean and curve (realistic style)")
        @Config.RangeDouble(min = 0.0, max = 1.0)
        @Config.LangKey("hyg.config.grass.bladeCurvature")
        public float bladeCurvature = 0.7f;

        @Config.Comment("Specular highlight strength (realistic style)")
        @Config.RangeDouble(min = 0.0, max = 1.0)
        @Config.LangKey("hyg.config.grass.specularStrength")
        public float specularStrength = 0.08f;

        @Config.Comment("Light shining through backlit blades (sunsets!)")
        @Config.RangeDouble(min = 0.0, max = 1.0)
        @Config.LangKey("hyg.config.grass.translucency")
        public float translucency = 0.6f;

        @Config.Comment("Colour variation: dry patches, yellow tips, per-blade hue shifts")
        @Config.RangeDouble(min = 0.0, max = 1.0)
        @Config.LangKey("hyg.config.grass.colorVariation")
        public float colorVariation = 0.60f;

        /**
         * Uploaded as the Brightness uniform. The default of 0.94 sits slightly below the neutral
         * 1.0.
         */
        @Config.Comment("Grass brightness multiplier (1.0 = neutral, lower = darker)")
        @Config.RangeDouble(min = 0.3, max = 2.0)
        @Config.LangKey("hyg.config.grass.brightness")
        public float brightness = 0.94f;

        /**
         * Sent as the Interaction uniform (1.0 or 0.0). Trampling has its own switch under
         * trample.enableTrampling.
         */
        @Config.Comment("Vegetation bends away from the player in real time")
        @Config.LangKey("hyg.config.grass.playerInteraction")
        public boolean playerInteraction = true;
    }

    // ==================== Wind Settings ====================
    public static class WindSettings {
        @Config.Comment("Overall wind strength")
        @Config.RangeDouble(min = 0.0, max = 3.0)
        @Config.LangKey("hyg.config.wind.strength")
        public float strength = 1.0f;

        /**
         * Accepts 0.0 to 4.0, and Forge rejects values outside that span when loading or editing
         * the config.
         */
        @Config.Comment("How fast gusts travel across the landscape")
        @Config.RangeDouble(min = 0.0, max = 4.0)
        @Config.LangKey("hyg.config.wind.gustSpeed")
        public float gustSpeed = 1.0f;

        @Config.Comment("Wind gets stronger during rain and thunderstorms")
        @Config.LangKey("hyg.config.wind.weatherAffectsWind")
        public boolean weatherAffectsWind = true;
    }

    // ==================== Performance Settings ====================
    public static class PerformanceSettings {
        /**
         * Integer per-frame budget. The minimum of 1 means at least one chunk build per frame is
         * allowed.
         */
        @Config.Comment("Maximum chunks (re)built per frame per vegetation type. Lower = smoother, slower pop-in")
        @Config.RangeInt(min = 1, max = 64)
        @Config.LangKey("hyg.config.performance.chunkBuildsPerFrame")
        public int chunkBuildsPerFrame = 6;

        /**
         * Given in blocks, from 8 to 256.
         */
        @Config.Comment("Only entities within this distance of the player trample grass")
        @Config.RangeDouble(min = 8.0, max = 256.0)
        @Config.LangKey("hyg.config.performance.trampleEntityRange")
        public float trampleEntityRange = 64.0f;
    }

    // ==================== Cattail Settings ====================
    public static class CattailSettings {
        @Config.Comment("Enable procedurally generated cattails in swamps and river shallows")
        @Config.LangKey("hyg.config.cattail.enableCattails")
        public boolean enableCattails = true;

        @Config.Comment("Number of cattails per block on swamp edges")
        @Config.RangeInt(min = 1, max = 50)
        @Config.LangKey("hyg.config.cattail.cattailsPerBlock")
        public int cattailsPerBlock = 3;

        /**
         * A 0..1 fraction, unlike cattailsPerBlock, which is a count.
         */
        @Config.Comment("Fraction of eligible shallow-water blocks that grow cattails (0..1)")
        @Config.RangeDouble(min = 0.0, max = 1.0)
        @Config.LangKey("hyg.config.cattail.cattailDensity")
        public float cattailDensity = 0.12f;

        @Config.Comment("Base height of the cattail stem above the water")
        @Config.RangeDouble(min = 0.5, max = 3.0)
        @Config.LangKey("hyg.config.cattail.baseHeight")
        public float baseHeight = 1.3f;

        @Config.Comment("Size of the brown cattail head")
        @Config.RangeDouble(min = 0.1, max = 1.0)
        @Config.LangKey("hyg.config.cattail.headSize")
        public float headSize = 0.4f;

        @Config.Comment("Wind sway strength")
        @Config.RangeDouble(min = 0.0, max = 1.0)
        @Config.LangKey("hyg.config.cattail.swayStrength")
        public float swayStrength = 0.3f;
    }

    // ==================== Trample Settings ====================
    public static class TrampleSettings {
        @Config.Comment("Enable grass trampling by entities")
        @Config.LangKey("hyg.config.trample.enableTrampling")
        public boolean enableTrampling = true;

        /**
         * Given in whole seconds: the default 300 is five minutes and the maximum 3600 is one
         * hour.
         */
        @Config.Comment("Time (in seconds) for grass to fully recover")
        @Config.RangeInt(min = 1, max = 3600)
        @Config.LangKey("hyg.config.trample.recoveryTimeSeconds")
        public int recoveryTimeSeconds = 300;

        @Config.Comment("Radius of the trample effect per entity")
        @Config.RangeDouble(min = 0.1, max = 2.0)
        @Config.LangKey("hyg.config.trample.trampleRadius")
        public float trampleRadius = 0.6f;
    }

    // ==================== Vine Settings ====================
    public static class VineSettings {
        @Config.Comment("Enable procedurally generated hanging vines in jungles")
        @Config.LangKey("hyg.config.vine.enableVines")
        public boolean enableVines = true;

        @Config.Comment("Maximum vines hanging from a single leaf block")
        @Config.RangeInt(min = 1, max = 20)
        @Config.LangKey("hyg.config.vine.vinesPerBlock")
        public int vinesPerBlock = 2;

        @Config.Comment("Minimum length (in blocks) of a vine")
        @Config.RangeDouble(min = 1.0, max = 10.0)
        @Config.LangKey("hyg.config.vine.minLength")
        public float minLength = 2.0f;

        @Config.Comment("Maximum length (in blocks) a vine can hang")
        @Config.RangeDouble(min = 2.0, max = 30.0)
        @Config.LangKey("hyg.config.vine.maxLength")
        public float maxLength = 15.0f;

        @Config.Comment("Thickness of the vines (leaf size scales with it)")
        @Config.RangeDouble(min = 0.01, max = 0.5)
        @Config.LangKey("hyg.config.vine.thickness")
        public float thickness = 0.05f;

        @Config.Comment("Number of braided strands per vine")
        @Config.RangeInt(min = 1, max = 5)
        @Config.LangKey("hyg.config.vine.strandCount")
        public int strandCount = 2;

        /**
         * Only three levels are accepted: 0, 1 or 2.
         */
        @Config.Comment("Fiber detail level for the stem texture (0 = none, 2 = rich)")
        @Config.RangeInt(min = 0, max = 2)
        @Config.LangKey("hyg.config.vine.fiberDetail")
        public int fiberDetail = 2;

        @Config.Comment("Wind sway strength")
        @Config.RangeDouble(min = 0.0, max = 1.0)
        @Config.LangKey("hyg.config.vine.swayStrength")
        public float swayStrength = 0.3f;
    }

    // ==================== Event Handler ====================
    @Mod.EventBusSubscriber(modid = "hyg")
    private static class EventHandler {
        @SubscribeEvent
        public static void onConfigChanged(ConfigChangedEvent.OnConfigChangedEvent event) {
            // The event fires for every mod's config screen, and comparing the id keeps other
            // mods' edits from triggering a sync and reload here.
            if (event.getModID().equals("hyg")) {
                // Copies the edited values into the static fields. It must run before reload so
                // the pipeline rebuilds from the new settings rather than the old ones.
                ConfigManager.sync("hyg", Config.Type.INSTANCE);
                VegetationPipeline.reload();
            }
        }
    }
}
