/* Stand-in for Minecraft 1.12.2's profiler (not the game): a stack of open section names. */
package net.minecraft.profiler;

import java.util.ArrayDeque;
import java.util.Deque;

public class Profiler {
    /** The sections now open, innermost first. */
    private final Deque<String> sections = new ArrayDeque<>();

    public void func_76320_a(String name) {
        sections.push(name);
    }

    public void func_76319_b() {
        sections.pop();
    }
}
