/*
 * Adds no code; every behaviour is inherited from WXCallbackActivity.
 */
package com.ralvitor.wxapi;

import com.umeng.socialize.weixin.view.WXCallbackActivity;

public class WXEntryActivity extends WXCallbackActivity {
}
