package com.facebook.react;

import android.app.Application;

import java.util.List;

/**
 * Stand-in for React Native's host side (its bridge needs native libraries that cannot load
 * here): the application's host, which lists the packages whose modules JavaScript reaches.
 */
public abstract class ReactNativeHost {
    private final ReactInstanceManager instanceManager = new ReactInstanceManager(this);

    protected ReactNativeHost(Application application) {
    }

    protected abstract List<ReactPackage> getPackages();

    public ReactInstanceManager getReactInstanceManager() {
        return instanceManager;
    }
}
