package com.facebook.react.bridge;

/**
 * Stand-in for React Native's host side (its bridge needs native libraries that cannot load
 * here): a JavaScript promise, settled once.
 */
public interface Promise {
    void resolve(Object value);

    void reject(String code, Throwable throwable);
}
