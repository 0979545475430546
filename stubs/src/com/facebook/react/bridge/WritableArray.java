package com.facebook.react.bridge;

/**
 * Stand-in for React Native's host side (its bridge needs native libraries that cannot load
 * here): an array handed to JavaScript.
 */
public interface WritableArray extends ReadableArray {
    void pushString(String value);

    void pushMap(WritableMap value);
}
