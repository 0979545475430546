package com.facebook.react.bridge;

/**
 * Stand-in for React Native's host side (its bridge needs native libraries that cannot load
 * here): a module that JavaScript reaches by its name.
 */
public interface NativeModule {
    String getName();
}
