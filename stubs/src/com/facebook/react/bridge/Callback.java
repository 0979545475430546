package com.facebook.react.bridge;

/**
 * Stand-in for React Native's host side (its bridge needs native libraries that cannot load
 * here): a JavaScript callback, invoked once with its arguments.
 */
public interface Callback {
    void invoke(Object... args);
}
