/*
 * Turns Android Messages into typed callbacks: handleMessage switches on msg.what and calls one of
 * five abstract methods that a subclass implements. The no-argument Handler constructor binds to
 * the creating thread's Looper, so the object must be created on a thread that has one, and the
 * callbacks then run on that thread.
 */
package com.hikvision.zhyjsdk;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.hikvision.zhyjsdk.utils.LogUtils;
import com.hikvision.zhyjsdk.utils.SharePrefsUtils;
import com.videogo.errorlayer.ErrorInfo;

/**
 * 抽象类，方便用户通过继承的方法处理回调信息
 */
public abstract class ZHYJHandler extends Handler {

    public static final int GETAPPKEY_SUCCESS = 200;

    private Context context;

    public ZHYJHandler(Context context) {
        this.context = context;
    }

    @Override
    public void handleMessage(Message msg) {

        switch (msg.what) {
            // The appkey and token do not travel in the Message; they are read from
            // SharePrefsUtils when handled, so the sender must store them before sending this
            // code.
            case GETAPPKEY_SUCCESS:
                onGetAppkeySuccess(SharePrefsUtils.getEZAppKey(),SharePrefsUtils.getEZAccessToken());
                            break;
            // 预览开启成功
            case 102:
                onStartPlaySuccess();
                break;
            // 预览开启失败
            case 103:
                // msg.obj must be an ErrorInfo; a null obj throws at the log line before the
                // callback runs.
                ErrorInfo playError = (ErrorInfo) msg.obj;
                LogUtils.deBug("开预览失败:"+playError.description +"\n"+playError.errorCode);
                onStartPlayFail(playError);
                break;
            // 对讲开启成功
            case 113:
                onStartTalkSuccess();
                break;
            // 对讲开启失败
            case 114:
                ErrorInfo talkError = (ErrorInfo) msg.obj;
                LogUtils.deBug("开对讲失败:"+talkError.description+"\n"+talkError.errorCode);
                onStartTalkFail(talkError);
                break;
            // Unknown codes are ignored, and super.handleMessage still runs for every message.
            default:
                break;
        }

        super.handleMessage(msg);
    }

    public abstract void onStartPlaySuccess();

    public abstract void onStartPlayFail(ErrorInfo errorInfo);

    public abstract void onStartTalkSuccess();

    public abstract void onStartTalkFail(ErrorInfo errorInfo);

    public abstract void onGetAppkeySuccess(String appkey,String accessToken);

}
