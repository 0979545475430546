package com.dranoto.smartlife.frame.data.app.model;

/** An app's package name and version. */
public class AppInfoRecord {
    /**
     * Plain public fields with no checks; any of them may be null or zero.
     */
    public String packageName;
    public String versionName;
    public int versionCode;
}
