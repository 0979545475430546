package com.umeng.message.entity;

import java.util.Map;

/**
 * Stand-in for the push SDK's message (its push service is not to be had): a custom message
 * (custom text) or a notification (title, text, ticker, builder id), with its extras.
 */
public class UMessage {
    public String custom;
    public String title;
    public String text;
    public String ticker;
    public int builder_id;
    public Map<String, String> extra;
}
