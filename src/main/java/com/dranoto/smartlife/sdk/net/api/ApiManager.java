/*
 * Runs the lock server's calls for the SDK: fetching the lock set by id and uploading access
 * records. Each call builds an anonymous BaseRequest whose path picks the endpoint and whose
 * callbacks, run on the main thread, either store locks in the LockRepository and post a message
 * to LopeManager's dispatcher, or put unsent records back in the NetDataStore. syncData takes what
 * that store holds and resends it as one batch, so records that fail again return to it. The
 * public context must be set before any call, since each request reads the server address through
 * it.
 */
package com.dranoto.smartlife.sdk.net.api;

import android.content.Context;

import com.dranoto.smartlife.frame.model.Access;
import com.dranoto.smartlife.sdk.control.LopeManager;
import com.dranoto.smartlife.sdk.data.local.NetDataStore;
import com.dranoto.smartlife.sdk.net.request.LockQueryRequest;
import com.dranoto.smartlife.sdk.net.request.base.BaseRequest;
import com.dranoto.smartlife.sdk.storage.table.LockRepository;

import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The lock server's jobs: the lock set (locks by id) and access records. Records that cannot be
 * sent are kept in the NetDataStore until syncData.
 */
public class ApiManager {
    /**
     * Created eagerly with the class, so every caller shares one manager and one context.
     */
    private static final ApiManager instance = new ApiManager();

    public Context context;

    public static ApiManager getInstance() {
        return instance;
    }

    private ApiManager() {
    }

    /** The locks with these ids go into the LockRepository, then 2051; a failure is 2052. */
    public void requestLockSet(List<String> ids) {
        BaseRequest request = new BaseRequest(context) {
            @Override
            protected String path() {
                return "lock/list";
            }

            @Override
            protected void onSuccess(JSONObject response) {
                // Uses LockQueryRequest's parsing, so entries lacking id or mac are skipped; locks
                // with ids already stored are replaced and the rest are kept.
                LockRepository.getInstance().putLocks(LockQueryRequest.parseLocks(response));
                LopeManager.getInstance().listener.dispatcher.sendEmptyMessage(2051);
            }

            @Override
            protected void onFailure(int code) {
                LopeManager.getInstance().listener.dispatcher.sendArgMessage(2052, code);
            }
        };
        // The list goes into the body as a JSON array, because addParam turns any Collection into
        // one.
        request.addParam("ids", ids);
        request.execute();
    }

    public void uploadAccess(Access access) {
        send(Collections.singletonList(access));
    }

    /** Sends the records kept so far. */
    public void syncData() {
        List<Access> kept = NetDataStore.getInstance().takeAll();
        // When nothing is kept, no request is made.
        if (!kept.isEmpty()) {
            send(kept);
        }
    }

    private void send(final List<Access> records) {
        JSONArray array = new JSONArray();
        try {
            for (Access access : records) {
                array.put(new JSONObject().put("accountId", access.getAccountId())
                        .put("lockId", access.getLockId()).put("devId", access.getDevId())
                        .put("startTime", access.getStartTime()).put("endTime", access.getEndTime())
                        .put("result", access.getResult()));
            }
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        BaseRequest request = new BaseRequest(context) {
            @Override
            protected String path() {
                return "access/upload";
            }

            @Override
            protected void onSuccess(JSONObject response) {
            }

            @Override
            protected void onFailure(int code) {
                // Each record of a failed batch goes back into the store, so a later syncData
                // sends it again; onSuccess keeps nothing.
                for (Access access : records) {
                    NetDataStore.getInstance().add(access);
                }
            }
        };
        request.addParam("records", array);
        request.execute();
    }
}
