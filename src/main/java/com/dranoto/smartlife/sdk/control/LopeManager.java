package com.dranoto.smartlife.sdk.control;

import android.content.Context;

import com.dranoto.smartlife.sdk.ILopeStateListener;
import com.dranoto.smartlife.sdk.control.base.LiftResultListener;
import com.dranoto.smartlife.sdk.net.api.ApiManager;

/**
 * Holds the app's listener and context, and on init sets up the SDK's parts once: the shared
 * listener with its dispatcher, and the lock controller.
 */
public class LopeManager {
    private static final LopeManager instance = new LopeManager();

    public ILopeStateListener stateListener;
    /** The application context, handed in by the app at start. */
    public Context context;
    public LiftResultListener listener;

    public static LopeManager getInstance() {
        return instance;
    }

    private LopeManager() {
    }

    public void init() {
        // Only the first init builds the dispatcher and the controller. Later calls keep the
        // context these were given.
        if (listener != null) {
            return;
        }
        // context must be set before init. The same object goes to the listener and to ApiManager.
        listener = new LiftResultListener(context);
        ApiManager.getInstance().context = context;
        new LockController(listener).init();
    }
}
