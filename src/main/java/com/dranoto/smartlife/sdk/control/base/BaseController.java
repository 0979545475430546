package com.dranoto.smartlife.sdk.control.base;

import android.content.Context;
import android.os.Message;

/**
 * A part of the SDK that handles the message codes it registers on the shared dispatcher.
 */
public abstract class BaseController {
    protected final LiftResultListener listener;
    protected final MessageDispatcher handler;

    public BaseController(LiftResultListener listener) {
        this.listener = listener;
        // Keeps the listener's dispatcher as it is at construction.
        this.handler = listener.dispatcher;
    }

    public Context getContext() {
        return listener.context;
    }

    /**
     * Registering the same code twice adds the controller only once.
     */
    protected void registerMessage(int what) {
        handler.register(what, this);
    }

    public abstract void init();

    /** Returns true when the message was handled here; subclasses handle their own codes. */
    public boolean handleMessage(Message msg) {
        return false;
    }
}
