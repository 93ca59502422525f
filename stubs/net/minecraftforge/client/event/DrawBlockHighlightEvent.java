/* Stand-in for Forge 1.12.2's DrawBlockHighlightEvent (not Forge). */
package net.minecraftforge.client.event;

public class DrawBlockHighlightEvent {
    private final float partialTicks;

    public DrawBlockHighlightEvent(float partialTicks) {
        this.partialTicks = partialTicks;
    }

    public float getPartialTicks() {
        return partialTicks;
    }
}
