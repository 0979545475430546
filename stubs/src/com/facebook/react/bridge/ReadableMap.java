package com.facebook.react.bridge;

/**
 * Stand-in for React Native's host side (its bridge needs native libraries that cannot load
 * here): a map that JavaScript passed in.
 */
public interface ReadableMap {
    String getString(String name);

    int getInt(String name);
}
