package com.facebook.react.bridge;

/**
 * Stand-in for React Native's host side (its bridge needs native libraries that cannot load
 * here): makes the maps handed to JavaScript.
 */
public class Arguments {
    public static WritableMap createMap() {
        return new WritableNativeMap();
    }
}
