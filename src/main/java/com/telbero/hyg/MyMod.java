/*
 * Declares the Forge mod "hyg", the id its config and handlers use.
 */
package com.telbero.hyg;

import net.minecraftforge.fml.common.Mod;

@Mod(modid = "hyg", version = "1.5", name = "HellYeahGrass", acceptedMinecraftVersions = "[1.12.2]")
public class MyMod {
}
