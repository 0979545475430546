package com.facebook.react.bridge;

import java.util.ArrayList;

/**
 * Stand-in for React Native's host side (its bridge needs native libraries that cannot load
 * here): an array kept in an ArrayList, readable too, so that a host
 * can build inputs and read results.
 */
public class WritableNativeArray extends ArrayList<Object> implements WritableArray {
    @Override
    public ReadableMap getMap(int index) {
        return (ReadableMap) get(index);
    }

    @Override
    public void pushString(String value) {
        add(value);
    }

    @Override
    public void pushMap(WritableMap value) {
        add(value);
    }
}
