/*
 * Constant mod id, display name and version strings; cannot be instantiated.
 */
package com.telbero.hyg;

public class Tags {
    public static final String MODID = "hyg";
    public static final String MODNAME = "HellYeahGrass";
    public static final String VERSION = "1.5";

    private Tags() {
    }

}
