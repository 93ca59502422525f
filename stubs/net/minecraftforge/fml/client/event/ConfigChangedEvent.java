/* Stand-in for Forge 1.12.2's config change events (not Forge). */
package net.minecraftforge.fml.client.event;

public class ConfigChangedEvent {
    private final String modID;

    public ConfigChangedEvent(String modID) {
        this.modID = modID;
    }

    public String getModID() {
        return modID;
    }

    /** Posted when a mod's config screen is closed with changes. */
    public static class OnConfigChangedEvent extends ConfigChangedEvent {
        public OnConfigChangedEvent(String modID) {
            super(modID);
        }
    }
}
