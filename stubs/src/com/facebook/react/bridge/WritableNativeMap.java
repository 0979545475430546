package com.facebook.react.bridge;

import java.util.LinkedHashMap;

/**
 * Stand-in for React Native's host side (its bridge needs native libraries that cannot load
 * here): a map kept in a LinkedHashMap, readable too, so that a host can
 * build inputs and read results.
 */
public class WritableNativeMap extends LinkedHashMap<String, Object> implements WritableMap {
    @Override
    public String getString(String name) {
        return (String) get(name);
    }

    @Override
    public int getInt(String name) {
        // A name that is absent throws NullPointerException here; React Native throws
        // NoSuchKeyException.
        return (Integer) get(name);
    }

    @Override
    public void putInt(String name, int value) {
        put(name, value);
    }

    @Override
    public void putString(String name, String value) {
        put(name, value);
    }

    @Override
    public void putArray(String name, WritableArray value) {
        put(name, value);
    }
}
