package com.facebook.react.bridge;

/**
 * Stand-in for React Native's host side (its bridge needs native libraries that cannot load
 * here): an array that JavaScript passed in.
 */
public interface ReadableArray {
    int size();

    ReadableMap getMap(int index);
}
