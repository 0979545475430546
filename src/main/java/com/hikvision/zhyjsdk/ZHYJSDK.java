/*
 * Runs a phone's side of a door call: one shared instance authenticates with a backend, starts the
 * EZOpenSDK library, sends answer, hang-up and reject commands and unlock requests over HTTP,
 * plays the device's live video and two-way voice through two EZOpenSDK players, and builds
 * encrypted command packets for a local link. Setup is ordered: initConfig stores the application
 * context and fetches the EZOpenSDK app key and access token, which the caller then passes to
 * initSDK together with the handler that receives player events. The call, playback and
 * one-argument unlock operations refuse to run until initSDK has set isSDKinit. Two countdown
 * timers poll the server's call status while ringing and while talking, and end the call when the
 * status changes or time runs out, reusing the last callbacks stored in fields.
 */
package com.hikvision.zhyjsdk;

import android.app.Application;
import android.content.Context;
import android.os.CountDownTimer;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.UiThread;
import android.view.SurfaceHolder;
import android.widget.Toast;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;
import com.hikvision.zhyjsdk.asynchttp.callback.NetCallback;
import com.hikvision.zhyjsdk.asynchttp.impl.HttpBussiness;
import com.hikvision.zhyjsdk.ble.ByteUtil;
import com.hikvision.zhyjsdk.ble.DataParser;
import com.hikvision.zhyjsdk.utils.LogUtils;
import com.hikvision.zhyjsdk.utils.PhoneUtils;
import com.hikvision.zhyjsdk.utils.SharePrefsUtils;
import com.loopj.android.http.TextHttpResponseHandler;
import com.videogo.openapi.EZOpenSDK;
import com.videogo.openapi.EZPlayer;

