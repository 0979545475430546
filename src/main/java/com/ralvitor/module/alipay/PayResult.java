/*
 * Splits a raw result string on semicolons and keeps only the resultStatus and memo parts; any
 * other part is skipped. A null or empty string returns early and leaves both fields null.
 */
package com.ralvitor.module.alipay;

import android.text.TextUtils;

/**
 * An Alipay result string, resultStatus={..};result={..};memo={..}, taken apart.
 */
public class PayResult {
    private String resultStatus;
    private String memo;

    public PayResult(String rawResult) {
        if (TextUtils.isEmpty(rawResult)) {
            return;
        }
        for (String part : rawResult.split(";")) {
            if (part.startsWith("resultStatus")) {
                resultStatus = valueOf(part, "resultStatus");
            } else if (part.startsWith("memo")) {
                memo = valueOf(part, "memo");
            }
        }
    }

    private static String valueOf(String part, String key) {
        String prefix = key + "={";
        // The value is the text between the key's opening brace and the last closing brace of the
        // part. For resultStatus={42}, the prefix resultStatus={ is 14 characters, so the
        // substring runs from index 14 up to the final brace and gives 42.
        return part.substring(part.indexOf(prefix) + prefix.length(), part.lastIndexOf("}"));
    }

    public String getResultStatus() {
        return resultStatus;
    }

    public String getMemo() {
        return memo;
    }
}
