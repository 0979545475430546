/*
 * Runs an Alipay payment off the main thread and reports the outcome twice: as a toast on the main
 * looper and through the JavaScript promise. pay starts a new thread that calls the blocking
 * PayTask, parses the raw result with PayResult, and posts the status string to mHandler. It then
 * resolves or rejects the promise according to the numeric value of that status. mHandler is the
 * only state shared between the worker thread and the UI.
 */
package com.ralvitor.module.alipay;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.bridge.WritableNativeMap;

public class AlipayModule extends ReactContextBaseJavaModule {
    private static final String TAG = "AlipayModule";

    /**
     * Message.what tag that handleMessage routes to the payment branch; any other value is
     * ignored.
     */
    private static final int SDK_PAY_FLAG = 1;

    public AlipayModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    /**
     * Bound to the application's main looper, so toasts are shown on the UI thread although the
     * message is sent from the worker thread. The field initializer runs after
     * super(reactContext), so the context is already set here.
     */
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler(getReactApplicationContext().getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            try {
                switch (msg.what) {
                    case SDK_PAY_FLAG: {
                        String result = (String) msg.obj;
                        // TextUtils.equals treats a null status as unequal, so a null result falls
                        // through to the failure toast instead of throwing.
                        if (TextUtils.equals(result, "9000")) {
                            Toast.makeText(getCurrentActivity(), "支付成功", Toast.LENGTH_SHORT).show();
                        } else if (TextUtils.equals(result, "8000")) {
                            Toast.makeText(getCurrentActivity(), "支付结果确认中", Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(getCurrentActivity(), "支付失败", Toast.LENGTH_SHORT).show();
                        }
                        break;
                    }
                    default:
                        break;
                }
            } catch (Exception e) {
                // A failure while showing a toast, such as a null current activity, is only
                // logged; the promise is settled in pay on its own path.
                Log.d(TAG, "error: " + e.toString());
            }
        }
    };

    @ReactMethod
    public void pay(final String payInfo, final Promise promise) {
        // The payment runs on a separate thread because PayTask.pay blocks until the payment
        // screen returns.
        Runnable payRunnable = new Runnable() {
            @Override
            public void run() {
                try {
                    PayTask alipay = new PayTask(getCurrentActivity());
                    String result = alipay.pay(payInfo, true);
                    PayResult payResult = new PayResult(result);
                    String resultInfo = payResult.getMemo();
                    String resultStatus = payResult.getResultStatus();
                    Message msg = new Message();
                    msg.what = SDK_PAY_FLAG;
                    msg.obj = resultStatus;
                    // The toast message is queued before the promise settles, so the UI message
                    // and the JS result do not depend on each other.
                    mHandler.sendMessage(msg);
                    // Statuses of 8000 and above resolve with the status, so "9000" and "8000"
                    // both resolve, while "7000" would reject with the message "7000:<memo>". A
                    // null or non-numeric status throws here and is rejected through the catch
                    // with the exception's message.
                    if (Integer.valueOf(resultStatus) >= 8000) {
                        WritableMap map = new WritableNativeMap();
                        map.putString("resultStatus", resultStatus);
                        promise.resolve(map);
                    } else {
                        promise.reject(resultInfo, new RuntimeException(resultStatus + ":" + resultInfo));
                    }
                } catch (Exception e) {
                    promise.reject(e.getLocalizedMessage(), e);
                }
            }
        };
        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    @Override
    public String getName() {
        // Name under which JavaScript reaches this module.
        return "AlipayModule";
    }
}
