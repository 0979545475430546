package com.umeng.message;

/** Stand-in for the push SDK's register callback (its push service is not to be had). */
public interface IUmengRegisterCallback {
    void onSuccess(String deviceToken);

    void onFailure(String code, String message);
}
