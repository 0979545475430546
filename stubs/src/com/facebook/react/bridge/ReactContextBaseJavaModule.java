package com.facebook.react.bridge;

import android.app.Activity;

/**
 * Stand-in for React Native's host side (its bridge needs native libraries that cannot load
 * here): a native module with its React context.
 */
public abstract class ReactContextBaseJavaModule implements NativeModule {
    private final ReactApplicationContext reactContext;

    public ReactContextBaseJavaModule(ReactApplicationContext reactContext) {
        this.reactContext = reactContext;
    }

    protected final ReactApplicationContext getReactApplicationContext() {
        return reactContext;
    }

    protected final Activity getCurrentActivity() {
        return reactContext.getCurrentActivity();
    }

    /** Called when the host tears the bridge down; a module releases what it holds. */
    public void onCatalystInstanceDestroy() {
    }
}
