package com.facebook.react.bridge;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;

import com.facebook.react.modules.core.DeviceEventManagerModule;

import java.util.AbstractMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for React Native's host side (its bridge needs native libraries that cannot load
 * here): the context the modules live in. The host sets the current
 * activity with onHostResume and keeps the modules here; the events the modules emit are kept in
 * order for the host to read.
 */
public class ReactApplicationContext extends ContextWrapper {
    /** Each emitted event: its name and its data. */
    public final List<Map.Entry<String, Object>> emitted = new CopyOnWriteArrayList<>();
    /** The modules of the host's packages. */
    public final List<NativeModule> nativeModules = new CopyOnWriteArrayList<>();
    private Activity currentActivity;

    private final DeviceEventManagerModule.RCTDeviceEventEmitter emitter =
            new DeviceEventManagerModule.RCTDeviceEventEmitter() {
                @Override
                public void emit(String eventName, Object data) {
                    emitted.add(new AbstractMap.SimpleEntry<>(eventName, data));
                }
            };

    public ReactApplicationContext(Context context) {
        super(context.getApplicationContext());
    }

    public void onHostResume(Activity activity) {
        currentActivity = activity;
    }

    public void onHostDestroy() {
        currentActivity = null;
    }

    public Activity getCurrentActivity() {
        return currentActivity;
    }

    public <T extends NativeModule> T getNativeModule(Class<T> type) {
        for (NativeModule module : nativeModules) {
            if (type.isInstance(module)) {
                return type.cast(module);
            }
        }
        return null;
    }

    public <T> T getJSModule(Class<T> type) {
        // Only the event emitter is given here; React Native proxies any JavaScript module
        // interface.
        if (type != DeviceEventManagerModule.RCTDeviceEventEmitter.class) {
            throw new IllegalArgumentException("no JavaScript module " + type.getName());
        }
        return type.cast(emitter);
    }
}
