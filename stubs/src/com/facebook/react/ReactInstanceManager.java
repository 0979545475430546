package com.facebook.react;

import android.app.Activity;

import com.facebook.react.bridge.ReactApplicationContext;

/**
 * Stand-in for React Native's host side (its bridge needs native libraries that cannot load
 * here): makes the React context when the first activity comes up, with the modules of every
 * package the host lists, and gives each activity that comes up to the context.
 */
public class ReactInstanceManager {
    private final ReactNativeHost host;
    private ReactApplicationContext reactContext;

    ReactInstanceManager(ReactNativeHost host) {
        this.host = host;
    }

    void onHostResume(Activity activity) {
        // The context is built here, synchronously; React Native builds it in the background.
        if (reactContext == null) {
            reactContext = new ReactApplicationContext(activity);
            for (ReactPackage reactPackage : host.getPackages()) {
                reactContext.nativeModules.addAll(reactPackage.createNativeModules(reactContext));
            }
        }
        reactContext.onHostResume(activity);
    }

    void onHostDestroy() {
        reactContext.onHostDestroy();
    }

    public ReactApplicationContext getCurrentReactContext() {
        return reactContext;
    }
}
