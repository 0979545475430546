/*
 * Two fixed unit type strings, "outdoor" and "wall", kept as constants; nothing here enforces
 * their use.
 */
package com.hikvision.zhyjsdk;

public class UnitType {
    public static final String OUTDOOR = "outdoor";
    public static final String WALL = "wall";
}
