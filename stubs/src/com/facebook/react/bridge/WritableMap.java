package com.facebook.react.bridge;

/**
 * Stand-in for React Native's host side (its bridge needs native libraries that cannot load
 * here): a map handed to JavaScript.
 */
public interface WritableMap extends ReadableMap {
    void putInt(String name, int value);

    void putString(String name, String value);

    void putArray(String name, WritableArray value);
}
