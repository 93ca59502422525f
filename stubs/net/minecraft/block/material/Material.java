/* Stand-in for Minecraft 1.12.2's block materials (not the game). */
package net.minecraft.block.material;

public class Material {
    public static final Material field_151579_a = new Material(false, false); // air
    public static final Material field_151577_b = new Material(false, true);  // grass
    public static final Material field_151578_c = new Material(false, true);  // ground
    public static final Material field_151586_h = new Material(true, false);  // water
    public static final Material field_151597_y = new Material(false, false); // snow layer
    public static final Material field_151596_z = new Material(false, true);  // snow block
    public static final Material field_151593_r = new Material(false, false); // carpet
    /** Host part: the materials of the start's stone and leaves. */
    public static final Material ROCK = new Material(false, true);
    public static final Material LEAVES = new Material(false, true);

    private final boolean liquid, solid;

    /** Host part: a material that is liquid or not, and blocks movement or not. */
    public Material(boolean liquid, boolean blocksMovement) {
        this.liquid = liquid;
        this.solid = blocksMovement;
    }

    public boolean func_76224_d() {
        return liquid;
    }

    public boolean func_76230_c() {
        return solid;
    }
}
