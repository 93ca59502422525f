package com.telbero.hyg;

import net.minecraft.client.main.Main;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.fml.common.Loader;

import org.lwjgl.LWJGLException;

/** The game's stand-in as the tests start it: a Display under Xvfb and the mod loaded by Forge's loader. */
final class Game {
    private Game() {
    }

    static void start() {
        try {
            Main.openDisplay();
        } catch (LWJGLException e) {
            throw new IllegalStateException(e);
        }
        Loader.loadMod();
    }

    static void configure(String... settings) {
        Main.configure(Reference.MOD_ID, settings);
    }

    static void post(Object event) {
        MinecraftForge.EVENT_BUS.post(event);
    }
}
