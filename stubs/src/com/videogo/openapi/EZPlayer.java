package com.videogo.openapi;

import android.os.Handler;
import android.text.TextUtils;
import android.view.SurfaceHolder;

import com.videogo.errorlayer.ErrorInfo;

/**
 * Stand-in for the video SDK's player (no stream is decoded or rendered): a start posts 102
 * (play) or 113 (talk) to the handler, or 103 / 114 with an ErrorInfo when the SDK has no access
 * token, the player was released, or play has no surface.
 */
public class EZPlayer {
    private final EZOpenSDK sdk;
    private final String deviceSerial;
    private final int cameraNo;
    private Handler handler;
    private SurfaceHolder surfaceHolder;
    private boolean released;
    private boolean talking;

    EZPlayer(EZOpenSDK sdk, String deviceSerial, int cameraNo) {
        this.sdk = sdk;
        this.deviceSerial = deviceSerial;
        this.cameraNo = cameraNo;
    }

    /**
     * The verify code is ignored in this stub, whereas the EZVIZ SDK's player uses it to decrypt
     * the stream of a device with video encryption on.
     */
    public void setPlayVerifyCode(String verifyCode) {
    }

    public boolean setHandler(Handler handler) {
        this.handler = handler;
        return true;
    }

    public boolean setSurfaceHold(SurfaceHolder surfaceHolder) {
        this.surfaceHolder = surfaceHolder;
        return true;
    }

    public boolean startRealPlay() {
        start(surfaceHolder != null, 102, 103);
        return true;
    }

    public boolean stopRealPlay() {
        return true;
    }

    public boolean openSound() {
        return true;
    }

    public boolean startVoiceTalk() {
        talking = start(true, 113, 114);
        return true;
    }

    public boolean stopVoiceTalk() {
        boolean wasTalking = talking;
        talking = false;
        return wasTalking;
    }

    public void setVoiceTalkStatus(boolean speaking) {
    }

    void release() {
        released = true;
        talking = false;
    }

    private boolean start(boolean ready, int success, int failure) {
        String error = released ? "player released"
                : TextUtils.isEmpty(sdk.getAccessToken()) ? "no access token"
                : !ready ? "no surface" : null;
        if (handler != null) {
            if (error == null) {
                handler.obtainMessage(success).sendToTarget();
            } else {
                handler.obtainMessage(failure, new ErrorInfo(failure == 103 ? 400901 : 400902,
                        deviceSerial + "/" + cameraNo + ": " + error)).sendToTarget();
            }
        }
        return error == null;
    }
}
