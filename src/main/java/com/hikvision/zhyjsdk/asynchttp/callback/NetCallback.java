package com.hikvision.zhyjsdk.asynchttp.callback;

import com.hikvision.zhyjsdk.ZHYJCallback;
import com.loopj.android.http.TextHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Turns a text response into a JSONObject for onSuccess(JSONObject). A body that is not JSON, and
 * any HTTP failure, go to onFailure(int, Throwable).
 */
public abstract class NetCallback extends TextHttpResponseHandler implements ZHYJCallback.HttpCallback {

    @Override
    public void onSuccess(int statusCode, Header[] headers, String responseString) {
        JSONObject response;
        try {
            // A null or empty body goes to onFailure with the HTTP status it came with, e.g. 200.
            response = new JSONObject(responseString);
        } catch (JSONException | NullPointerException e) {
            onFailure(statusCode, e);
            return;
        }
        onSuccess(response);
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
        // The body and headers are dropped; only the status and the throwable go on.
        onFailure(statusCode, throwable);
    }
}
