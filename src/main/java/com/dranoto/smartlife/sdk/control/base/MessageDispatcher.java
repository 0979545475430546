/*
 * Routes messages by code. register adds a controller to its code's list without duplicates, and
 * the send helpers queue messages on the main looper. handleMessage passes each message to every
 * controller in that list, in registration order, ignoring their boolean results. A controller
 * must be registered before the message is handled, not merely before it is sent.
 */
package com.dranoto.smartlife.sdk.control.base;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.SparseArray;

import java.util.ArrayList;
import java.util.List;

/**
 * The SDK's message bus on the main looper: controllers register the message codes they handle,
 * and each message goes to the controllers registered for its code (none: it is dropped).
 */
public class MessageDispatcher extends Handler {
    private final SparseArray<List<BaseController>> controllers = new SparseArray<>();

    public MessageDispatcher() {
        super(Looper.getMainLooper());
    }

    public void register(int what, BaseController controller) {
        List<BaseController> list = controllers.get(what);
        if (list == null) {
            list = new ArrayList<>();
            controllers.put(what, list);
        }
        // A controller registered twice for one code still receives each message once.
        if (!list.contains(controller)) {
            list.add(controller);
        }
    }

    public void dispatch(int what, long arg) {
        // The cast keeps only the low 32 bits, so 4294967297L arrives as arg1 1.
        sendArgMessage(what, (int) arg);
    }

    public void sendArgMessage(int what, int arg1) {
        sendMessage(obtainMessage(what, arg1, 0));
    }

    public void sendObjectMessage(int what, int arg1, int arg2, Object obj) {
        sendMessage(obtainMessage(what, arg1, arg2, obj));
    }

    public void sendObjectMessageDelayed(int what, int arg1, int arg2, Object obj, long delayMillis) {
        sendMessageDelayed(obtainMessage(what, arg1, arg2, obj), delayMillis);
    }

    @Override
    public void handleMessage(Message msg) {
        List<BaseController> list = controllers.get(msg.what);
        if (list != null) {
            for (BaseController controller : list) {
                controller.handleMessage(msg);
            }
        }
    }
}
