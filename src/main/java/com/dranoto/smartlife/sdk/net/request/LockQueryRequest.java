package com.dranoto.smartlife.sdk.net.request;

import android.content.Context;

import com.dranoto.smartlife.frame.model.Lock;
import com.dranoto.smartlife.sdk.control.LopeManager;
import com.dranoto.smartlife.sdk.net.request.base.BaseRequest;
import com.dranoto.smartlife.sdk.storage.table.LockRepository;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Asks the lock server for the locks with the given macs ("mac" parameter). Found locks go into
 * the LockRepository and 2054 retries the current request; none found, or a failure, is 2055.
 */
public class LockQueryRequest extends BaseRequest {

    public LockQueryRequest(Context context) {
        super(context);
    }

    @Override
    protected String path() {
        return "lock/query";
    }

    @Override
    protected void onSuccess(JSONObject response) {
        List<Lock> locks = parseLocks(response);
        // A code-0 answer with no usable lock still counts as a failure, so 2055 then carries code
        // 0.
        if (locks.isEmpty()) {
            onFailure(0);
            return;
        }
        LockRepository.getInstance().putLocks(locks);
        LopeManager.getInstance().listener.dispatcher.sendEmptyMessage(2054);
    }

    @Override
    protected void onFailure(int code) {
        LopeManager.getInstance().listener.dispatcher.sendArgMessage(2055, code);
    }

    /** The "locks" of a lock server answer; a lock without id or mac is left out. */
    public static List<Lock> parseLocks(JSONObject response) {
        List<Lock> locks = new ArrayList<>();
        JSONArray array = response.optJSONArray("locks");
        // A missing or non-array "locks" gives an empty list.
        for (int i = 0; array != null && i < array.length(); i++) {
            try {
                // An element that is not an object is skipped like one without id or mac.
                JSONObject item = array.getJSONObject(i);
                Lock lock = new Lock();
                // getString throws when id or mac is absent, which skips the item. The optional
                // fields fall back to "" and 0.
                lock.setId(item.getString("id"));
                lock.setMac(item.getString("mac"));
                lock.setPassword(item.optString("password"));
                lock.setDevType(item.optInt("devType"));
                lock.setDevId(item.optInt("devId"));
                lock.setFwVersion(item.optInt("fwVersion"));
                locks.add(lock);
            } catch (JSONException e) {
                // left out
            }
        }
        return locks;
    }
}
