package com.intelligoo.sdk;

import android.os.Bundle;

/** Stand-in for the door-lock BLE library's callbacks (the library is not to be had). */
public class LibInterface {
    public interface ManagerCallback {
        /** result 0: done; else the library's error code. */
        void setResult(int result, Bundle bundle);
    }
}
