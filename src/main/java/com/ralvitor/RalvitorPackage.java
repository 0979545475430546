/*
 * Lists the native modules React Native loads for this app, and hands the React context to the
 * push manager as those modules are made.
 */
package com.ralvitor;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.ralvitor.module.alipay.AlipayModule;
import com.ralvitor.module.bleDoor.BleDoorRNModule;
import com.ralvitor.module.bleDoor.LopeBleRNModule;
import com.ralvitor.module.umeng.PushManager;

import java.util.ArrayList;
import java.util.List;

/** The app's native modules; push events go to JavaScript through the same React context. */
public class RalvitorPackage implements ReactPackage {
    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
        // Runs before the modules are built, and again each time React asks for them, so the push
        // manager holds the newest context.
        PushManager.getInstance().setReactContext(reactContext);
        List<NativeModule> modules = new ArrayList<>();
        modules.add(new AlipayModule(reactContext));
        modules.add(new BleDoorRNModule(reactContext));
        modules.add(new LopeBleRNModule(reactContext));
        return modules;
    }
}
