package com.dranoto.smartlife.sdk.control.base;

import android.content.Context;

/**
 * What the SDK's parts share: the application context and the message dispatcher that carries
 * every event between them.
 */
public class LiftResultListener {
    public Context context;
    public MessageDispatcher dispatcher;

    public LiftResultListener(Context context) {
        this.context = context;
        // Each listener gets its own dispatcher. LopeManager makes only one listener, so the SDK
        // has one dispatcher.
        this.dispatcher = new MessageDispatcher();
    }
}
