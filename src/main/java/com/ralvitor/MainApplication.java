package com.ralvitor;

import android.app.Application;
import android.os.Handler;

import com.dranoto.smartlife.sdk.control.LopeManager;
import com.ralvitor.module.umeng.PushManager;

/** The app's start: push registration, and the lock SDK gets the application context. */
public class MainApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        PushManager.getInstance().initUpush(this, this, new Handler());
        LopeManager.getInstance().context = this;
    }
}
