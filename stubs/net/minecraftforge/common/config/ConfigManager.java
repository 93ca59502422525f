/*
 * Stand-in for Forge 1.12.2's ConfigManager (not Forge): keeps the values a config screen edited,
 * as "category.key" -> text, and copies them into the @Config class's static fields on sync.
 */
package net.minecraftforge.common.config;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.Map;

public class ConfigManager {
    private static final Map<String, Class<?>> CONFIGS = new HashMap<>();
    private static final Map<String, Map<String, String>> EDITED = new HashMap<>();

    /** Host part: the loader names a mod's @Config class. */
    public static void register(Class<?> config) {
        CONFIGS.put(config.getAnnotation(Config.class).modid(), config);
    }

    /** Host part: the config screen edits one value. */
    public static void edit(String modid, String key, String value) {
        EDITED.computeIfAbsent(modid, k -> new HashMap<>()).put(key, value);
    }

    public static void sync(String modid, Config.Type type) {
        Class<?> config = CONFIGS.get(modid);
        Map<String, String> edited = EDITED.getOrDefault(modid, new HashMap<>());
        if (config == null) return;
        try {
            for (Field category : config.getFields()) {
                if (!Modifier.isStatic(category.getModifiers())) continue;
                Object settings = category.get(null);
                for (Field f : settings.getClass().getFields()) {
                    String v = edited.get(category.getName() + "." + f.getName());
                    if (v != null) f.set(settings, parse(f.getType(), v.trim()));
                }
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Object parse(Class<?> type, String v) {
        if (type == int.class) return Integer.parseInt(v);
        if (type == float.class) return Float.parseFloat(v);
        if (type == double.class) return Double.parseDouble(v);
        if (type == boolean.class) return Boolean.parseBoolean(v);
        if (type == String[].class) return v.isEmpty() ? new String[0] : v.split(",");
        return v;
    }
}
