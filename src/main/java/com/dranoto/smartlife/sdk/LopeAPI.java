package com.dranoto.smartlife.sdk;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;

import com.dranoto.smartlife.sdk.control.LopeManager;
import com.dranoto.smartlife.sdk.data.local.AccountStore;

/**
 * The lock SDK's entry point for the app: set the listener, init with the app key, then scan and
 * open. Each request becomes a message on the SDK's dispatcher.
 */
public class LopeAPI {
    private static final LopeAPI instance = new LopeAPI();

    public static LopeAPI get() {
        return instance;
    }

    private LopeAPI() {
    }

    public void setListener(ILopeStateListener listener) {
        // Must be set before init, which reports through it. A null listener there throws.
        LopeManager.getInstance().stateListener = listener;
    }

    /** Fails when the key is empty or the app has not handed the SDK its context. */
    public void init(String appKey) {
        LopeManager manager = LopeManager.getInstance();
        if (TextUtils.isEmpty(appKey) || manager.context == null) {
            manager.stateListener.onInitFail();
            return;
        }
        // The app key becomes the account id that access records are made for.
        AccountStore.getInstance().setAccountId(appKey);
        // Sets the SDK up only on the first call; later inits still report success.
        manager.init();
        manager.stateListener.onInitSuccess();
    }

    /** Scans for timeMillis; immediate reports each lock as found, else all of them at the end. */
    public void startScan(int timeMillis, boolean immediate) {
        Bundle data = new Bundle();
        data.putInt("time", timeMillis);
        data.putBoolean("key_3", immediate);
        send(2004, data);
    }

    /** Connects to the lock with this mac and opens it with the password. */
    public void openLock(String mac, String password, int fwType) {
        Bundle data = new Bundle();
        data.putString("mac", mac);
        data.putString("password", password);
        data.putInt("fw_type", fwType);
        send(2022, data);
    }

    private void send(int what, Bundle data) {
        Message message = Message.obtain();
        message.what = what;
        message.setData(data);
        // Before init, listener is null, so this throws. The message is handled later on the main
        // looper, not within this call.
        LopeManager.getInstance().listener.dispatcher.sendMessage(message);
    }
}
