/*
 * Constants naming the mod; MOD_ID is used by the event-subscriber annotations.
 */
package com.telbero.hyg;

public class Reference
{
    public static final String MOD_ID = "hyg", MOD_NAME = "HellYeahGrass", VERSION = "1.5";
    private Reference() {}
}
