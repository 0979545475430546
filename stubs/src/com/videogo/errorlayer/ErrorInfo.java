package com.videogo.errorlayer;

/**
 * Stand-in for the video SDK's error record (the maker's SDK is not used here): the code and text
 * that a failed play or talk start posts to the player's handler.
 */
public class ErrorInfo {
    public int errorCode;
    public String description;

    public ErrorInfo(int errorCode, String description) {
        this.errorCode = errorCode;
        this.description = description;
    }
}
