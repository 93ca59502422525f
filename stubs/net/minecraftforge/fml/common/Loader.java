/*
 * Stand-in for Forge 1.12.2's mod loader (not Forge). As in a development workspace, the class
 * folders on the class path are the mod candidates; the game's and Forge's own packages are not.
 * It finds the @Mod class by its annotation, constructs it, registers every client-side
 * @Mod.EventBusSubscriber class of that modid on the event bus, and syncs the mod's @Config.
 */
package net.minecraftforge.fml.common;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Stream;

import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.common.config.Config;
import net.minecraftforge.common.config.ConfigManager;
import net.minecraftforge.fml.relauncher.Side;

public final class Loader {
    private static Object mod;

    private Loader() {
    }

    /** Loads the mod once; returns its instance. */
    public static synchronized Object loadMod() {
        if (mod != null) return mod;
        List<Class<?>> classes = modClasses();
        try {
            Class<?> modClass = classes.stream().filter(c -> c.isAnnotationPresent(Mod.class)).findFirst()
                    .orElseThrow(() -> new IllegalStateException("no @Mod class on the class path"));
            String modid = modClass.getAnnotation(Mod.class).modid();
            mod = modClass.getDeclaredConstructor().newInstance();
            for (Class<?> c : classes) {
                Mod.EventBusSubscriber sub = c.getAnnotation(Mod.EventBusSubscriber.class);
                if (sub != null && (sub.modid().isEmpty() || sub.modid().equals(modid))
                        && Arrays.asList(sub.value()).contains(Side.CLIENT))
                    MinecraftForge.EVENT_BUS.register(c);
                Config config = c.getAnnotation(Config.class);
                if (config != null && config.modid().equals(modid)) {
                    ConfigManager.register(c);
                    ConfigManager.sync(modid, Config.Type.INSTANCE);
                }
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        return mod;
    }

    private static List<Class<?>> modClasses() {
        List<Class<?>> out = new ArrayList<>();
        for (String entry : System.getProperty("java.class.path").split(File.pathSeparator)) {
            Path root = new File(entry).toPath();
            if (!Files.isDirectory(root)) continue;
            try (Stream<Path> files = Files.walk(root)) {
                for (Path p : (Iterable<Path>) files::iterator) {
                    String name = root.relativize(p).toString().replace(File.separatorChar, '.');
                    if (!name.endsWith(".class") || name.startsWith("net.minecraft")) continue;
                    out.add(Class.forName(name.substring(0, name.length() - 6), false, Loader.class.getClassLoader()));
                }
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
        }
        return out;
    }
}
