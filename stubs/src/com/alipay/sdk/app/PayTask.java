package com.alipay.sdk.app;

import android.app.Activity;

/**
 * Stand-in for the Alipay payment SDK (a billing service, not rebuilt here): every payment answers
 * unpaid (resultStatus 6001, cancelled by the user), unless a test's own call has set the answer.
 */
public class PayTask {
    private static volatile String testResultStatus;

    public PayTask(Activity activity) {
    }

    /** For tests only: the resultStatus that later payments answer (null: unpaid again). */
    public static void setResultStatusForTest(String resultStatus) {
        testResultStatus = resultStatus;
    }

    /**
     * Answers at once and shows no payment screen, unlike Alipay's PayTask, which waits while the
     * user pays.
     */
    public String pay(String orderInfo, boolean isShowPayLoading) {
        String status = testResultStatus;
        if (status == null) {
            return "resultStatus={6001};memo={用户中途取消};result={}";
        }
        return "resultStatus={" + status + "};memo={};result={" + orderInfo + "}";
    }
}
