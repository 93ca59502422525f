/* Stand-in for Forge 1.12.2's RenderWorldLastEvent (not Forge): posted once a frame after the world is drawn. */
package net.minecraftforge.client.event;

public class RenderWorldLastEvent {
    private final float partialTicks;

    public RenderWorldLastEvent(float partialTicks) {
        this.partialTicks = partialTicks;
    }

    public float getPartialTicks() {
        return partialTicks;
    }
}
