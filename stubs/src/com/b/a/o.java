package com.b.a;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the lock SDK's obfuscated event analytics (an analytics service, not rebuilt):
 * each event is written to android.util.Log under the tag "Analytics".
 */
public final class o {
    public static void a(Context context, String eventId) {
        Log.i("Analytics", eventId);
    }

    public static void b(Context context, String eventId, String label) {
        Log.i("Analytics", eventId + " " + label);
    }

    public static void c(Context context, String eventId, String json) {
        Log.i("Analytics", eventId + " " + json);
    }
}
