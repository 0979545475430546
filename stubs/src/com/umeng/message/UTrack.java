package com.umeng.message;

import android.content.Context;

import com.umeng.message.entity.UMessage;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the push SDK's click tracking (its push service is not to be had): each tracked
 * click is kept, in order, for the host to read.
 */
public class UTrack {
    private static final UTrack instance = new UTrack();
    public final List<UMessage> clicks = new CopyOnWriteArrayList<>();

    public static UTrack getInstance(Context context) {
        return instance;
    }

    public void trackMsgClick(UMessage msg) {
        clicks.add(msg);
    }
}
