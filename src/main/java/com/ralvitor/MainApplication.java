package com.ralvitor;

import android.app.Application;
import android.os.Handler;

import com.dranoto.smartlife.sdk.control.LopeManager;
import com.facebook.react.ReactApplication;
import com.facebook.react.ReactNativeHost;
import com.facebook.react.ReactPackage;
import com.ralvitor.module.umeng.PushManager;

import java.util.Collections;
import java.util.List;

/**
 * The app's start: push registration, and the lock SDK gets the application context. Its React
 * Native host gives JavaScript the app's own native modules.
 */
public class MainApplication extends Application implements ReactApplication {
    private final ReactNativeHost mReactNativeHost = new ReactNativeHost(this) {
        @Override
        protected List<ReactPackage> getPackages() {
            // Only native modules listed in RalvitorPackage can be reached from JavaScript.
            return Collections.<ReactPackage>singletonList(new RalvitorPackage());
        }
    };

    @Override
    public ReactNativeHost getReactNativeHost() {
        return mReactNativeHost;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The Handler is made on the main thread here, so it posts to the main looper.
        PushManager.getInstance().initUpush(this, this, new Handler());
        // This is set before any activity starts, so the first SDK table, which opens the database
        // with this context, finds it set.
        LopeManager.getInstance().context = this;
    }
}
