package com.facebook.react.modules.core;

/**
 * Stand-in for React Native's host side (its bridge needs native libraries that cannot load
 * here): the device event module; its emitter sends events to JavaScript.
 */
public class DeviceEventManagerModule {
    public interface RCTDeviceEventEmitter {
        void emit(String eventName, Object data);
    }
}
