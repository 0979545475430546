/*
 * Sends one JSON POST to the lock server and hands the answer back on the main thread. Subclasses
 * supply the path and the two callbacks; callers add parameters and then call execute, which fixes
 * the body and URL at once. All requests share one background thread, so they run one at a time in
 * the order execute was called. A code of 0 in the answer means success; a non-200 status, an
 * unreadable body, a missing code or any exception all end in onFailure(-1).
 */
package com.dranoto.smartlife.sdk.net.request.base;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.ralvitor.R;
import com.ralvitor.module.alipay.StreamTool;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Collection;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A request to the lock server (its address is the lope_server_url setting): the parameters go
 * as a JSON object by POST off the main thread; the answer comes back on the main thread, to
 * onSuccess when its "code" is 0, else to onFailure with that code (-1: no answer).
 */
public abstract class BaseRequest {
    /**
     * With a single thread, a slow request delays every later one, by up to its 10-second connect
     * and read timeouts.
     */
    private static final ExecutorService NETWORK = Executors.newSingleThreadExecutor();
    /**
     * Callbacks are posted here, so they run on the main thread and may touch its state.
     */
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    protected final Context context;
    private final JSONObject params = new JSONObject();

    public BaseRequest(Context context) {
        this.context = context;
    }

    public void addParam(String name, Object value) {
        try {
            // A Collection is wrapped as a JSONArray, so a list of "a" and "b" is sent as
            // ["a","b"]; other values go in as they are. A second value under the same name
            // replaces the first.
            params.put(name, value instanceof Collection ? new JSONArray((Collection<?>) value) : value);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /** The path under the lock server's address. */
    protected abstract String path();

    protected abstract void onSuccess(JSONObject response);

    protected abstract void onFailure(int code);

    public void execute() {
        // Paths carry no leading slash and are appended as they are, so the address setting has to
        // supply the separator.
        final String url = context.getString(R.string.lope_server_url) + path();
        // The body is fixed here, so parameters added after execute do not reach this request.
        final byte[] body = params.toString().getBytes(StandardCharsets.UTF_8);
        NETWORK.execute(new Runnable() {
            @Override
            public void run() {
                JSONObject response = null;
                int code = -1;
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                    connection.setConnectTimeout(10000);
                    connection.setReadTimeout(10000);
                    connection.setDoOutput(true);
                    connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                    try (OutputStream out = connection.getOutputStream()) {
                        out.write(body);
                    }
                    if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                        response = new JSONObject(new String(
                                StreamTool.readInputStream(connection.getInputStream()), StandardCharsets.UTF_8));
                        // A 200 answer without a numeric code counts as -1.
                        code = response.optInt("code", -1);
                    }
                    connection.disconnect();
                } catch (Exception e) {
                    // Resets the code, so a failure after the body was parsed cannot report
                    // success.
                    code = -1;
                }
                final JSONObject answer = response;
                final int result = code;
                MAIN.post(new Runnable() {
                    @Override
                    public void run() {
                        // Only 0 reaches onSuccess, and 0 can come only from a parsed answer, so
                        // answer is never null there.
                        if (result == 0) {
                            onSuccess(answer);
                        } else {
                            onFailure(result);
                        }
                    }
                });
            }
        });
    }
}
