/*
 * Groups the callback contracts for results. A base pair reports a success string or a failure
 * code, and nested interfaces cover HTTP replies, login, card numbers and call polling.
 */
package com.hikvision.zhyjsdk;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * 所有回调函数
 */
public interface ZHYJCallback {
    void onSuccess(String str);
    void onFailure(int code);


    /**
     * Receives the JSON reply on success, or a code with the causing Throwable on failure.
     */
    public interface HttpCallback {
        void onSuccess(JSONObject result);
        void onFailure(int code,Throwable throwable);
    }

    interface Login {
        void onSuccess();
        void onFailure(int code,String result);
    }

    interface BleGetCardNumber {
         void onSuccess(ArrayList<String> result);
        void onFailure(int code);
    }

    interface PollDeviceStatus {
        void hangup();
    }

     public interface PollBeforeAnswer {
        void hangup();
        void answered();
    }

     /**
      * Answer and the five interfaces after it extend ZHYJCallback and redeclare its two methods,
      * so one implementation can be passed wherever either type is expected.
      */
     interface Answer extends ZHYJCallback {
         void onSuccess(String str);
         void onFailure(int code);
    }

     interface HangUp  extends  ZHYJCallback{
         void onSuccess(String str);
         void onFailure(int code);
    }

     interface Refuse extends ZHYJCallback {
         void onSuccess(String str);
         void onFailure(int code);
    }

     interface RemoteUnlock extends ZHYJCallback {
         void onSuccess(String str);
         void onFailure(int code);
    }

     interface SendDeviceCommand extends ZHYJCallback {
         void onSuccess(String str);
         void onFailure(int code);
    }

     interface BindDevices  extends  ZHYJCallback{
         void onSuccess(String str);
         void onFailure(int code);
    }
}
