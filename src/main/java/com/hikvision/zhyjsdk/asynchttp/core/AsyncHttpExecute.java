package com.hikvision.zhyjsdk.asynchttp.core;

import com.hikvision.zhyjsdk.utils.SharePrefsUtils;
import com.hikvision.zhyjsdk.utils.StringUtils;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.ResponseHandlerInterface;

/**
 * 网络异步请求执行器：POST 带参数，GET 不带参数。
 * With signature on, each request also carries "sign", the MD5 of its parameter string. A URL
 * that still holds %s (the pass-through /api/lapp/ram/ paths) is sent to the configured server.
 */
public class AsyncHttpExecute {
    private final AsyncHttpClient client = new AsyncHttpClient();
    private final boolean signature;

    public AsyncHttpExecute(boolean signature) {
        this.signature = signature;
    }

    public void setAuthorization(String authorization) {
        // The header applies to every later request made by this client.
        client.addHeader("Authorization", authorization);
    }

    public void execute(String url, RequestParams params, ResponseHandlerInterface handler) {
        if (signature) {
            // The hash is taken before "sign" is added, so "sign" itself is not in the hashed
            // string.
            params.put("sign", StringUtils.MD5Encrypt(params.toString()));
        }
        client.post(withServer(url), params, handler);
    }

    public void get(String url, ResponseHandlerInterface handler) {
        client.get(withServer(url), handler);
    }

    private static String withServer(String url) {
        if (url != null && url.contains("%s")) {
            return String.format(url, SharePrefsUtils.getServerIp() + ":" + SharePrefsUtils.getServerPort());
        }
        return url;
    }
}
