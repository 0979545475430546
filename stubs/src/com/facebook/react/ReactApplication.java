package com.facebook.react;

/**
 * Stand-in for React Native's host side (its bridge needs native libraries that cannot load
 * here): the application that holds the React Native host.
 */
public interface ReactApplication {
    ReactNativeHost getReactNativeHost();
}