import cz.msebera.android.httpclient.Header;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class ZHYJSDK
{
    /**
     * The single instance is built when the class loads, and the private constructor keeps every
     * caller on getInstance(), so all players, timers and stored callbacks are shared
     * process-wide.
     */
    private static final ZHYJSDK ourInstance = new ZHYJSDK();
    
    private EZPlayer mEZPlayer;
    private EZPlayer mEZVoicePlayer;
    private ZHYJHandler mHandler;
    private String videoCaptcha;
    
    /**
     * Static, so one value serves the whole process no matter which reference sets it.
     */
    public static boolean debugLogEnable = false;
    public static void setDebugLogEnable(boolean debugLogEnable) {
        ZHYJSDK.debugLogEnable = debugLogEnable;
    }

    /**
     * Both the video player and the voice player are created for camera number 1 of the device.
     */
    private final int mCameraNo = 1;
    /**
     * The timer field initializers below read these values. Java runs instance initializers in
     * textual order, so the timers see 60000 and 2000 only because these fields are declared above
     * them; moved below, the timers would be built with zeros. Changing these fields after
     * construction has no effect on the timers already built.
     */
    private int POLL_DEVICE_STATUS_DURATION_TIME = 60000;
    private int POLL_DEVICE_STATUS_INTERVAL_TIME = 2000;
    private int TALK_DURATION_TIME = 30000;
    private int TALK_DURATION_INTERVAL_TIME = 1000;
    private int POLL_BEFORE_ANSWER_DURATION_TIME = 60000;
    private int POLL_BEFORE_ANSWER_INTERVAL_TIME = 2000;
    /**
     * Set only from the EZOpenSDK initLib result in initEZOpenSdk and cleared in destroySDK; the
     * guarded methods check it before doing any work.
     */
    private boolean isSDKinit = false;

    /**
     * Each field holds the callback from the latest call of its operation. Replies for answer, the
     * one-argument remoteUnlock and most status-poll paths read these fields, so a newer call
     * redirects the results of an earlier request that is still waiting.
     */
    private ZHYJCallback answerCallBack;
    private ZHYJCallback hangupCallBack;
    private ZHYJCallback refuseCallBack;
    private ZHYJCallback opendoorCallBack;
    private ZHYJCallback getStatusCallBack;
    /**
     * One flag for every status poll, including polls from both timers; true means a retry has
     * already been spent.
     */
    private volatile boolean getCallStatusAgain;

    /**
     * Polls the call status while the device rings: once started it ticks about every 2 seconds
     * for 60 seconds, roughly 30 status requests. The call is rejected as soon as a poll reports a
     * status other than "ring", or, if that never happens, when the minute runs out.
     */
    private CountDownTimer callTimeCount = new CountDownTimer(POLL_DEVICE_STATUS_DURATION_TIME, POLL_DEVICE_STATUS_INTERVAL_TIME){

        @Override
        public void onTick(long millisUntilFinished) {
            //倒计时开始后，触发定时器
            getCallStatusFromNet(new ZHYJCallback.Answer() {
                @Override
                public void onSuccess(String callStatus) {
                    LogUtils.deBug(new Date(System.currentTimeMillis()) + ": 通话状态："+ callStatus);
                    // Any other status, for example "onCall", sends a reject with the stored
                    // refuse callback and stops further ticks; if no refuse callback is stored,
                    // refuse() still sends the command but skips reporting.
                    if (!callStatus.equals("ring")) {
                        refuse((ZHYJCallback.Refuse) refuseCallBack);
                        cancel();
                    }
                }

                @Override
                public void onFailure(int statusCode) {
                    LogUtils.deBug("getCallStatusFromNetError：" + statusCode);
                }
            });
            // The listener is called right after the poll is issued, without waiting for its
            // result, so it fires on every tick whatever the poll returns.
            if (onTimeTickListner != null) {
                onTimeTickListner.onCallTimeTick();
            }

        }

        @Override
        public void onFinish() {
            // Reached only when the countdown was not cancelled; the reject is sent before the
            // listener hears onCallTimeFinish.
            refuse((ZHYJCallback.Refuse) refuseCallBack);
            if (onTimeTickListner != null) {
                onTimeTickListner.onCallTimeFinish();
            }
        }
    };

    /**
     * Limits a talk to 30 seconds, polling the status about once a second (roughly 30 polls);
     * answer() starts it once voice talk starts, and hangUp() cancels it.
     */
    private CountDownTimer talkTimeCount = new CountDownTimer(TALK_DURATION_TIME, TALK_DURATION_INTERVAL_TIME){

        @Override
        public void onTick(long millisUntilFinished) {
            //倒计时开始后，触发定时器
            getCallStatusFromNet(new ZHYJCallback.Answer() {
                @Override
                public void onSuccess(String callStatus) {
                    LogUtils.deBug(new Date(System.currentTimeMillis()) + ": 通话状态："+ callStatus);
                    // cancel() is needed here as well because hangUp() returns before its own
                    // cancel when the SDK is not initialized or voice talk fails to stop.
                    if (!callStatus.equals("onCall")) {
                        // hangupCallBack is set by an earlier hangUp(); while it is null, hangUp()
                        // skips its result callback.
                        hangUp((ZHYJCallback.HangUp) hangupCallBack);
                        cancel();
                    }
                }

                @Override
                public void onFailure(int statusCode) {
                    LogUtils.deBug("getCallStatusFromNetError：" + statusCode);
                }
            });
            if (onTimeTickListner != null) {
                onTimeTickListner.onTalkTimeTick();
            }

        }

        @Override
        public void onFinish() {
            // At 30 seconds the call is hung up, which stops voice talk and sends "hangUp", before
            // the listener hears onTalkTimeFinish.
            hangUp((ZHYJCallback.HangUp) hangupCallBack);
            if (onTimeTickListner != null) {
                onTimeTickListner.onTalkTimeFinish();
            }
        }
    };

    public ZHYJHandler getHandler() {
        return mHandler;
    }

    public void setmHandler(ZHYJHandler mHandler) {
        this.mHandler = mHandler;
    }

    /**
     * Optional; both timers check it for null before every tick and finish notice.
     */
    private OnTimeTickListner onTimeTickListner;

    public void setOnTimeTickListner(OnTimeTickListner onTimeTickListner) {
        this.onTimeTickListner = onTimeTickListner;
    }

    /**
     * startRealPlay applies it as the play verify code on each start; a null value skips that
     * step.
     */
    public void setVideoCaptcha(String videoCaptcha) {
        this.videoCaptcha = videoCaptcha;
    }

    /**
     * 发送指令
     * @param zhyjCallInfo  call信息的实例
     * @param command        设备控制指令
     * @param sendDeviceCmdCallBack    发送指令的回调，返回call是否建立成功，以及错误类型
     */
    public void sendDeviceCommamd(@NonNull final ZHYJCallInfo zhyjCallInfo, String command, @NonNull final ZHYJCallback.SendDeviceCommand sendDeviceCmdCallBack) {
        // Without init the method only shows a toast, and only when a context is stored, then
        // returns without calling the callback, so the caller gets no result at all.
        if ( isSDKinit == false) {
            if (applicationContext != null) Toast.makeText(applicationContext, "SDK未初始化成功", Toast.LENGTH_SHORT).show();
            return;}
        // The answer, hang-up and reject flows all reach the server through here, each with
        // ZHYJCallInfo.getInstance() as the call info.
        HttpBussiness.getInstance().callOperation(zhyjCallInfo, command, new NetCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                String code = null;
                String msg = null;
                boolean isSuccess = false;
                try {
                    code = response.getString("code");
                    msg = response.getString("message");
                    isSuccess = response.getBoolean("success");
                } catch (JSONException e) {
                    // Code 4 means the response body was missing code, message or success.
                    sendDeviceCmdCallBack.onFailure(ZHYJConstants.LocalErrorCode.JSON_ERROR);
                    e.printStackTrace();
                    return;
                }
                LogUtils.deBug("code:" + code + "\nmsg:" + msg + "\ncallStatus:");
                // When the server answers with success=false, its code is the failure.
                if (isSuccess) {
                    // A successful command always reports an empty result string, which answer()
                    // and hangUp() pass on unchanged.
                    sendDeviceCmdCallBack.onSuccess("");
                } else {
                    sendDeviceCmdCallBack.onFailure(failureCode(code));
                }
            }

            @Override
            public void onFailure(int statusCode, Throwable e) {
                // Transport failures pass the HTTP status code through unchanged, unlike
                // remoteUnlock, which maps them to its own connection error code.
                sendDeviceCmdCallBack.onFailure(statusCode);
            }
        });
    }



    /**
     * 获取实时画面
     * @param deviceSN          设备编号
     * @param surfaceHolder       播放控件
     * @return                     播放是否成功
     **/
    public boolean startRealPlay(@NonNull String deviceSN, @NonNull SurfaceHolder surfaceHolder) {
        if ( isSDKinit == false) {
            if (applicationContext != null) Toast.makeText(applicationContext, "SDK未初始化成功", Toast.LENGTH_SHORT).show();
            return false;}
        LogUtils.deBug("startRealPlay");
        // Checks run in order, network, serial, then the EZOpenSDK instance, and each returns
        // false before any player is created.
        if(!PhoneUtils.isNetWorkConnected()) {
            return false;
        }
        if(deviceSN == null) {
            return false;
        }
        if(EZOpenSDK.getInstance() == null) {
            return false;
        }
        //启动预览， 设置加密密码
        if(mEZPlayer == null) {
            mEZPlayer = EZOpenSDK.getInstance().createPlayer(deviceSN, mCameraNo);
        }
        if(mEZPlayer == null) {
            return false;
        }
        // Reapplied on every start so a code changed through setVideoCaptcha reaches a reused
        // player.
        if (videoCaptcha != null) {
            mEZPlayer.setPlayVerifyCode(videoCaptcha);
        }
        LogUtils.deBug("RealPlayer Handler:" + mHandler);
        // The player reports playback events to mHandler, which initSDK normally supplies. If the
        // handler, the surface or the start is rejected, the player is released and dropped, and
        // false is returned; the next call creates a new one.
        if(!mEZPlayer.setHandler(mHandler)) {
            EZOpenSDK.getInstance().releasePlayer(mEZPlayer);
            mEZPlayer = null;
            return false;
        }
        if(!mEZPlayer.setSurfaceHold(surfaceHolder)) {
            EZOpenSDK.getInstance().releasePlayer(mEZPlayer);
            mEZPlayer = null;
            return false;
        }
        if(!mEZPlayer.startRealPlay()) {
            EZOpenSDK.getInstance().releasePlayer(mEZPlayer);
            mEZPlayer = null;
            return false;
        }
        // Device sound is turned on only once playback has started; every failed step returns
        // before this.
        mEZPlayer.openSound();
        return true;
    }

    /**
     * 停止视频播放
     */
    public void stopRealPlay() {
        // Stops playback and detaches the handler and surface but keeps the player, so
        // startRealPlay can reuse it; releasePlayer() is what frees it.
        if (mEZPlayer != null) {
            LogUtils.deBug("stopRealPlay");
            mEZPlayer.stopRealPlay();
            mEZPlayer.setHandler(null);
            mEZPlayer.setSurfaceHold(null);
        }
    }

    /**
     * 释放视频播放和语音通话资源
     */
    public void releasePlayer() {
        // Frees both players and nulls them so the next start creates fresh ones; with both fields
        // null, a second call does nothing.
        if (mEZPlayer != null) {
            LogUtils.deBug("release Video Player");
            EZOpenSDK.getInstance().releasePlayer(mEZPlayer);
            mEZPlayer = null;
        }
        if (mEZVoicePlayer != null) {
            LogUtils.deBug("release Voice Player");
            EZOpenSDK.getInstance().releasePlayer(mEZVoicePlayer);
            mEZVoicePlayer = null;
        }
    }

    /**
     * 开始通话
     * @param deviceSN          设备编号
     * @return                 开始是否成功
     */
    public boolean startVoiceTalk (@NonNull String deviceSN) {
        if ( isSDKinit == false) {
            if (applicationContext != null) Toast.makeText(applicationContext, "SDK未初始化成功", Toast.LENGTH_SHORT).show();
            return false;}

        LogUtils.deBug("startVoiceTalk");
        if (!PhoneUtils.isNetWorkConnected()) {
            return false;
        }
        if (EZOpenSDK.getInstance() == null) {
            return false;
        }
        // Voice uses its own player, separate from the video one, for the same serial and camera
        // 1; a reused voice player keeps the serial it was created with.
        if (mEZVoicePlayer == null) {
            mEZVoicePlayer = EZOpenSDK.getInstance().createPlayer(deviceSN,mCameraNo);
        }
        if (mEZVoicePlayer == null) {
            return false;
        }
        LogUtils.deBug("VoicePlayer Handler:" + mHandler);
        // No surface is set for voice; a rejected handler or a failed start releases and drops the
        // player, so a later call starts over.
        if (!mEZVoicePlayer.setHandler(mHandler)) {
            EZOpenSDK.getInstance().releasePlayer(mEZVoicePlayer);
            mEZVoicePlayer = null;
            return false;
        }
        if (!mEZVoicePlayer.startVoiceTalk()) {
            EZOpenSDK.getInstance().releasePlayer(mEZVoicePlayer);
            mEZVoicePlayer = null;
            return false;
        }
        // Marks the talk as active on the player only after startVoiceTalk succeeded.
        mEZVoicePlayer.setVoiceTalkStatus(true);
        return true;
    }

    /**
     * 结束通话
     * @return          流程是否成功
     */
    public boolean stopVoiceTalk () {
        // Returns false when no voice player exists, which is why hangUp() checks for a player
        // first and fails only when stopping an existing one fails.
        if (mEZVoicePlayer == null) {
            return false;
        }
        boolean result = mEZVoicePlayer.stopVoiceTalk();
        // The handler is detached whatever the stop result, and the player is kept for reuse until
        // releasePlayer().
        mEZVoicePlayer.setHandler(null);
        LogUtils.deBug("stopVoiceTalk:" + result);
        return result;
    }

    /**
     * 应答
     */
    public void answer (final ZHYJCallback.Answer answerCallBack) {
        if ( isSDKinit == false) {
            if (applicationContext != null) Toast.makeText(applicationContext, "SDK未初始化成功", Toast.LENGTH_SHORT).show();
            return;}
        // The reply handlers read this field, not the parameter, so calling answer() again before
        // the first reply arrives sends both results to the newer callback; null is allowed and
        // skips reporting.
        this.answerCallBack = answerCallBack;

        sendDeviceCommamd(ZHYJCallInfo.getInstance(),
                "answer", new ZHYJCallback.SendDeviceCommand() {
            @Override
            public void onSuccess(String result) {
                // Voice talk and the 30-second talk timer start only after the server accepts
                // "answer". If voice talk fails, the timer stays off but success is still
                // reported: command accepted, startVoiceTalk false, so onSuccess("") with no talk
                // polling.
                if (startVoiceTalk(ZHYJCallInfo.getInstance().getDeviceSN())) {
                    talkTimeCount.start();
                }
                if (ZHYJSDK.this.answerCallBack != null) {
                    ZHYJSDK.this.answerCallBack.onSuccess(result);
                }
            }

            @Override
            public void onFailure(int errorCode) {
                if (ZHYJSDK.this.answerCallBack != null) {
                    ZHYJSDK.this.answerCallBack.onFailure(errorCode);
                }
            }
        });
    }


    /**
     * hangup 发送挂断指令
     * */
    public void hangUp(@NonNull final ZHYJCallback.HangUp hangUpCallBack) {
        if ( isSDKinit == false) {
            if (applicationContext != null) Toast.makeText(applicationContext, "SDK未初始化成功", Toast.LENGTH_SHORT).show();
            return;
        }
        this.hangupCallBack = hangUpCallBack;
        ZHYJCallInfo zhyjCallInfo = ZHYJCallInfo.getInstance();
        // Local voice talk, if any, is stopped before the hang-up command is sent. If a voice
        // player fails to stop, the method fails with code 5 and the server is not told.
        if (mEZVoicePlayer != null && !stopVoiceTalk()) {
            if (hangUpCallBack != null) {
                hangUpCallBack.onFailure(ZHYJConstants.LocalErrorCode.STOP_VOICE_TALK_ERROR);
            }
            return;
        }
        LogUtils.deBug("hangUp zhyjCallInfo.getMessageType():" + zhyjCallInfo.getMessageType());
        // Cancelled before the command is sent so no later talk tick issues a second hang-up while
        // this one waits for its reply.
        talkTimeCount.cancel();
        // Unlike answer(), these replies use the parameter, so each hang-up reports to the
        // callback it was given.
        sendDeviceCommamd(zhyjCallInfo, "hangUp", new ZHYJCallback.SendDeviceCommand() {
            @Override
            public void onSuccess(String result) {
                if (hangUpCallBack != null) {
                    hangUpCallBack.onSuccess(result);
                }
            }

            @Override
            public void onFailure(int errorCode) {
                if (hangUpCallBack != null) {
                    hangUpCallBack.onFailure(errorCode);
                }
            }
        });
    }

    /**
     * 拒绝通话
     * @param refusecallback      拒绝成功或失败的回调
     */
    public void refuse(@NonNull final ZHYJCallback.Refuse refusecallback) {
        if (isSDKinit == false) {
            if (applicationContext != null) Toast.makeText(applicationContext, "SDK未初始化成功", Toast.LENGTH_SHORT).show();
            return;
        }
        // Kept so the ringing timer reuses it for its automatic rejects; replies below go to the
        // parameter passed in.
        this.refuseCallBack = refusecallback;
        sendDeviceCommamd(ZHYJCallInfo.getInstance(), "reject", new ZHYJCallback.SendDeviceCommand() {
            @Override
            public void onSuccess(String result) {
                if (refusecallback != null) {
                    // The success text is a fixed message, not the empty result from
                    // sendDeviceCommamd.
                    refusecallback.onSuccess("拒接成功");
                }
            }
            @Override
            public void onFailure(int errorCode) {
                if (refusecallback != null) {
                    refusecallback.onFailure(errorCode);
                }
                LogUtils.deBug("code:" + errorCode);
            }
        });
    }

    /**
     * 开锁
     * @param opendoorCallBack        开门成功或失败的回调
     */
    public void remoteUnlock (@NonNull final ZHYJCallback.RemoteUnlock opendoorCallBack) {
        if ( isSDKinit == false) {
            if (applicationContext != null) Toast.makeText(applicationContext, "SDK未初始化成功", Toast.LENGTH_SHORT).show();
            return;}
        this.opendoorCallBack = opendoorCallBack;
        final ZHYJCallInfo zhyjCallInfo = ZHYJCallInfo.getInstance();

        // Unlocks the device of the current call; the replies read the opendoorCallBack field, so
        // a second unlock before the first reply sends both results to the newer callback.
        HttpBussiness.getInstance().unLock(zhyjCallInfo.getDeviceSN(), "open", new NetCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                String code = null;
                String msg = null;
                boolean isSuccess = false;
                try {
                    code = response.getString("code");
                    msg = response.getString("message");
                    isSuccess = response.getBoolean("success");
                } catch (JSONException e) {
                    ZHYJSDK.this.opendoorCallBack.onFailure(ZHYJConstants.LocalErrorCode.JSON_ERROR);
                    e.printStackTrace();
                    return;
                }
                LogUtils.deBug("code:" + code + "\nmsg:" + msg + "\n");
                if (isSuccess) {
                    ZHYJSDK.this.opendoorCallBack.onSuccess("开门成功");
                } else {
                    ZHYJSDK.this.opendoorCallBack.onFailure(failureCode(code));
                }
            }

            @Override
            public void onFailure(int statusCode, Throwable e) {
                // Any transport failure becomes SERVER_CONNECT_ERROR; the HTTP status and message
                // are only logged.
                ZHYJSDK.this.opendoorCallBack.onFailure(ZHYJConstants.LocalErrorCode.SERVER_CONNECT_ERROR);
                LogUtils.deBug("remoteUnlock statusCode:" + statusCode + " " + e.getMessage());
            }
        });
    }

    /**
     * 对讲流程中，智能手机开门
     * @param opendoorCallBack     开门结果返回
     */
    public void remoteUnlock (@NonNull String deviceSerialNumber, @NonNull final ZHYJCallback.RemoteUnlock opendoorCallBack) {
        // No isSDKinit check is made here, and the serial is given directly instead of read from
        // ZHYJCallInfo; the callback is still stored in the shared field.
        this.opendoorCallBack = opendoorCallBack;
        // The replies use the final parameter, so each request reports to its own callback even if
        // a later call replaces the field.
        HttpBussiness.getInstance().unLock(deviceSerialNumber, "open", new NetCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                String code = null;
                String msg = null;
                boolean isSuccess = false;
                try {
                    code = response.getString("code");
                    msg = response.getString("message");
                    isSuccess = response.getBoolean("success");
                } catch (JSONException e) {
                    opendoorCallBack.onFailure(ZHYJConstants.LocalErrorCode.JSON_ERROR);
                    e.printStackTrace();
                    return;
                }
                LogUtils.deBug("code:" + code + "\nmsg:" + msg + "\n");
                if (isSuccess) {
                    opendoorCallBack.onSuccess("开门成功");
                } else {
                    opendoorCallBack.onFailure(failureCode(code));
                }
            }

            @Override
            public void onFailure(int statusCode, Throwable e) {
                opendoorCallBack.onFailure(ZHYJConstants.LocalErrorCode.SERVER_CONNECT_ERROR);
                LogUtils.deBug("remoteUnlock statusCode:" + statusCode + " " + e.getMessage());
            }
        });
    }

    /**
     * 从服务器获取呼叫状态
     * */
    public void getCallStatusFromNet(final ZHYJCallback.Answer statusCallback) {
        // The parse-error, success and server-failure paths report through this field, while the
        // transport-failure path uses the parameter, so overlapping polls from both timers can
        // route a result to the newer poll's callback.
        this.getStatusCallBack = statusCallback;
        final ZHYJCallInfo zhyjCallInfo = ZHYJCallInfo.getInstance();
        HttpBussiness.getInstance().getCallStatus(zhyjCallInfo.getDeviceSN(), new NetCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                JSONObject dataJson = new JSONObject();
                String code = null;
                String msg = null;
                String callStatus = "";
                boolean isSuccess = false;
                try {
                    // The body needs code, message, success and a data object holding callStatus,
                    // and any missing key goes to the catch.
                    code = response.getString("code");
                    msg = response.getString("message");
                    dataJson = response.getJSONObject("data");
                    isSuccess = response.getBoolean("success");
                    callStatus = dataJson.getString("callStatus");
                } catch (JSONException e) {
                    // A parse failure is reported once, with code 4, and ends this poll.
                    ZHYJSDK.this.getStatusCallBack.onFailure(ZHYJConstants.LocalErrorCode.JSON_ERROR);
                    e.printStackTrace();
                    return;
                }
                LogUtils.deBug("code:" + code + "\nmsg:" + msg + "\ncallStatus:" + callStatus);
                // A successful poll clears the retry flag, so the next failure of a later poll
                // gets its retry again.
                if (isSuccess) {
                    getCallStatusAgain = false;
                    ZHYJSDK.this.getStatusCallBack.onSuccess(callStatus);
                } else {
                    // A failed poll gets one automatic retry; the flag is cleared again once the
                    // poll ends, so every later poll gets its own retry.
                    if (!getCallStatusAgain) {
                        getCallStatusFromNet(statusCallback);
                        getCallStatusAgain = true;
                    } else {
                        getCallStatusAgain = false;
                        if (ZHYJSDK.this.getStatusCallBack != null) {
                            ZHYJSDK.this.getStatusCallBack.onFailure(failureCode(code));
                        }
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Throwable e) {
                LogUtils.deBug("getCallStatus onFailure:" + statusCode + "\n" + e.getMessage());
                // Same one-retry rule as a server-side failure. A timeout followed by another
                // timeout gives one onFailure with SERVER_CONNECT_ERROR; a timeout followed by a
                // success gives only onSuccess.
                if (!getCallStatusAgain) {
                    getCallStatusFromNet(statusCallback);
                    getCallStatusAgain = true;
                } else {
                    getCallStatusAgain = false;
                    // The report goes through the parameter, but only while a status callback is
                    // stored; after destroySDK clears the field it is dropped.
                    if (ZHYJSDK.this.getStatusCallBack != null) {
                        statusCallback.onFailure(ZHYJConstants.LocalErrorCode.SERVER_CONNECT_ERROR);
                    }
                }
            }
        });
    }

    /**
     * The failure code for a server answer with success=false: its code, or 4 (as for a body that
     * cannot be read) when that code is not a number.
     */
    private static int failureCode(String code) {
        // Examples: "1003" gives 1003, "-2" gives -2, "E01" or "" gives JSON_ERROR. A digit string
        // beyond int range, such as "99999999999", matches the pattern and makes parseInt throw
        // NumberFormatException.
        return code.matches("-?\\d+") ? Integer.parseInt(code) : ZHYJConstants.LocalErrorCode.JSON_ERROR;
    }

    /**
     * 拼接协议
     * @param command              设备控制指令
     * @return                      指令数据包
     * */
    public byte[] getProtocolData(@NonNull String command, @NonNull byte[] sipSerialRaw) {
        // 从 sipSerialRaw 中读取 randow Number, 提供给 AESKey
        byte[] headerArr = new byte[13];
        // The packet must hold at least 13 bytes, or System.arraycopy throws an
        // IndexOutOfBoundsException; only these 13 header bytes are read.
        System.arraycopy(sipSerialRaw,0,headerArr,0,13);
        byte[] randomNumber = new byte[4];
        // Header bytes 7 through 10 form the four-byte seed: for header h it is {h[7], h[8], h[9],
        // h[10]}.
        System.arraycopy(headerArr,7,randomNumber,0,4);
        LogUtils.deBug("randomNumber:" + ByteUtil.bytes2HexString(randomNumber));
        byte[] aeskey = DataParser.generateAESKey(randomNumber);

        // 生成指令数据包
        byte[] commandRequest = DataParser.createCommand(command, aeskey);

        LogUtils.deBug("commandRequest:" + ByteUtil.bytes2HexString(commandRequest));
        return commandRequest;
    }
    /**
     * 拼接协议,呼叫机初始化长连接命令用
     * @param command              设备控制指令
     * @return                      指令数据包
     * */
    public byte[] getProtocolData(@NonNull String command) {
        // Uses a constant four-byte seed instead of one read from a device packet, so the seed is
        // the same on every call.
        byte[] initSipServerKey = new byte[]{0x00,0x00,0x00,0x00};
        byte[] aeskey = DataParser.generateAESKey(initSipServerKey);
        // 生成指令数据包
        return DataParser.createCommand(command, aeskey);
    }
    /**
     * Reads the unlock outcome from byte 6 of a device packet: values 1 to 5 are returned as they
     * are, anything else maps to BleOpenDoorFail, and a null packet gives BlePhoneNoDataBack.
     * Example: 0x03 returns 3, while 0x00 or 0x80 (negative as a Java byte) returns
     * BleOpenDoorFail. A packet shorter than 7 bytes throws ArrayIndexOutOfBoundsException.
     */
    public int openDoorResult(@NonNull byte[] sipSerailRaw) {
        if (sipSerailRaw != null) {
            byte result = sipSerailRaw[6];
            if (result > 0 && result <= 5) {
                return result;
            } else {
                return ZHYJConstants.BleResult.BleOpenDoorFail;
            }
        }
        return ZHYJConstants.BleResult.BlePhoneNoDataBack;
    }

    /**********************************************初始化SDK相关*****************************************************/

    public Context getMyContext() {
        return applicationContext;
    }

    public void setContext(Context applicationContext) {
        this.applicationContext = applicationContext;
    }

    /**
     * volatile so a context set on one thread is seen by others; the toast guards and the
     * Application cast in initEZOpenSdk read it, and destroySDK clears it.
     */
    private volatile Context applicationContext;

    private ZHYJSDK(){
    }

    public static ZHYJSDK getInstance() {
        return ourInstance;
    }

    public void initConfig(@NonNull Context context, String appId, String appSecret, final GetEZConfigCallback callback) {
        // Only the application context is kept, so the singleton holds no activity; initEZOpenSdk
        // later casts it to Application.
        applicationContext = context.getApplicationContext();
        // Three steps run in sequence: this token request, then parseAuthorizationToken, which
        // requests the EZOpenSDK key and token, then parseAppkeyAndAccessToken, which hands them
        // to callback. A failure at any step goes to onFaile and stops the chain.
        HttpBussiness.getInstance().getAuthorizationToken(appId, appSecret, new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String response) {
                parseAuthorizationToken(context, response, callback);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String response, Throwable throwable) {
                callback.onFaile(statusCode, throwable);

            }
        });
    }

    private void parseAuthorizationToken(Context context, String response, final GetEZConfigCallback callback) {
        String authorizationToken = "";
        try {
            // Only JsonSyntaxException is caught; it is reported as status -1 with the exception's
            // cause, which may be null.
            JsonElement jsonElement = new JsonParser().parse(response);
            JsonObject jo = jsonElement.getAsJsonObject();
            String accessToken = jo.get("access_token").getAsString();
            String tokenType = jo.get("token_type").getAsString();
            // The header value is token_type followed by access_token, as the server sent them.
            authorizationToken = tokenType + accessToken;
        } catch (JsonSyntaxException e) {
            Toast.makeText(applicationContext, "获取认证信息失败", Toast.LENGTH_LONG).show();
            callback.onFaile(-1, e.getCause());
            return;
        }
        HttpBussiness.setAuthorization(authorizationToken);

        HttpBussiness.getInstance().getEZAppkeyAndToken(
            new TextHttpResponseHandler(){

                @Override
                public void onSuccess(int statusCode, Header[] headers, String response) {
                    parseAppkeyAndAccessToken(response, callback);
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, String response, Throwable throwable) {
                    LogUtils.deBug("response: " + response + "\nstatusCode:" + statusCode + "\n" + throwable.getMessage());
                    Toast.makeText(context, "萤石账户信息获取失败", Toast.LENGTH_LONG).show();
                    callback.onFaile(statusCode, throwable);
                }
            }
        );

    }

    private void parseAppkeyAndAccessToken(String response, final GetEZConfigCallback callback) {
        try {
            JsonElement jsonElement = new JsonParser().parse(response);
            // Expects a body shaped as {"data": {"appKey": ..., "token": ...}}.
            JsonObject jo = jsonElement.getAsJsonObject().getAsJsonObject("data");
            String appKey = jo.get("appKey").getAsString();
            LogUtils.deBug(appKey);
            String accessToken = jo.get("token").getAsString();

            // A null callback skips the success report.
            if (callback != null) {
                callback.onSuccess(appKey, accessToken);
            }

        } catch (JsonSyntaxException e) {
            Toast.makeText(applicationContext, "萤石账户信息错误", Toast.LENGTH_LONG).show();
            callback.onFaile(-1, e.getCause());
        }
    }

    /**
     * Must run after applicationContext is set, by initConfig or setContext, because initEZOpenSdk
     * casts it to Application; the handler is kept for the events of both players.
     */
    public void initSDK(String ezAppKey, String ezAccessToken, @NonNull ZHYJHandler mHandler) {
        this.mHandler = mHandler;
        LogUtils.deBug("initEZOpenSDKLib getVersion:" + EZOpenSDK.getVersion());
        initEZOpenSdk(ezAppKey, ezAccessToken);
    }

    @UiThread
    private void initEZOpenSdk(String ezAppKey, String ezAccessToken) {
        // The key and token are saved to shared preferences before the library starts.
        SharePrefsUtils.setEZAppKey(ezAppKey);
        SharePrefsUtils.setEZAccessToken(ezAccessToken);
        // isSDKinit takes initLib's result, so after a failed init the guarded methods return
        // early; the token is still applied and GETAPPKEY_SUCCESS is still sent whatever initLib
        // returned.
        isSDKinit = EZOpenSDK.initLib((Application) applicationContext, ezAppKey);
        EZOpenSDK.getInstance().clearStreamInfoCache();
        EZOpenSDK.getInstance().setAccessToken(ezAccessToken);
        Message message = new Message();
        message.what = ZHYJHandler.GETAPPKEY_SUCCESS;
        mHandler.sendMessage(message);
    }

    public void destroySDK() {
        // Playback and voice are stopped before the players are released, and both before finiLib
        // shuts the library down; stopVoiceTalk and stopRealPlay do nothing when no player exists.
        stopVoiceTalk();
        stopRealPlay();
        releasePlayer();
        EZOpenSDK.finiLib();
        // Both timers are cancelled so no pending tick sends a command after teardown.
        talkTimeCount.cancel();
        callTimeCount.cancel();
        // The context is cleared, so later guarded calls show no toast; isSDKinit is reset so
        // those calls bail out.
        applicationContext = null;
        answerCallBack = null;
        hangupCallBack = null;
        refuseCallBack = null;
        opendoorCallBack = null;
        getStatusCallBack = null;
        isSDKinit = false;
    }

    /**
     * The ringing timer calls the call-time methods and the talk timer calls the talk-time
     * methods, on each tick and once at a natural finish; a cancelled countdown gives no finish
     * notice.
     */
    public interface OnTimeTickListner{
        void onCallTimeTick();
        void onCallTimeFinish();
        void onTalkTimeTick();
        void onTalkTimeFinish();
    }

    /**
     * Receives the outcome of initConfig: onSuccess with the EZOpenSDK key and token, or onFaile
     * with an HTTP status, or -1 for a body that cannot be parsed.
     */
    public interface GetEZConfigCallback {
        void onSuccess(String ezAppKey, String ezAccessToken);
        void onFaile(int statusCode, Throwable throwable);
    }
}
