package com.a.a;

import android.util.Log;

/**
 * Stand-in for the lock SDK's obfuscated logger (its library is not to be had): d.b(tag) gives a
 * logger for the tag; a(Object) and a..e(format, args) format the message and write it to
 * android.util.Log at verbose (a, e), error (b), warning (c) or debug (d) level.
 */
public final class d {
    private final String tag;

    private d(String tag) {
        this.tag = tag;
    }

    public static d b(String tag) {
        return new d(tag);
    }

    public void a(Object message) {
        Log.v(tag, String.valueOf(message));
    }

    public void a(String format, Object... args) {
        Log.v(tag, format(format, args));
    }

    public void b(String format, Object... args) {
        Log.e(tag, format(format, args));
    }

    public void c(String format, Object... args) {
        Log.w(tag, format(format, args));
    }

    public void d(String format, Object... args) {
        Log.d(tag, format(format, args));
    }

    public void e(String format, Object... args) {
        Log.v(tag, format(format, args));
    }

    private static String format(String format, Object... args) {
        return args.length == 0 ? format : String.format(format, args);
    }
}
